/*
 * Wraps one maid as a driver. canDrive and unavailableReason test the same three conditions in the
 * same order, so a refusal always comes with its reason. isControllableBy limits control to her
 * owner. onDriveStart and onDriveStop bracket a drive and restore the sitting pose she had before
 * it.
 */
package io.github.lanmenia.compat.touhoulittlemaid;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import io.github.lanmenia.api.DriverAdapter;

import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;

/**
 * A maid at the wheel.
 *
 * <p>A sitting maid is made to stand while she drives, and sits again once the drive stops.
 */
public final class MaidDriverAdapter implements DriverAdapter {

    public static final String ADAPTER_ID = "lanmenia:touhou_little_maid";

    private final EntityMaid maid;
    /**
     * Records whether the maid was sitting when the drive started. onDriveStop reads it, so
     * onDriveStart must run first for her pose to come back.
     */
    private boolean previouslySitting;

    public MaidDriverAdapter(EntityMaid maid) {
        this.maid = maid;
    }

    @Override
    public LivingEntity entity() {
        return maid;
    }

    @Override
    public boolean canDrive() {
        return maid.m_6084_() && !maid.m_5803_() && !maid.m_20159_();
    }

    @Override
    public Optional<Component> unavailableReason() {
        if (!maid.m_6084_()) {
            return Optional.of(Component.m_237115_("lanmenia.error.entity_gone"));
        }
        if (maid.m_5803_()) {
            return Optional.of(Component.m_237110_("lanmenia.error.driver_asleep", displayName()));
        }
        if (maid.m_20159_()) {
            return Optional.of(Component.m_237110_("lanmenia.error.driver_seated", displayName()));
        }
        return Optional.empty();
    }

    @Override
    public boolean isControllableBy(UUID player) {
        final UUID owner = maid.m_21805_();
        // A maid with no owner answers to any player; otherwise only the owner's UUID matches.
        return owner == null || owner.equals(player);
    }

    @Override
    public void onDriveStart() {
        previouslySitting = maid.isMaidInSittingPose();
        if (previouslySitting) {
            maid.m_21837_(false);
        }
    }

    @Override
    public void onDriveStop() {
        if (previouslySitting) {
            maid.m_21837_(true);
        }
        // Reset so that a second stop without a new start does not sit her down again.
        previouslySitting = false;
    }

    @Override
    public Component displayName() {
        return maid.m_5446_();
    }

    @Override
    public String adapterId() {
        return ADAPTER_ID;
    }
}
