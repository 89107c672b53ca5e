package io.github.lanmenia.navigation;

/**
 * The speed limit that keeps a vehicle a safe distance behind the one in front.
 *
 * <p>The gap is the bumper-to-bumper distance between this vehicle and the nearest
 * obstacle, and everything here works directly in it.
 */
public final class Following {

    /** Extra speed granted for each block beyond the desired gap. */
    static final double CLOSE_GAIN = 0.025;

    /**
     * Speed shed for each block short of the desired gap. The gap is the hard
     * constraint, so correcting it is never traded off against anything else.
     */
    static final double KEEP_GAIN = 0.015;

    private Following() {
    }

    /**
     * @param gap            bumper-to-bumper distance to the obstacle, in blocks.
     * @param leaderSpeed    the obstacle's speed along our heading, in blocks per tick.
     * @param standstillGap  the gap left when stopped, in blocks.
     * @param timeGapTicks   the desired following time.
     * @param tuning         our braking limits.
     * @return the highest reference speed, in blocks per tick. Zero under the standstill
     *         gap: stop, and hold it.
     */
    public static double speedLimit(double gap, double leaderSpeed,
                                    double standstillGap, double timeGapTicks,
                                    NavigationTuning tuning) {
        // Clearance is measured beyond the standstill gap. At or under that gap the answer is a
        // hard zero, with no negative creep back.
        double clearance = gap - standstillGap;
        if (clearance <= 0.0) {
            return 0.0;
        }
        // Never faster than we can stop from within the clearance, whatever the leader does.
        double safe = tuning.approachSpeedFor(clearance);

        // A leader moving toward us, with negative speed, is treated as stopped. This shrinks the
        // desired gap to the standstill gap and can only lower the match speed.
        double leader = Math.max(0.0, leaderSpeed);
        double desiredGap = standstillGap + leader * timeGapTicks;
        double error = gap - desiredGap;
        // For example, gap 10, standstill 2, leader 0.2 and timeGap 20 give a desired gap of 6 and
        // an error of 4, so matched is 0.2 + 4 * 0.025 = 0.3. With the default deceleration, safe
        // is √(2 * 0.012 * 8) ≈ 0.438, so 0.3 is returned.
        double matched = Math.max(0.0, leader + error * (error > 0.0 ? CLOSE_GAIN : KEEP_GAIN));
        return Math.min(safe, matched);
    }
}
