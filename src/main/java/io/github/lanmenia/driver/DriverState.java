package io.github.lanmenia.driver;

import java.util.Locale;

/** High level mode of a {@link DriverController}. */
public enum DriverState {
    IDLE,
    APPROACHING_VEHICLE,
    MOUNTING,
    STARTING,
    DRIVING,
    BRAKING,
    WAITING,
    BLOCKED,
    RECOVERING,
    ARRIVED,
    ERROR;

    public String translationKey() {
        // The key is built from the constant name, so renaming a constant changes its translation
        // key.
        return "lanmenia.state." + name().toLowerCase(Locale.ROOT);
    }

    /** True unless idle, arrived or in error. */
    public boolean isActive() {
        // Every state from approaching the vehicle through recovering counts as active.
        return this != IDLE && this != ARRIVED && this != ERROR;
    }
}
