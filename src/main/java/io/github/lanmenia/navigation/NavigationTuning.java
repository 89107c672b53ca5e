package io.github.lanmenia.navigation;

/**
 * The whole tunable surface of the driver: speed policy, lookahead policy and steering.
 *
 * @param maxSpeed               the highest speed this vehicle may be asked for, in
 *                               blocks per tick.
 * @param comfortDeceleration    how hard the vehicle slows itself for a stop, in blocks
 *                               per tick squared. Only used to compute speed-for-distance,
 *                               never applied directly.
 * @param lookAheadBase          the base lookahead, in blocks down the spline.
 * @param lookAheadPerSpeed      extra lookahead per unit of current speed, so faster
 *                               vehicles aim further down the track.
 * @param lookAheadMin           smallest lookahead ever used, in blocks.
 * @param lookAheadMax           largest lookahead ever used, in blocks.
 * @param maxSteerAngle          steering stop, in degrees, at command ±1.
 * @param curvatureLookAhead     how far down the spline we look when slowing for a bend.
 */
public record NavigationTuning(double maxSpeed,
                               double comfortDeceleration,
                               double lookAheadBase,
                               double lookAheadPerSpeed,
                               double lookAheadMin,
                               double lookAheadMax,
                               double maxSteerAngle,
                               double curvatureLookAhead) {

    /**
     * At speed 0.4 the default lookahead is 3 + 0.4 * 14 = 8.6 blocks, inside the range 2 to 12.
     */
    public static final NavigationTuning DEFAULT = new NavigationTuning(
            0.4, 0.012,
            3.0, 14.0, 2.0, 12.0,
            35.0, 12.0
    );

    /**
     * The compact constructor also runs for every with* copy. A grip of zero therefore still
     * leaves a deceleration of 0.0001, and lookAheadMax can never fall below lookAheadMin.
     */
    public NavigationTuning {
        // The floors keep maxSpeed and comfortDeceleration positive, so square roots and divisions
        // that use them stay finite.
        maxSpeed = Math.max(0.0001, maxSpeed);
        comfortDeceleration = Math.max(0.0001, comfortDeceleration);
        lookAheadMin = Math.max(0.5, lookAheadMin);
        lookAheadMax = Math.max(lookAheadMin, lookAheadMax);
        maxSteerAngle = Math.max(1.0, maxSteerAngle);
        curvatureLookAhead = Math.max(1.0, curvatureLookAhead);
    }

    /** Returns a copy with a different speed ceiling. */
    public NavigationTuning withMaxSpeed(double newMaxSpeed) {
        return new NavigationTuning(newMaxSpeed, comfortDeceleration, lookAheadBase,
                lookAheadPerSpeed, lookAheadMin, lookAheadMax, maxSteerAngle,
                curvatureLookAhead);
    }

    /** Returns a copy with a different comfortable deceleration. */
    public NavigationTuning withDeceleration(double deceleration) {
        return new NavigationTuning(maxSpeed, deceleration, lookAheadBase,
                lookAheadPerSpeed, lookAheadMin, lookAheadMax, maxSteerAngle,
                curvatureLookAhead);
    }

    /** Returns a copy with comfortable deceleration scaled by the available grip. */
    public NavigationTuning withGrip(double grip) {
        // The grip product is not clamped here except by the constructor floor.
        // RoadConditions.gripFactor keeps grip at 0.30 or above.
        return new NavigationTuning(maxSpeed, comfortDeceleration * grip, lookAheadBase,
                lookAheadPerSpeed, lookAheadMin, lookAheadMax, maxSteerAngle,
                curvatureLookAhead);
    }

    /**
     * The spline target lookahead for a given current speed, in blocks.
     *
     * <p>Speed-dependent because a fixed lookahead makes steering twitchy when slow and
     * sloppy when fast: the same angular error demands less correction the further ahead
     * we aim. Clamped so a stalled vehicle never aims at its own feet and a fast one
     * never aims too far ahead.
     */
    public double lookAheadFor(double speed) {
        // Absolute speed is used, so reversing lengthens the lookahead the same way as driving
        // forward.
        double raw = lookAheadBase + Math.abs(speed) * lookAheadPerSpeed;
        return Math.min(lookAheadMax, Math.max(lookAheadMin, raw));
    }

    /**
     * The greatest speed from which the vehicle can stop within {@code distance},
     * braking at {@link #comfortDeceleration}.
     *
     * <p>Solved from {@code v^2 = 2 * a * d}.
     */
    public double approachSpeedFor(double distance) {
        // Zero or negative distance returns 0 rather than taking the root of a negative number.
        if (distance <= 0.0) {
            return 0.0;
        }
        // With the default 0.012 and 6 blocks, the result is √0.144 ≈ 0.379 blocks per tick.
        return Math.sqrt(2.0 * comfortDeceleration * distance);
    }
}
