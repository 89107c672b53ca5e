package io.github.lanmenia.api;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.lanmenia.codec.StrictCodecs;

import java.util.Optional;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * A single recorded waypoint. The follower steers toward {@link #position()}; everything else shapes
 * how it gets there.
 *
 * @param position world-space point to steer toward
 * @param heading authored yaw in degrees, or empty to derive it from geometry
 * @param speedFactor per-node speed multiplier (clamped to 0.05-1.0), or empty when unset
 * @param reachRadius how close counts as "arrived", clamped to the reach-radius bounds
 * @param stopTicks how many ticks to pause here
 * @param kind what a halt at this node means
 * @param label designer label; empty when unset or blank
 * @param signal which signal schedule gates release here
 */
public record RouteNode(
        Vec3 position,
        Optional<Float> heading,
        Optional<Double> speedFactor,
        double reachRadius,
        int stopTicks,
        NodeKind kind,
        Optional<String> label,
        SignalPhase signal
) {

    /** Default arrival radius in blocks. */
    public static final double DEFAULT_REACH_RADIUS = 2.5;

    /** Clamp bounds for author-supplied reach radii. */
    public static final double MIN_REACH_RADIUS = 0.5;
    public static final double MAX_REACH_RADIUS = 32.0;

    public static final int MAX_LABEL_LENGTH = 32;

    /** Approach speed fraction at a yield node. */
    public static final double YIELD_SPEED_FRACTION = 0.30;

    // Every field except the position is optional.
    public static final Codec<RouteNode> CODEC = RecordCodecBuilder.create(i -> i.group(
            Vec3.f_231074_.fieldOf("position").forGetter(RouteNode::position),
            StrictCodecs.optionalField(Codec.FLOAT, "heading").forGetter(RouteNode::heading),
            StrictCodecs.optionalField(Codec.DOUBLE, "speed_factor").forGetter(RouteNode::speedFactor),
            StrictCodecs.optionalField(Codec.DOUBLE, "reach_radius", DEFAULT_REACH_RADIUS).forGetter(RouteNode::reachRadius),
            StrictCodecs.optionalField(Codec.INT, "stop_ticks", 0).forGetter(RouteNode::stopTicks),
            StrictCodecs.optionalField(NodeKind.CODEC, "kind", NodeKind.PASS).forGetter(RouteNode::kind),
            StrictCodecs.optionalField(Codec.STRING, "label").forGetter(RouteNode::label),
            StrictCodecs.optionalField(SignalPhase.CODEC, "signal", SignalPhase.REDSTONE).forGetter(RouteNode::signal)
    ).apply(i, RouteNode::new));

    public RouteNode {
        // Clamping is applied to decoded data as well, so a file reach radius of 100 becomes 32.
        reachRadius = Mth.m_14008_(reachRadius, MIN_REACH_RADIUS, MAX_REACH_RADIUS);
        stopTicks = Math.max(0, stopTicks);
        speedFactor = speedFactor.map(f -> Mth.m_14008_(f, 0.05d, 1.0d));
        kind = kind == null ? NodeKind.PASS : kind;
        // Blank labels become empty, so labelOrEmpty never returns whitespace alone.
        label = label == null ? Optional.empty() : label.filter(s -> !s.isBlank());
        signal = signal == null ? SignalPhase.REDSTONE : signal;
        // A pass-by node with a pause is a timed stop.
        if (kind == NodeKind.PASS && stopTicks > 0) {
            kind = NodeKind.TIMED_STOP;
        }
    }

    /**
     * An unlabelled pass-by node with default settings.
     *
     * @param position waypoint position
     * @return a pass-by node
     */
    public static RouteNode of(final Vec3 position) {
        return new RouteNode(position, Optional.empty(), Optional.empty(), DEFAULT_REACH_RADIUS, 0, NodeKind.PASS, Optional.empty(), SignalPhase.REDSTONE);
    }

    /**
     * A pass-by node with a known heading.
     *
     * @param position waypoint position
     * @param heading authored yaw in degrees
     * @return a pass-by node with heading
     */
    public static RouteNode of(final Vec3 position, final float heading) {
        return new RouteNode(position, Optional.of(heading), Optional.empty(), DEFAULT_REACH_RADIUS, 0, NodeKind.PASS, Optional.empty(), SignalPhase.REDSTONE);
    }

    /**
     * Does this node hold the driver? Every kind but pass-by is a halt.
     *
     * @return true when the driver brakes at this node
     */
    public boolean isStop() {
        return kind.halts();
    }

    /** Hold duration — a stop sign's fixed count, {@code stopTicks} for timed kinds, else 0. */
    public int holdTicks() {
        // A stop sign ignores stopTicks; untimed signal kinds hold 0 ticks here and are released
        // by the signal instead.
        return kind == NodeKind.STOP_SIGN ? NodeKind.STOP_SIGN_TICKS : (kind.isTimed() ? stopTicks : 0);
    }

    /** Cruise-cap fraction for approaching this kind (yield slows; everything else is unimpeded). */
    public double kindSpeedFraction() {
        return kind == NodeKind.YIELD ? YIELD_SPEED_FRACTION : 1.0;
    }

    /** The designer label, or empty when unset. */
    public String labelOrEmpty() {
        return label.orElse("");
    }

    /**
     * A copy with a new stop duration. Positive ticks turn a pass-by node into a timed stop; zero
     * turns a timed stop back into a pass-by node and leaves other kinds in place.
     *
     * @param ticks stop duration; 0 clears
     * @return a copy, kind-adjusted
     */
    public RouteNode withStopTicks(final int ticks) {
        // Negative ticks count as clearing, and the constructor then clamps them to 0.
        final NodeKind nextKind = ticks <= 0 && kind == NodeKind.TIMED_STOP
                ? NodeKind.PASS
                : (ticks > 0 && kind == NodeKind.PASS ? NodeKind.TIMED_STOP : kind);
        return new RouteNode(this.position, this.heading, this.speedFactor, this.reachRadius, ticks, nextKind, this.label, this.signal);
    }

    /**
     * A copy relocated to a new position.
     *
     * @param newPosition new waypoint position
     * @return a copy at the new position
     */
    public RouteNode movedTo(final Vec3 newPosition) {
        return new RouteNode(newPosition, this.heading, this.speedFactor, this.reachRadius, this.stopTicks, this.kind, this.label, this.signal);
    }

    /**
     * A copy of this node retagged as a different node kind.
     *
     * @param newKind the designer's chosen kind
     * @return a copy with {@code newKind}
     */
    public RouteNode withKind(final NodeKind newKind) {
        // Going through the constructor, a PASS kind with positive stopTicks comes back as
        // TIMED_STOP.
        return new RouteNode(this.position, this.heading, this.speedFactor, this.reachRadius, this.stopTicks, newKind, this.label, this.signal);
    }

    /**
     * A copy of this node with a new label (empty clears it).
     *
     * @param newLabel the designer's label, or empty to unset
     * @return a copy with {@code newLabel}
     */
    public RouteNode withLabel(final Optional<String> newLabel) {
        return new RouteNode(this.position, this.heading, this.speedFactor, this.reachRadius, this.stopTicks, this.kind, newLabel, this.signal);
    }

    /**
     * A copy of this node with the given signal schedule.
     *
     * @param newSignal which schedule gates release here
     * @return a copy with {@code newSignal}
     */
    public RouteNode withSignal(final SignalPhase newSignal) {
        return new RouteNode(this.position, this.heading, this.speedFactor, this.reachRadius, this.stopTicks, this.kind, this.label, newSignal);
    }

    /**
     * A copy of this node with a new speed factor.
     *
     * @param factor speed multiplier, or empty to unset
     * @return a copy with the new speed factor
     */
    public RouteNode withSpeedFactor(final Optional<Double> factor) {
        return new RouteNode(this.position, this.heading, factor, this.reachRadius, this.stopTicks, this.kind, this.label, this.signal);
    }

    /**
     * A copy of this node with a new authored heading (empty re-derives it from geometry).
     *
     * @param newHeading authored yaw in degrees, or empty
     * @return a copy with {@code newHeading}
     */
    public RouteNode withHeading(final Optional<Float> newHeading) {
        return new RouteNode(this.position, newHeading, this.speedFactor, this.reachRadius, this.stopTicks, this.kind, this.label, this.signal);
    }

    /**
     * A copy of this node with a new arrival radius.
     *
     * @param radius blocks from the node at which it counts as reached
     * @return a copy with the new radius
     */
    public RouteNode withReachRadius(final double radius) {
        return new RouteNode(this.position, this.heading, this.speedFactor, radius, this.stopTicks, this.kind, this.label, this.signal);
    }
}
