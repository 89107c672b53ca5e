package io.github.lanmenia.navigation;

import net.minecraft.util.Mth;

/**
 * Smooths the target speed into a per-tick throttle/brake pair, with two
 * refinements over a naive proportional controller:
 *
 * <ul>
 *   <li><b>Throttle hold:</b> a feed-forward bias, {@code hold}, is added to
 *       the proportional throttle. While the speed is steady the remaining
 *       relative error is integrated into it, so the car settles onto the
 *       target speed.</li>
 *   <li><b>Dead band:</b> braking only engages once the car is more than 8%
 *       above the target; below that the throttle is simply reduced.</li>
 * </ul>
 */
public final class SpeedController {
    /** Largest throttle step per tick on the acceleration side (braking is instant). */
    private static final float THROTTLE_RAMP = 0.12F;
    /** Speed error, as a fraction of target, that gives full proportional throttle. */
    private static final double FULL_INPUT_ERROR = 0.35;
    /** Relative speed error beyond which braking engages, or the minimum throttle applies. */
    private static final double DEAD_BAND = 0.08;
    /** Minimum throttle when well below target. */
    private static final float MIN_PUSH = 0.15F;
    /** Per-tick hold correction, in throttle units per unit relative speed error. */
    private static final float HOLD_RATE = 0.025F;
    /** Per-tick hold drift towards zero while braking. */
    private static final float HOLD_DECAY = 0.01F;
    /** Speed change per tick below this counts as "steady" for hold updates. */
    private static final double STEADY_ACCELERATION = 0.0015;

    private float throttle;
    private float hold;
    private double lastSpeed;
    private boolean haveLastSpeed;

    /** Last commanded throttle in [0, 1] — exposed for debugging. */
    public float throttle() { return throttle; }

    /** Clears hold/momentum state, e.g. when a new route is assigned. */
    public void reset() {
        throttle = 0.0F;
        hold = 0.0F;
        haveLastSpeed = false;
    }

    /**
     * Returns {@code [throttle, brake]}, each in [0, 1].
     *
     * @param target  desired speed in blocks per tick, {@code >= 0}
     * @param current current speed in blocks per tick, {@code >= 0}
     */
    public float[] update(double target, double current) {
        // Steadiness compares against the previous call's speed, so the hold is never adjusted on
        // the first call after a reset.
        boolean steady = haveLastSpeed && Math.abs(current - lastSpeed) < STEADY_ACCELERATION;
        lastSpeed = current;
        haveLastSpeed = true;
        // Keeps the division finite when the target is near zero; that case returns early just
        // below.
        double denominator = Math.max(target, 1.0E-4);
        double relativeError = (target - current) / denominator;
        // Near-zero target (stop / arrival): full brake while moving, a
        // lighter brake to sit still once stopped.
        if (target <= 1.0E-3) {
            throttle = 0.0F;
            hold = 0.0F;
            // Once stopped, a lighter brake is enough to hold the car still.
            float brake = current > 0.005 ? 1.0F : 0.4F;
            return new float[]{0.0F, brake};
        }
        if (relativeError < -DEAD_BAND) {
            // Only brake once meaningfully above target; coasting will cover
            // the small excess.
            throttle = 0.0F;
            // The hold bleeds off while braking, so it does not push the car back over the target
            // when the throttle resumes.
            hold = Math.max(0.0F, hold - HOLD_DECAY);
            // Braking is proportional past the dead band: at 20% over target the brake is about
            // 0.57, and never less than 0.15.
            float brake = (float) Mth.m_14008_(-relativeError / FULL_INPUT_ERROR, 0.15, 1.0);
            return new float[]{0.0F, brake};
        }
        // While the speed is steady, integrate the remaining error into the hold.
        if (steady) {
            hold = Mth.m_14036_(hold + HOLD_RATE * (float) relativeError, 0.0F, 1.0F);
        }
        float desired = (float) (relativeError / FULL_INPUT_ERROR) + hold;
        // Below 8% error the throttle can drop under MIN_PUSH so the car can ease onto the target.
        if (relativeError > DEAD_BAND) {
            desired = Math.max(MIN_PUSH, desired);
        }
        desired = Mth.m_14036_(desired, 0.0F, 1.0F);
        // Only increases are rate-limited; a lower throttle applies immediately.
        throttle = Math.min(desired, throttle + THROTTLE_RAMP);
        return new float[]{throttle, 0.0F};
    }
}
