package io.github.lanmenia.route;

import io.github.lanmenia.LanmeNia;
import io.github.lanmenia.api.Route;
import io.github.lanmenia.api.RouteMode;
import io.github.lanmenia.api.RouteNode;
import io.github.lanmenia.config.LanmeNiaConfig;
import io.github.lanmenia.navigation.Geometry;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Drives recording sessions: fed node-by-node as the player moves, finished
 * into a {@link Route}. One session per player; sessions live only in
 * memory, so an unfinished recording is lost when the server stops.
 */
public final class RouteRecorder {

    /** Internal accounting for one recording session. */
    private static final class Session {
        final String routeName;

        final List<RouteNode> nodes = new ArrayList<>();

        Vec3 lastNodePosition;

        float lastNodeHeading;

        float currentHeading;

        Vec3 previousSample;

        Vec3 lastSample;

        int ticks;

        // Per-segment actual driving speed, for the optional speed learner.
        // Indexed like the nodes: `segmentSpeeds.get(i)` is the speed while
        // travelling TOWARDS `nodes.get(i)`. A segment only gets a speed when
        // the player was riding a vehicle at some sample along it; otherwise 0.
        final List<Double> segmentSpeeds = new ArrayList<>();

        double travelledSinceNode;

        int ticksSinceNode;

        boolean drove;

        Session(String routeName, Vec3 start, float heading) {
            this.routeName = routeName;
            this.lastNodePosition = start;
            this.previousSample = start;
            this.lastSample = start;
            this.lastNodeHeading = heading;
            this.currentHeading = heading;
            this.nodes.add(RouteNode.of(start, heading));
            // Keeps segmentSpeeds indexed like the nodes: the start node has no segment leading to
            // it.
            this.segmentSpeeds.add(0.0);
        }

        /**
         * Heading follows the direction of travel between samples rather than
         * where the player is looking.
         */
        void updateHeading(Vec3 pos) {
            // The sample point moves on only when the heading updates, so small moves add up until
            // they reach HEADING_STEP.
            if (Geometry.horizontalDistance(pos, previousSample) >= HEADING_STEP) {
                currentHeading = Geometry.yawTowards(previousSample, pos);
                previousSample = pos;
            }
        }

        /** Records a waypoint at the current position and resets the per-segment accounting. */
        void addNode(Vec3 pos) {
            nodes.add(RouteNode.of(pos, currentHeading));
            // The speed is the average horizontal distance per tick since the last node, given
            // only if the player rode a vehicle at some sample; otherwise 0.
            segmentSpeeds.add(drove && ticksSinceNode > 0 ? travelledSinceNode / ticksSinceNode : 0.0);
            travelledSinceNode = 0;
            ticksSinceNode = 0;
            drove = false;
            lastNodePosition = pos;
            lastNodeHeading = currentHeading;
        }
    }

    /** Sample every other tick. */
    private static final int SAMPLE_INTERVAL_TICKS = 2;

    /** Move this far before the heading updates (smooths out small wiggles). */
    private static final double HEADING_STEP = 0.6;

    /** Segments slower than this fraction of the fastest segment get a learned speed factor. */
    private static final double LEARN_THRESHOLD = 0.9;

    /** If even the fastest segment is slower than this, nothing is learned. */
    private static final double MIN_LEARNED_TOP_SPEED = 0.05;

    private static final RouteRecorder INSTANCE = new RouteRecorder();
    private final Map<UUID, Session> sessions = new HashMap<>();

    private RouteRecorder() {}

    public static RouteRecorder get() {
        return INSTANCE;
    }

    public boolean isRecording(ServerPlayer player) {
        return sessions.containsKey(player.m_20148_());
    }

    /** Name of the route being recorded by this player, or empty if they aren't recording. */
    public Optional<String> recordingRouteName(ServerPlayer player) {
        Session session = sessions.get(player.m_20148_());
        return session == null ? Optional.empty() : Optional.of(session.routeName);
    }

    public int recordedNodeCount(ServerPlayer player) {
        Session session = sessions.get(player.m_20148_());
        return session == null ? 0 : session.nodes.size();
    }

    public void start(ServerPlayer player, String routeName) {
        sessions.put(player.m_20148_(), new Session(routeName, player.m_20182_(), player.m_146908_()));
        LanmeNia.debug("Recording started for {} on route {}", player.m_36316_().getName(), routeName);
    }

    /**
     * Finishes the player's recording and writes the route to the store.
     * Returns the stored route, or empty when fewer than two nodes were
     * captured (a route needs at least a direction of travel).
     */
    public Optional<Route> stop(ServerPlayer player) {
        Session session = sessions.remove(player.m_20148_());
        if (session == null) {
            return Optional.empty();
        }
        // The player may have moved a bit since the last automatic node.
        if (Geometry.horizontalDistance(player.m_20182_(), session.lastNodePosition) > 0.75) {
            session.updateHeading(player.m_20182_());
            session.addNode(player.m_20182_());
        }
        if (session.nodes.size() < 2) {
            return Optional.empty();
        }
        RouteStore store = RouteStore.get(player.m_284548_());
        Optional<Route> existing = store.find(session.routeName);
        // Settings of an existing route with this name carry over; new routes get defaults, with
        // service hours 0 to 24.
        RouteMode mode = existing.map(Route::mode).orElse(RouteMode.ONE_WAY);
        double laneOffset = existing.map(Route::laneOffset).orElse(0.0D);
        int serviceStart = existing.map(Route::serviceStart).orElse(0);
        int serviceEnd = existing.map(Route::serviceEnd).orElse(24);
        boolean priority = existing.map(Route::priority).orElse(false);
        List<RouteNode> nodes = LanmeNiaConfig.SERVER.learnSpeedLimits.get()
                ? learnSpeedLimits(session.nodes, session.segmentSpeeds)
                : session.nodes;
        Route route = new Route(session.routeName, player.m_9236_().m_46472_(),
                mode, nodes, laneOffset, serviceStart, serviceEnd, priority);
        store.put(route);
        LanmeNia.LOGGER.info("Route recorded: {} ({} nodes)", route.name(), route.size());
        return Optional.of(route);
    }

    public void cancel(ServerPlayer player) {
        sessions.remove(player.m_20148_());
    }

    public void cancelAll() {
        sessions.clear();
    }

    /**
     * Route-record session tick: sample position, heading, and slope
     * every {@link #SAMPLE_INTERVAL_TICKS} ticks; auto-stop when the session
     * hits the node count cap.
     */
    public void tick(ServerPlayer player) {
        Session session = sessions.get(player.m_20148_());
        // ticks is incremented before the modulo, so the first sample happens on the second tick.
        if (session == null || ++session.ticks % SAMPLE_INTERVAL_TICKS != 0) {
            return;
        }
        // The node cap is 4096. stop writes the route and removes the session, so this tick ends
        // here.
        if (session.nodes.size() >= Route.MAX_NODES) {
            player.m_213846_(Component.m_237115_("lanmenia.message.record_full"));
            stop(player);
            return;
        }
        LanmeNiaConfig config = LanmeNiaConfig.SERVER;
        Thresholds thresholds = new Thresholds(
                config.recordMinDistance.get(), config.recordMaxDistance.get(),
                config.recordHeadingThreshold.get(), config.recordSlopeThreshold.get());
        Vec3 position = player.m_20182_();
        // Measured from the previous sample, so each stretch is counted once.
        session.travelledSinceNode += Geometry.horizontalDistance(position, session.lastSample);
        session.lastSample = position;
        session.ticksSinceNode += SAMPLE_INTERVAL_TICKS;
        if (player.m_20159_()) {
            session.drove = true;
        }
        session.updateHeading(position);
        if (shouldRecord(position, session.lastNodePosition, session.lastNodeHeading,
                session.currentHeading, thresholds)) {
            session.addNode(position);
        }
    }

    public void tickAll(MinecraftServer server) {
        if (sessions.isEmpty()) {
            return;
        }
        // Snapshot ids — stopping a session mutates the map under iteration.
        for (UUID id : new ArrayList<>(sessions.keySet())) {
            ServerPlayer player = server.m_6846_().m_11259_(id);
            if (player == null) {
                // Drops the session without saving, so a player who logs out loses the recording.
                sessions.remove(id); // player is no longer online
            } else {
                tick(player);
            }
        }
    }

    /**
     * Tags the nodes whose segment was driven below {@link #LEARN_THRESHOLD}
     * of the fastest segment's speed with that fraction as a speed factor,
     * leaving the other nodes untouched.
     */
    static List<RouteNode> learnSpeedLimits(List<RouteNode> nodes, List<Double> segmentSpeeds) {
        double top = 0;
        for (double speed : segmentSpeeds) {
            top = Math.max(top, speed);
        }
        // Keeps the nodes unchanged when no segment was driven fast enough to scale against, which
        // also avoids dividing by zero.
        if (top < MIN_LEARNED_TOP_SPEED) {
            return nodes;
        }
        List<RouteNode> result = new ArrayList<>(nodes.size());
        for (int i = 0; i < nodes.size(); i++) {
            double seg = i < segmentSpeeds.size() ? segmentSpeeds.get(i) : 0;
            double ratio = seg / top;
            // Segments with zero speed are left alone. Example: top 0.4 and segment 0.2 give
            // factor 0.5; segment 0.38 gives 0.95 and is untouched.
            boolean calm = seg > 0.0 && ratio < LEARN_THRESHOLD;
            result.add(calm ? nodes.get(i).withSpeedFactor(Optional.of(ratio)) : nodes.get(i));
        }
        return result;
    }

    /** The recording gates as plain numbers, lifted out of {@link LanmeNiaConfig}. */
    record Thresholds(double minDistance, double maxDistance,
                      double headingDegrees, double slope) {
    }

    /**
     * The sampling gates: never before the minimum spacing, always at the
     * maximum spacing, otherwise on a height change or a heading change.
     */
    static boolean shouldRecord(Vec3 position, Vec3 lastNodePosition, float lastNodeHeading,
                                float currentHeading, Thresholds thresholds) {
        double travelled = Geometry.horizontalDistance(position, lastNodePosition);
        // The gates are checked in order, so minDistance wins even over a large climb or turn.
        if (travelled < thresholds.minDistance()) {
            return false;
        }
        if (travelled >= thresholds.maxDistance()) {
            return true;
        }
        if (Math.abs(position.f_82480_ - lastNodePosition.f_82480_) >= thresholds.slope()) {
            return true;
        }
        // The angle difference is wrapped so that 350 against 10 degrees counts as a 20-degree
        // turn.
        return Math.abs(Mth.m_14177_(currentHeading - lastNodeHeading)) >= thresholds.headingDegrees();
    }
}
