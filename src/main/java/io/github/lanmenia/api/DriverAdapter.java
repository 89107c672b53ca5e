package io.github.lanmenia.api;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

/**
 * Bridges a mob to the route follower so it can act as a driver.
 */
public interface DriverAdapter {

    /** The mob being driven — always a living entity (vehicles may be anything). */
    LivingEntity entity();

    /**
     * Defaults to the entity's UUID, so two adapters over the same mob share one id.
     */
    default UUID id() {
        return entity().m_20148_();
    }

    /** Can this driver take controls right now? */
    boolean canDrive();

    /** Why the driver can't drive, or empty when {@link #canDrive} is true. */
    default Optional<Component> unavailableReason() {
        // The reason comes from canDrive at call time, so it can disagree with an earlier canDrive
        // result if state changed in between.
        return canDrive() ? Optional.empty() : Optional.of(
                Component.m_237110_("lanmenia.error.driver_busy", displayName()));
    }

    /** True while the underlying entity is alive and not removed. */
    default boolean isValid() {
        // Both checks are needed: an entity can be removed without having died, and it can be dead
        // before removal.
        return entity().m_6084_() && !entity().m_213877_();
    }

    /** True when the given player may control this driver. */
    boolean isControllableBy(UUID playerId);

    /** Called when driving starts. */
    void onDriveStart();

    /** Called when driving stops: restore anything {@link #onDriveStart} changed. */
    void onDriveStop();

    /** Display name, used in error messages. */
    Component displayName();

    /** Identifier of this adapter implementation. */
    String adapterId();
}
