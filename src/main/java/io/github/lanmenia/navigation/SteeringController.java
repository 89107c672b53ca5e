package io.github.lanmenia.navigation;

import net.minecraft.util.Mth;

/**
 * Slew-limits an absolute steering axis so it cannot jump between ticks,
 * with a separate rate for returning to centre.
 * Per-vehicle: whoever owns the tick owns the instance.
 */
public final class SteeringController {
    private final float maxChangePerTick;
    private final float centringPerTick;
    private float current;

    public SteeringController(float maxChangePerTick, float centringPerTick) {
        this.maxChangePerTick = Math.max(0.005F, maxChangePerTick);
        this.centringPerTick = Math.max(0.005F, centringPerTick);
    }

    public float current() { return current; }

    /** Slews one tick towards {@code desired}; a near-zero target uses the centring rate. */
    public float approach(float desired) {
        float clamped = Mth.m_14036_(desired, -1.0F, 1.0F);
        // A near-zero target uses the centring rate, so returning to straight can be tuned
        // separately from turning.
        float rate = Math.abs(clamped) < 0.02F ? centringPerTick : maxChangePerTick;
        float delta = Mth.m_14036_(clamped - current, -rate, rate);
        current += delta;
        // Tiny leftover values snap to exact centre.
        if (Math.abs(current) < 0.01F) current = 0.0F;
        return current;
    }

    /** One tick towards dead-centre. */
    public float centre() { return approach(0.0F); }

    /** Snap straight to centre. */
    public void reset() { current = 0.0F; }
}
