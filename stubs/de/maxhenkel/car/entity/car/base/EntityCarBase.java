// Stand-in for Ultimate Car's EntityCarBase (another mod; no registry serves it): only what LanmeNia uses.
package de.maxhenkel.car.entity.car.base;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * A car: each tick it moves along its yaw by its speed (blocks per tick, negative backwards), turning
 * while left/right is set, and stops dead against a block; with the engine off, or neither pedal pressed, it rolls to a stop.
 */
public class EntityCarBase extends Entity {
    public static final EntityType<EntityCarBase> TYPE = new EntityType<>(MobCategory.MISC, 1.3F, 1.6F);
    /** Degrees turned per tick while left or right is held. */
    public static final float TURN_DEGREES = 5.0F;

    public float maxSpeed = 0.5F;
    public float maxReverseSpeed = 0.2F;
    public float acceleration = 0.032F;
    public float modifier = 1.0F;
    public float rollResistance = 0.02F;
    public int passengerSize = 2;
    public Vec3[] playerOffsets = {new Vec3(0.0D, 0.0D, -0.1D), new Vec3(0.0D, 0.0D, -0.8D)};
    public SoundEvent hornSound = new SoundEvent(new ResourceLocation("car", "car_horn"));
    private float speed;
    private boolean started;
    private boolean forward;
    private boolean backward;
    private boolean left;
    private boolean right;

    public EntityCarBase(EntityType<?> type, Level level) {
        super(type, level);
    }

    @Override
    public void tick() {
        // Here a pedal only stops the slowing, unlike Ultimate Car, where a held pedal speeds the
        // car up.
        if (!started || (!forward && !backward)) {
            speed = speed > 0 ? Math.max(0F, speed - rollResistance) : Math.min(0F, speed + rollResistance);
        }
        // Wheels turn the car only while it rolls.
        float turned = m_146908_() + (left == right || speed == 0F ? 0F : right ? TURN_DEGREES : -TURN_DEGREES);
        double yaw = Math.toRadians(turned);
        double dx = -Math.sin(yaw) * speed, dz = Math.cos(yaw) * speed;
        if (hitsBlock(dx, dz)) {
            speed = 0F;
        } else {
            setYRot(turned);
            setPos(m_20185_() + dx, m_20186_(), m_20189_() + dz);
        }
    }

    /** A car does not drive into a block: whether its box moved by dx, dz would overlap one. */
    private boolean hitsBlock(double dx, double dz) {
        AABB box = m_20191_();
        double e = 1.0E-7;
        for (BlockPos pos : BlockPos.m_121940_(
                new BlockPos((int) Math.floor(box.minX + dx), (int) Math.floor(box.minY), (int) Math.floor(box.minZ + dz)),
                new BlockPos((int) Math.floor(box.maxX + dx - e), (int) Math.floor(box.maxY - e), (int) Math.floor(box.maxZ + dz - e)))) {
            if (!m_9236_().m_8055_(pos).m_60713_(Blocks.AIR)) return true;
        }
        return false;
    }

    public float getMaxSpeed() { return maxSpeed; }

    public float getMaxReverseSpeed() { return maxReverseSpeed; }

    public float getAcceleration() { return acceleration; }

    public float getModifier() { return modifier; }

    public float getRollResistance() { return rollResistance; }

    public int getPassengerSize() { return passengerSize; }

    public Vec3[] getPlayerOffsets() { return playerOffsets; }

    public SoundEvent getHornSound() { return hornSound; }

    public float getSpeed() { return speed; }

    public void setSpeed(float speed) { this.speed = speed; }

    public boolean isStarted() { return started; }

    public void setStarted(boolean started) { this.started = started; }

    public boolean isForward() { return forward; }

    public void setForward(boolean forward) { this.forward = forward; }

    public boolean isBackward() { return backward; }

    public void setBackward(boolean backward) { this.backward = backward; }

    public boolean isLeft() { return left; }

    public void setLeft(boolean left) { this.left = left; }

    public boolean isRight() { return right; }

    public void setRight(boolean right) { this.right = right; }
}
