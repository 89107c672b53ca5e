package io.github.lanmenia.driver;

import java.util.Random;
import java.util.UUID;

/**
 * Behavioural quirks for a driver.
 *
 * <p>{@link #forDriver} returns {@link #NEUTRAL} unless variation is allowed, in
 * which case the quirks are derived deterministically from the driver id.
 */
public record DriverPersonality(
        double speedFactor,   // multiplies the target speed: 0.88..1.06
        double standstillGap, // standstill gap to the vehicle ahead
        double timeGapTicks,  // the follow model's desired time gap
        int reactionTicks,    // 2..14: reaction delay
        int stopSignTicks     // 30..60: minimum stop-sign dwell
) {
    /** No per-driver quirks. */
    public static final DriverPersonality NEUTRAL = new DriverPersonality(0.97, 5.5, 30.0, 6, 40);

    /** Deterministic personality from a driver id — stable across restarts. */
    public static DriverPersonality forDriver(UUID id, boolean allow) {
        // A null id falls back to neutral even when variation is allowed.
        if (!allow || id == null) return NEUTRAL;
        // Seeding from both UUID halves makes the same id always give the same quirks; the draw
        // order below must stay fixed, or every driver's personality changes.
        Random r = new Random(id.getMostSignificantBits() ^ id.getLeastSignificantBits());
        return new DriverPersonality(
                between(r, 0.88, 1.06),
                between(r, 4.5, 6.5),
                between(r, 22.0, 40.0),
                (int) Math.round(between(r, 2, 14)),
                (int) Math.round(between(r, 30, 60)));
    }

    private static double between(Random r, double lo, double hi) {
        // Uniform in [lo, hi): e.g. lo 4.5, hi 6.5 with a draw of 0.25 gives 5.0.
        return lo + r.nextDouble() * (hi - lo);
    }
}
