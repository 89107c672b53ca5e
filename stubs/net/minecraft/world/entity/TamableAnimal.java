// Stand-in for Minecraft's TamableAnimal (the host; no registry serves it): an owned pet that can be told to sit.
package net.minecraft.world.entity;

import java.util.UUID;

import net.minecraft.world.level.Level;

public class TamableAnimal extends PathfinderMob implements OwnableEntity {
    private UUID owner;
    private boolean orderedToSit;
    private boolean inSittingPose;

    public TamableAnimal(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    @Override
    public UUID m_21805_() { return owner; }

    public void setOwnerUUID(UUID owner) { this.owner = owner; }

    public boolean m_21825_() { return orderedToSit; }

    public void m_21839_(boolean sit) { this.orderedToSit = sit; }

    public boolean isInSittingPose() { return inSittingPose; }

    public void m_21837_(boolean sitting) { this.inSittingPose = sitting; }
}
