package io.github.lanmenia.navigation;

/**
 * Detects a vehicle that keeps pushing the throttle but going nowhere, and
 * runs a limited number of recovery bursts.
 *
 * <p>Stuck time only accumulates while {@code throttleApplied && |speed| < ε},
 * so a coasting vehicle is never treated as stuck.
 */
public final class StuckDetector {
    /** Below this speed (b/t) the vehicle counts as not moving. */
    private static final double MOVING_SPEED = 0.01;
    /** Length of the recovery burst, in ticks (~1.5s). */
    private static final int RECOVERY_TICKS = 30;
    /** Stuck-timer quiet period after a recovery, so the vehicle can roll free. */
    private static final int SETTLE_TICKS = 40;

    private final int stuckTimeoutTicks;
    private final int maxAttempts;

    private int stuckTicks;
    private int recoveryTicks;
    private int settleTicks;
    private int attempts;
    /** Alternates so successive attempts turn opposite ways. */
    private float recoverySteer = 1.0F;

    public StuckDetector(int stuckTimeoutTicks, int maxRecoveryAttempts) {
        this.stuckTimeoutTicks = Math.max(10, stuckTimeoutTicks);
        this.maxAttempts = Math.max(0, maxRecoveryAttempts);
    }

    /**
     * Call every tick the vehicle is meant to be moving.
     * @return {@code true} while a recovery is running, including the tick it starts
     */
    public boolean update(double speed, boolean throttleApplied) {
        // Settle ticks take priority over everything, so no stuck time builds up right after a
        // recovery.
        if (settleTicks > 0) { settleTicks--; return false; }
        if (recoveryTicks > 0) return true; // recovery runs its own course
        if (throttleApplied && Math.abs(speed) < MOVING_SPEED) {
            stuckTicks++;
        } else if (Math.abs(speed) >= MOVING_SPEED) {
            stuckTicks = 0;
        }
        if (stuckTicks >= stuckTimeoutTicks) {
            stuckTicks = 0;
            // Once attempts run out, the timer keeps restarting but no new recovery begins until
            // onProgress clears the attempt count.
            if (attempts >= maxAttempts) return false;
            attempts++;
            recoveryTicks = RECOVERY_TICKS;
            // The sign flips before the first attempt, so the first burst steers at -1.
            recoverySteer = -recoverySteer;
            return true;
        }
        return false;
    }

    /** Counts an active recovery burst down. @return {@code true} while the burst continues */
    public boolean tickRecovery() {
        if (recoveryTicks > 0) {
            if (--recoveryTicks == 0) {
                settleTicks = SETTLE_TICKS;
                return false;
            }
            return true;
        }
        return false;
    }

    public boolean isRecovering() { return recoveryTicks > 0; }
    /** Steering sign for the recovery burst. */
    public float recoverySteer() { return recoverySteer; }
    /** {@code true} once every recovery attempt has been used up. */
    public boolean exhausted() { return attempts >= maxAttempts && recoveryTicks == 0; }
    public int attempts() { return attempts; }

    /** The vehicle made progress — resets the stuck timer and attempt count. */
    public void onProgress() {
        stuckTicks = 0;
        attempts = 0;
    }
}
