/*
 * Wraps a living entity as a driver. On drive start it records and overrides two per-entity
 * states, and on drive stop it restores them. onDriveStart must therefore run before onDriveStop
 * on the same instance.
 */
package io.github.lanmenia.compat.generic;

import io.github.lanmenia.api.DriverAdapter;

import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.OwnableEntity;
import net.minecraft.world.entity.TamableAnimal;

public final class TaggedDriverAdapter implements DriverAdapter {
    public static final String ADAPTER_ID = "lanmenia:tagged";

    private final LivingEntity entity;
    /**
     * Both fields hold values captured in onDriveStart and mean nothing before that call.
     */
    private boolean previousNoAi;
    private boolean previousSitting;

    public TaggedDriverAdapter(LivingEntity entity) {
        this.entity = entity;
    }

    @Override
    public LivingEntity entity() {
        return entity;
    }

    @Override
    public boolean canDrive() {
        // All three entity checks must pass: the first must hold and the other two must not.
        return entity.m_6084_() && !entity.m_5803_() && !entity.m_20159_();
    }

    @Override
    public boolean isControllableBy(UUID player) {
        if (entity instanceof OwnableEntity ownable) {
            UUID owner = ownable.m_21805_();
            // An ownable entity without an owner accepts any player, as does an entity that is not
            // ownable.
            return owner == null || owner.equals(player);
        }
        return true;
    }

    @Override
    public void onDriveStart() {
        if (entity instanceof TamableAnimal tamable) {
            previousSitting = tamable.m_21825_();
            // Only a sitting animal is changed; one that is not sitting is left alone.
            if (previousSitting) {
                tamable.m_21837_(false);
                tamable.m_21839_(false);
            }
        }
        if (entity instanceof Mob mob) {
            previousNoAi = mob.m_21525_();
            // The prior flag is saved before being forced true, so stopping restores whatever it
            // was.
            mob.m_21557_(true);
        }
    }

    @Override
    public void onDriveStop() {
        if (entity instanceof Mob mob) {
            mob.m_21557_(previousNoAi);
        }
        if (entity instanceof TamableAnimal tamable && previousSitting) {
            tamable.m_21839_(true);
            tamable.m_21837_(true);
        }
        // Cleared so a later stop without a fresh start does not seat the animal again.
        previousSitting = false;
    }

    @Override
    public Component displayName() {
        return entity.m_5446_();
    }

    @Override
    public String adapterId() {
        return ADAPTER_ID;
    }
}
