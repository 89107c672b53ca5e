package io.github.lanmenia.guide.scene;

/**
 * Small easing helpers for hand-made animations, with time measured in ticks.
 */
public final class Anim {

    private Anim() {
    }

    /** Clamp a fraction to {@code [0, 1]}. */
    public static float clamp01(float v) {
        return v < 0f ? 0f : Math.min(v, 1f);
    }

    /** Progress of {@code t} between {@code from} and {@code to}, clamped, as a fraction in {@code [0, 1]}. */
    public static float ramp(float t, float from, float to) {
        // When the span is empty or reversed the result is a step at to, so a zero-length ramp
        // jumps from 0 to 1 at exactly that tick instead of dividing by zero.
        if (to <= from) {
            return t >= to ? 1f : 0f;
        }
        return clamp01((t - from) / (to - from));
    }

    /** {@link #ramp} shaped by smoothstep, so motion starts and stops gently. */
    public static float ease(float t, float from, float to) {
        float v = ramp(t, from, to);
        // Smoothstep keeps 0 and 1 fixed and has zero slope at both ends; v = 0.5 gives 0.5, v =
        // 0.25 gives 0.15625.
        return v * v * (3f - 2f * v);
    }

    /** Linear blend, {@code a} where {@code k} is 0 and {@code b} where {@code k} is 1. */
    public static float lerp(float a, float b, float k) {
        return a + (b - a) * k;
    }

    /**
     * Keyframed value with smooth transitions: pairs of {@code tick, value} given in time order.
     *
     * <pre>{@code
     * float x = Anim.track(t, 0,20, 60,62, 160,62);
     * }</pre>
     *
     * Holds the first value before its tick and the last value after the final tick.
     */
    public static float track(float t, float... keys) {
        return interpolate(t, true, keys);
    }

    /** Like {@link #track} but moving at constant speed between keyframes, with no easing in or out. */
    public static float linear(float t, float... keys) {
        return interpolate(t, false, keys);
    }

    private static float interpolate(float t, boolean smooth, float[] keys) {
        // An odd trailing number is ignored for the pairs, yet the last value after the final tick
        // is still read from keys.length - 1. At least one pair is required, or keys[1] throws.
        int points = keys.length / 2;
        // Covers every tick up to the first keyframe, so the loop below always has a previous pair
        // to blend from.
        if (t <= keys[0]) {
            return keys[1];
        }
        for (int i = 1; i < points; i++) {
            float t1 = keys[i * 2];
            if (t <= t1) {
                float t0 = keys[i * 2 - 2];
                // Two keyframes on the same tick give k = 1, an instant jump to the later value
                // rather than a division by zero.
                float k = t1 <= t0 ? 1f : (t - t0) / (t1 - t0);
                if (smooth) {
                    k = k * k * (3f - 2f * k);
                }
                return lerp(keys[i * 2 - 1], keys[i * 2 + 1], k);
            }
        }
        return keys[keys.length - 1];
    }

    /** Whether {@code t} falls in {@code [from, to)}. Good for switching a prop on for part of the scene. */
    public static boolean within(float t, float from, float to) {
        return t >= from && t < to;
    }

    /** A pulse in {@code [0, 1]} for glows, with a 20-tick period. */
    public static float pulse(float t) {
        // sin of t*pi/10 completes a cycle every 20 ticks and starts at 0.5 rising, since it
        // begins at sin(0).
        return 0.5f + 0.5f * (float) Math.sin(t * Math.PI / 10.0);
    }

    /** An on/off blink, lit during the first of every two {@code period}-tick slots. */
    public static boolean blink(float t, int period) {
        // Ticks 0..period-1 give slot 0 (lit), the next period ticks slot 1 (dark). Negative t
        // truncates toward zero, so slot 0 also covers -period+1..0.
        return (((int) (t / period)) & 1) == 0;
    }

    /** Fade an ARGB colour out: multiply its alpha by {@code k} (0..1). */
    public static int fade(int argb, float k) {
        // Only alpha changes; the RGB bits pass through. An alpha of 255 with k = 0.5 rounds to
        // 128.
        int a = Math.round(((argb >>> 24) & 0xff) * clamp01(k));
        return (a << 24) | (argb & 0xffffff);
    }

    /** Blend two ARGB colours channel by channel, {@code k} = 0 keeps {@code a}, 1 keeps {@code b}. */
    public static int mix(int a, int b, float k) {
        k = clamp01(k);
        // The unsigned shift keeps the top byte positive for colours whose alpha is 128 or more;
        // the other channels are masked after a signed shift.
        int aa = Math.round(lerp((a >>> 24) & 0xff, (b >>> 24) & 0xff, k));
        int ar = Math.round(lerp((a >> 16) & 0xff, (b >> 16) & 0xff, k));
        int ag = Math.round(lerp((a >> 8) & 0xff, (b >> 8) & 0xff, k));
        int ab = Math.round(lerp(a & 0xff, b & 0xff, k));
        return (aa << 24) | (ar << 16) | (ag << 8) | ab;
    }
}
