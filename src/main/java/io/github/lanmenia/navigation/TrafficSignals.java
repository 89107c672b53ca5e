package io.github.lanmenia.navigation;

import io.github.lanmenia.api.SignalPhase;

/** The shared checks for {@link io.github.lanmenia.api.SignalPhase}s. */
public final class TrafficSignals {
    private TrafficSignals() { }

    /**
     * @param gameTime        the world clock
     * @param cycleTicks      full cycle length, at least 2
     * @param interlockTicks  all-red ticks at the end of each phase's half
     */
    public static boolean isGreen(SignalPhase phase, long gameTime,
                                  int cycleTicks, int interlockTicks) {
        // Untimed phases are always green.
        if (!phase.isTimed()) return true;
        int cycle = Math.max(2, cycleTicks);
        int half = cycle / 2;
        // Interlock is capped at half - 1, so each phase always keeps at least one green tick.
        int interlock = Math.max(0, Math.min(interlockTicks, half - 1));
        long t = Math.floorMod(gameTime, (long) cycle);
        // With a cycle of 100 and an interlock of 5, A is green for t in 0–44 and B for t in
        // 50–94; ticks 45–49 and 95–99 are red for both.
        return phase == SignalPhase.PHASE_A
                ? t < half - interlock
                : t >= half && t < cycle - interlock;
    }
}
