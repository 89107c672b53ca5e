package io.github.lanmenia.api;

import net.minecraft.util.Mth;

/**
 * The controls a driver applies for one server tick: throttle and brake in [0, 1], steering in
 * [-1, 1] and a reverse request. Values are clamped on construction.
 */
public record DriveInput(float throttle, float brake, float steer, boolean reverse) {

    /** No pedal pressed, wheels straight. */
    public static final DriveInput NEUTRAL = new DriveInput(0f, 0f, 0f, false);

    /** Full brake, no throttle. */
    public static final DriveInput FULL_BRAKE = new DriveInput(0f, 1f, 0f, false);

    /**
     * Clamping here means every instance, including ones built by withSteer, stays within range:
     * throttle 1.7 becomes 1, and steer -3 becomes -1.
     */
    public DriveInput {
        throttle = Mth.m_14036_(throttle, 0f, 1f);
        brake = Mth.m_14036_(brake, 0f, 1f);
        steer = Mth.m_14036_(steer, -1f, 1f);
    }

    /** True when throttle is meaningfully applied. */
    public boolean isThrottleEngaged() {
        // A small dead zone, so values up to 0.02 count as released.
        return throttle > 0.02f;
    }

    /** Same pedals, different steering. */
    public DriveInput withSteer(float newSteer) {
        return new DriveInput(throttle, brake, newSteer, reverse);
    }
}
