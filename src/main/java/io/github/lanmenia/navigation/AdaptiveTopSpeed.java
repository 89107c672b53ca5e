package io.github.lanmenia.navigation;

/**
 * Learns the fastest this vehicle is really able to go.
 *
 * <p>{@link NavigationTuning#maxSpeed()} is only a guess; the engine, the road or a grade
 * may hold the car well below it.
 *
 * <p>This keeps a figure for what we actually got. It jumps up the moment the car is seen
 * going faster, grows while the engine is flat out and the car keeps meeting the figure,
 * shrinks when the car holds a steady speed well below it with the throttle pinned, and
 * slowly regrows toward the ceiling while the throttle is eased.
 */
public final class AdaptiveTopSpeed {

    /** Ticks at full throttle near the estimate before a higher top speed is believed. */
    private static final int SATURATION_TICKS = 40;

    /** Growth applied each time that is earned, so convergence still takes patience. */
    private static final double GROWTH = 1.08;

    /** Fraction of the held estimate a car must exceed before it is treated as limited by it. */
    private static final double NEAR_ESTIMATE = 0.92;

    /** Throttle read as flat out. */
    private static final double FULL_THROTTLE = 0.90;
    /** Throttle read as the engine being fully pinned down. */
    private static final double PINNED_THROTTLE = 0.97;

    /** Consecutive pinned ticks required before a plateau is believed. */
    private static final int PLATEAU_TICKS = 100;

    /** Largest band of speeds, relative to the highest, that still counts as "holding one speed". */
    private static final double PLATEAU_SPREAD = 0.06;

    /**
     * Below this the car is not holding a speed, it is all but stopped, and letting it into
     * the learning would read a crawl as a cap.
     */
    private static final double MIN_PLATEAU = 0.06;

    /** The gap to the held figure that has to open before a held plateau shrinks the estimate. */
    private static final double SHRINK_BELOW = 0.90;
    /** Fraction of the shrunk estimate that the observed plateau represents. */
    private static final double PLATEAU_FRACTION = 0.92;

    /** Ticks without a pinned throttle before anything is regained. */
    private static final int REGROW_INTERVAL_TICKS = 300;

    /** Growth toward the {@link #ceiling} applied after each quiet period. */
    private static final double REGROW = 1.03;

    /** How much higher than the first shrunk estimate the ceiling may stay. */
    private static final double REGROW_ALLOWANCE = 1.15;

    private final double minimum;
    private final double maximum;

    private double estimate;
    /** Highest figure the estimate may regrow to. */
    private double ceiling;

    private int saturatedTicks;
    private int pinnedTicks;
    private double windowLow;
    private double windowHigh;

    private int calmTicks;
    /**
     * How many times the estimate has come down on a plateau.
     * <p>
     * The first shrink keeps some room above the new estimate to regrow into; every later one
     * pins the ceiling to the new estimate.
     */
    private int shrinks;

    public AdaptiveTopSpeed(double seed, double minimum, double maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
        // The ceiling starts at the seed, so regrowth cannot climb past it until a faster reading
        // or a saturation step raises it.
        this.estimate = Math.min(maximum, Math.max(minimum, seed));
        this.ceiling = this.estimate;
    }

    /**
     * @param speed    current speed along the heading, in blocks per tick.
     * @param throttle the throttle actually applied this tick.
     */
    public void observe(double speed, double throttle) {
        double magnitude = Math.abs(speed);

        // Exceeding the estimate is conclusive regardless of throttle, and reacting to it is
        // instant rather than patient.
        if (magnitude > estimate) {
            // A reading above maximum is capped, and the ceiling follows, so a regrow can reach
            // this figure again. All counters restart because the earlier windows described a
            // lower cap.
            estimate = Math.min(maximum, magnitude);
            ceiling = Math.max(ceiling, estimate);
            resetWindows();
            return;
        }

        // Only speeds above 92% of the estimate count. At 0.4 that means above 0.368, sustained
        // for 40 ticks, before the estimate grows by 8% to 0.432.
        if (throttle >= FULL_THROTTLE && magnitude > estimate * NEAR_ESTIMATE) {
            // Flat out and pressing against the current cap: very probably the cap, not the
            // car. Growth needs sustained evidence.
            if (++saturatedTicks >= SATURATION_TICKS) {
                saturatedTicks = 0;
                estimate = Math.min(maximum, estimate * GROWTH);
                ceiling = Math.max(ceiling, estimate);
            }
        } else {
            // Any tick that misses the test restarts the count, so the 40 ticks must be
            // consecutive.
            saturatedTicks = 0;
        }

        // A throttle of at least 0.97 also passes the 0.90 saturation test above, so one tick can
        // feed both growth and plateau watching.
        if (throttle >= PINNED_THROTTLE) {
            calmTicks = 0;
            watchForPlateau(magnitude);
            return;
        }

        // The engine is not being pushed; slowly win back what an earlier plateau took.
        pinnedTicks = 0;
        // Regrowth is 3% per 300 eased ticks and never overshoots the ceiling. With no earlier
        // shrink, estimate equals ceiling and nothing happens.
        if (estimate < ceiling && ++calmTicks >= REGROW_INTERVAL_TICKS) {
            calmTicks = 0;
            estimate = Math.min(ceiling, estimate * REGROW);
        }
    }

    private void watchForPlateau(double magnitude) {
        // A count of zero means a fresh window, so it starts from this reading instead of stale
        // bounds.
        if (pinnedTicks == 0) {
            windowLow = magnitude;
            windowHigh = magnitude;
        } else {
            windowLow = Math.min(windowLow, magnitude);
            windowHigh = Math.max(windowHigh, magnitude);
        }
        if (++pinnedTicks < PLATEAU_TICKS) {
            return;
        }

        // The window is judged once every 100 pinned ticks and then reset, whether or not it
        // shrinks anything.
        double plateau = (windowLow + windowHigh) * 0.5;
        // The spread is measured relative to the window's high. For example, a high of 0.20 allows
        // a low down to 0.188.
        boolean holding = windowHigh - windowLow <= windowHigh * PLATEAU_SPREAD;
        pinnedTicks = 0;

        // For example, a plateau of 0.2 under an estimate of 0.4 is below 0.36, so it qualifies.
        // The estimate becomes 0.2 / 0.92 ≈ 0.217, and on a first shrink the ceiling becomes at
        // most 0.217 * 1.15 ≈ 0.25.
        if (holding && plateau >= MIN_PLATEAU && plateau < estimate * SHRINK_BELOW) {
            estimate = Math.max(minimum, plateau / PLATEAU_FRACTION);
            // The first shrink leaves some room to regrow; later ones pin the ceiling here.
            ceiling = shrinks == 0 ? Math.min(ceiling, estimate * REGROW_ALLOWANCE) : estimate;
            shrinks++;
        }
    }

    private void resetWindows() {
        saturatedTicks = 0;
        pinnedTicks = 0;
        calmTicks = 0;
    }

    /** Current estimate, in blocks per tick. */
    public double get() {
        // The clamp on minimum is repeated here as a floor on the value handed out.
        return Math.max(minimum, estimate);
    }
}
