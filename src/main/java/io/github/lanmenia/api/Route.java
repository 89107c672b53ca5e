package io.github.lanmenia.api;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.lanmenia.codec.StrictCodecs;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A complete authored route: a named sequence of {@linkplain RouteNode nodes} with traversal rules.
 * Immutable; edits produce new instances.
 *
 * @param name the route's name
 * @param dimension the level the whole route lives in
 * @param mode traversal rule at the end of the node list
 * @param nodes ordered waypoints
 * @param laneOffset lateral offset (blocks) to the drivers' right, clamped to
 *                   {@link #MAX_LANE_OFFSET}; {@link #drivenLine()} bakes it into the nodes
 * @param serviceStart first in-service hour (0-23) of the in-game day; equal start and end hours
 *                     are normalised to {@link #isAllDay() all-day}
 * @param serviceEnd one-past-last in-service hour (1-24): service runs {@code [start, end)},
 *                   wrapping midnight when {@code end <= start}
 * @param priority whether the route has priority status
 */
public record Route(
        String name,
        ResourceKey<Level> dimension,
        RouteMode mode,
        List<RouteNode> nodes,
        double laneOffset,
        int serviceStart,
        int serviceEnd,
        boolean priority
) {

    /**
     * The cap is applied only by plus; the constructor and withNodes accept longer lists.
     */
    public static final int MAX_NODES = 4096;

    public static final int MAX_NAME_LENGTH = 48;

    /** Bound on the magnitude of {@link #laneOffset}. */
    public static final double MAX_LANE_OFFSET = 8.0D;

    public static final Codec<Route> CODEC = RecordCodecBuilder.create(i -> i.group(
            Codec.STRING.fieldOf("name").forGetter(Route::name),
            ResourceKey.m_195966_(Registries.f_256858_).fieldOf("dimension").forGetter(Route::dimension),
            StrictCodecs.optionalField(RouteMode.CODEC, "mode", RouteMode.ONE_WAY).forGetter(Route::mode),
            RouteNode.CODEC.listOf().fieldOf("nodes").forGetter(Route::nodes),
            StrictCodecs.optionalField(Codec.DOUBLE, "lane_offset", 0.0D).forGetter(Route::laneOffset),
            StrictCodecs.optionalField(Codec.INT, "service_start", 0).forGetter(Route::serviceStart),
            StrictCodecs.optionalField(Codec.INT, "service_end", 24).forGetter(Route::serviceEnd),
            StrictCodecs.optionalField(Codec.BOOL, "priority", false).forGetter(Route::priority)
    ).apply(i, Route::new));

    public Route {
        // Defensive, immutable copy; it also throws on a null list or on null nodes.
        nodes = List.copyOf(nodes);
        laneOffset = Mth.m_14008_(laneOffset, -MAX_LANE_OFFSET, MAX_LANE_OFFSET);
        // Hours are clamped before normalising, so start 30 and end 24 become 23 and 24 rather
        // than all-day.
        serviceStart = Mth.m_14045_(serviceStart, 0, 23);
        serviceEnd = Mth.m_14045_(serviceEnd, 1, 24);
        // Equal hours mean all day; 0/24 is the canonical form.
        if (serviceStart == serviceEnd % 24) {
            serviceStart = 0;
            serviceEnd = 24;
        }
    }

    /**
     * A fresh, empty, all-day route.
     *
     * @param name the new route's name
     * @param dimension the level it lives in
     * @return an empty route with no duty cycle
     */
    public static Route empty(final String name, final ResourceKey<Level> dimension) {
        return new Route(name, dimension, RouteMode.ONE_WAY, List.of(), 0.0D, 0, 24, false);
    }

    /**
     * The line the driver actually drives: the recorded line shifted {@link #laneOffset} blocks to
     * the drivers' right. Identity when the offset is zero or there are fewer than two nodes.
     *
     * <p>Each node is pushed along the horizontal right vector of the chord between its
     * neighbours.</p>
     *
     * @return this route when no offset applies, otherwise a shifted copy
     */
    public Route drivenLine() {
        if (laneOffset == 0.0D || nodes.size() < 2) {
            return this;
        }
        final List<RouteNode> shifted = new ArrayList<>(nodes.size());
        for (int i = 0; i < nodes.size(); i++) {
            // Directions come from the unshifted nodes, so each shift is independent of the nodes
            // already shifted.
            final Vec3 fwd = localDirection(i);
            // Right of travel is the horizontal (-Z, X); the node's height is unchanged.
            final Vec3 right = new Vec3(-fwd.f_82481_, 0.0D, fwd.f_82479_);
            final RouteNode node = nodes.get(i);
            shifted.add(node.movedTo(node.position().m_82549_(right.m_82490_(laneOffset))));
        }
        // The offset is reset to zero so that the result is not shifted again by a second call.
        return new Route(name, dimension, mode, shifted, 0.0D, serviceStart, serviceEnd, priority);
    }

    /**
     * Horizontal unit direction travelled at node {@code index}, from the chord across its
     * neighbours.
     *
     * @param index node index into {@link #nodes()}
     * @return unit (horizontal) vector
     */
    public Vec3 localDirection(final int index) {
        final Vec3 before = nodes.get(Math.max(0, index - 1)).position();
        final Vec3 after = nodes.get(Math.min(nodes.size() - 1, index + 1)).position();
        // Y is zeroed, so slopes do not tilt the direction. End nodes use a one-sided chord, since
        // the index is clamped.
        final Vec3 chord = after.m_82546_(before).m_82542_(1.0D, 0.0D, 1.0D);
        final double len = chord.m_82553_();
        // Coincident neighbours would divide by zero, so +Z is used as the fallback direction.
        return len < 1.0E-6D ? new Vec3(0.0D, 0.0D, 1.0D) : chord.m_82490_(1.0D / len);
    }

    /** True for the full-day route that serves every hour. */
    public boolean isAllDay() {
        return serviceStart == 0 && serviceEnd == 24;
    }

    /**
     * Whether the route is in service at the given level time.
     *
     * @param dayTime world day time (0 = 06:00)
     * @return true during service hours
     */
    public boolean inService(final long dayTime) {
        if (isAllDay()) {
            return true;
        }
        // Minecraft day starts at 06:00. Civil (wrapped) hour, then the window test.
        final int hour = (int) ((Math.floorMod(dayTime, 24000L) / 1000L + 6L) % 24L);
        return serviceStart < serviceEnd
                ? hour >= serviceStart && hour < serviceEnd
                : hour >= serviceStart || hour < serviceEnd;
    }

    public Route withLaneOffset(final double offset) {
        return new Route(name, dimension, mode, nodes, offset, serviceStart, serviceEnd, priority);
    }

    public Route withServiceHours(final int start, final int end) {
        return new Route(name, dimension, mode, nodes, laneOffset, start, end, priority);
    }

    public Route withPriority(final boolean priority) {
        return new Route(name, dimension, mode, nodes, laneOffset, serviceStart, serviceEnd, priority);
    }

    /**
     * Whether a name is acceptable for a route: 1 to {@link #MAX_NAME_LENGTH} ASCII letters,
     * digits, underscores or dashes.
     *
     * @param name candidate
     * @return true when the name may be used
     */
    public static boolean isValidName(final String name) {
        if (name == null || name.isEmpty() || name.length() > MAX_NAME_LENGTH) {
            return false;
        }
        for (int i = 0; i < name.length(); i++) {
            final char c = name.charAt(i);
            // The test is ASCII-only on purpose; Character.isLetterOrDigit would also admit other
            // scripts.
            final boolean ok = (c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')
                    || (c >= '0' && c <= '9') || c == '_' || c == '-';
            if (!ok) {
                return false;
            }
        }
        return true;
    }

    /**
     * Sanitise a raw string into a storable route name: lower case, any character other than
     * letters, digits, underscore or dash replaced by an underscore, truncated.
     *
     * @param raw raw user input
     * @return the sanitised name
     */
    public static String sanitiseName(final String raw) {
        // A name that was empty stays empty and fails isValidName. A null raw value throws.
        final String cleaned = raw.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9_-]", "_");
        return cleaned.length() > MAX_NAME_LENGTH ? cleaned.substring(0, MAX_NAME_LENGTH) : cleaned;
    }

    /** Number of nodes. */
    public int size() {
        return nodes.size();
    }

    /** True when no nodes are recorded. */
    public boolean isEmpty() {
        return nodes.isEmpty();
    }

    /** True when there are enough nodes for a driver to actually follow. */
    public boolean isDriveable() {
        return nodes.size() >= 2;
    }

    /** The node at {@code index}, assumed in range. */
    public RouteNode node(final int index) {
        return nodes.get(index);
    }

    /** World position of node at {@code index}. */
    public Vec3 nodePosition(final int index) {
        return nodes.get(index).position();
    }

    /** A copy with a replacement node list. */
    public Route withNodes(final List<RouteNode> newNodes) {
        return new Route(name, dimension, mode, newNodes, laneOffset, serviceStart, serviceEnd, priority);
    }

    /** A copy with a different traversal mode. */
    public Route withMode(final RouteMode newMode) {
        return new Route(name, dimension, newMode, nodes, laneOffset, serviceStart, serviceEnd, priority);
    }

    /** A copy under a new name. */
    public Route withName(final String newName) {
        return new Route(newName, dimension, mode, nodes, laneOffset, serviceStart, serviceEnd, priority);
    }

    /**
     * A copy with the node order reversed. Authored headings are cleared, since they pointed the
     * other way.
     *
     * @param newName name for the reversed route
     * @return a new route travelling the same road the other way
     */
    public Route reversed(final String newName) {
        final List<RouteNode> reversed = new ArrayList<>(nodes.size());
        for (int i = nodes.size() - 1; i >= 0; i--) {
            reversed.add(nodes.get(i).withHeading(Optional.empty()));
        }
        // The offset is kept: with the nodes reversed, "right of travel" already lies on the other
        // side of the road, as the navigator's own return leg keeps to it.
        return new Route(newName, dimension, mode, reversed, laneOffset, serviceStart, serviceEnd, priority);
    }

    /** True when any node carries the given kind. */
    public boolean hasNodeOfKind(final NodeKind kind) {
        for (final RouteNode node : nodes) {
            if (node.kind() == kind) {
                return true;
            }
        }
        return false;
    }

    /** A copy with a node appended, honouring {@link #MAX_NODES}. */
    public Route plus(final RouteNode node) {
        // At the cap the append is dropped silently and the same instance comes back.
        if (nodes.size() >= MAX_NODES) {
            return this;
        }
        final List<RouteNode> copy = new ArrayList<>(nodes);
        copy.add(node);
        return withNodes(copy);
    }

    /**
     * Approximate driven length in blocks (straight-line between consecutive nodes).
     *
     * @return total polyline length
     */
    public double length() {
        double total = 0.0D;
        for (int i = 1; i < nodes.size(); i++) {
            total += nodes.get(i - 1).position().m_82554_(nodes.get(i).position());
        }
        return total;
    }

    /** The dimension's resource id. */
    public ResourceLocation dimensionId() {
        return dimension.m_135782_();
    }
}
