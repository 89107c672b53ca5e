package io.github.lanmenia.navigation;

/**
 * Learns how hard a vehicle can genuinely stop, from what it actually does.
 *
 * <p>{@link NavigationTuning#comfortDeceleration()} is only a guess: it says how hard
 * a car <em>wants</em> to slow down, not how hard it <em>can</em>.
 *
 * <p>This keeps a running estimate of the deceleration actually achieved, measured
 * frame to frame only while braking hard. It raises the figure slowly once the vehicle
 * has shown it can stop harder, and cuts it at once when the vehicle has shown less.
 * Frames without hard braking leave the estimate untouched.
 */
public final class AdaptiveBraking {

    /** Blend rate for a reading below the estimate. Fast, because the car has to be safe now. */
    private static final double FALL = 1.0;
    /** Blend rate for a reading that shows more braking than we believe we have.
     * Slow, because one good stop is not enough reason to trust more grip next time. */
    private static final double RISE = 0.02;

    /** Speeds below this are creeping, where deceleration reads as noise. */
    private static final double MIN_SPEED = 0.05;

    private final double minimum;
    private final double maximum;

    private double estimate;

    /**
     * The seed is clamped like every later update, so get() always stays within [minimum,
     * maximum]. Nothing here checks that minimum is no larger than maximum.
     */
    public AdaptiveBraking(double seed, double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
        this.estimate = clamp(seed);
    }

    /**
     * Records one frame of motion.
     *
     * @param previousSpeed the speed before this frame.
     * @param currentSpeed  the speed after it.
     * @param brakingHard   whether the controller was asking to brake. Frames without
     *                      hard braking tell us nothing about brake force.
     */
    public void observe(double previousSpeed, double currentSpeed, boolean brakingHard) {
        // Frames that are not braking, and frames starting below MIN_SPEED, are dropped before any
        // reading is taken. A near-stopped car would give noisy differences.
        if (!brakingHard || previousSpeed < MIN_SPEED) {
            return;
        }
        double achieved = previousSpeed - currentSpeed;
        // Zero or negative drops are skipped rather than blended, so coasting uphill or a bump
        // cannot drag the estimate down.
        if (achieved <= 0.0) {
            // Speed did not drop while we were braking, so this frame says nothing
            // about how hard this car stops.
            return;
        }
        // FALL of 1.0 replaces the estimate with a weaker reading outright. For example, 0.012
        // with a reading of 0.02 moves up only to 0.012 + 0.02 * 0.008 = 0.01216.
        double blend = achieved < estimate ? FALL : RISE;
        estimate = clamp(estimate + blend * (achieved - estimate));
    }

    /** Current estimate, in blocks per tick squared. */
    public double get() {
        return estimate;
    }

    private double clamp(double value) {
        return Math.min(maximum, Math.max(minimum, value));
    }
}
