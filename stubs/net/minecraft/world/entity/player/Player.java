// Stand-in for Minecraft's Player (the host; no registry serves it): only what LanmeNia and the other stand-ins call.
package net.minecraft.world.entity.player;

import java.util.ArrayList;
import java.util.List;

import com.mojang.authlib.GameProfile;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Chat messages are stored in a list here rather than sent over a connection.
 */
public class Player extends LivingEntity {
    private final GameProfile profile;
    private final Inventory inventory = new Inventory();
    private boolean shiftKeyDown;
    /** Chat messages this player was sent, in order. */
    public final List<Component> messages = new ArrayList<>();
    /** Stacks this player dropped on the ground. */
    public final List<ItemStack> dropped = new ArrayList<>();

    public Player(Level level, GameProfile profile) {
        super(EntityType.PLAYER, level);
        this.profile = profile;
        setUUID(profile.getId());
    }

    public GameProfile m_36316_() { return profile; }

    @Override
    public Component m_7755_() { return Component.m_237113_(profile.getName()); }

    public Inventory getInventory() { return inventory; }

    @Override
    public ItemStack m_21120_(InteractionHand hand) { return inventory.getSelected(); }

    @Override
    public void setItemInHand(InteractionHand hand, ItemStack stack) { inventory.items.set(inventory.selected, stack); }

    /**
     * The game spawns an item entity; here the stack is only recorded.
     */
    public void drop(ItemStack stack, boolean includeThrowerName) { dropped.add(stack); }

    public boolean m_6144_() { return shiftKeyDown; }

    public void setShiftKeyDown(boolean shiftKeyDown) { this.shiftKeyDown = shiftKeyDown; }

    public void m_213846_(Component message) { messages.add(message); }

    public void sendSystemMessage(Component message) { m_213846_(message); }
}
