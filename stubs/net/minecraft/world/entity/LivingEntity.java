// Stand-in for Minecraft's LivingEntity (the host; no registry serves it): only what LanmeNia and the other stand-ins call.
package net.minecraft.world.entity;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The hand argument is ignored: one stack serves every hand, unlike the game's two.
 */
public class LivingEntity extends Entity {
    private ItemStack mainHand = ItemStack.f_41583_;
    private boolean sleeping;
    private boolean baby;

    public LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
    }

    public ItemStack m_21120_(InteractionHand hand) { return mainHand; }

    public void setItemInHand(InteractionHand hand, ItemStack stack) { mainHand = stack; }

    public boolean m_5803_() { return sleeping; }

    public void setSleeping(boolean sleeping) { this.sleeping = sleeping; }

    public boolean m_6162_() { return baby; }

    public void setBaby(boolean baby) { this.baby = baby; }

    @Override
    public boolean m_6087_() { return !m_213877_(); }
}
