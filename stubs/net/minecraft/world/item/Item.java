// Stand-in for Minecraft's Item (the host; no registry serves it): only what LanmeNia calls and overrides.
package net.minecraft.world.item;

import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;

import org.jetbrains.annotations.Nullable;

public class Item {
    public Item(Properties properties) {
    }

    /** Use in the air; by default nothing happens. */
    public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
        // Unlike the game, food is never eaten here.
        return InteractionResultHolder.pass(player.m_21120_(hand));
    }

    /** Use on a block; by default nothing happens. */
    public InteractionResult m_6225_(UseOnContext context) {
        return InteractionResult.PASS;
    }

    public void m_7373_(ItemStack stack, @Nullable Level level, List<Component> tooltip, TooltipFlag flag) {
    }

    public ItemStack m_7968_() {
        return new ItemStack(this);
    }

    /** Nothing here reads the stack size; a size outside 1..64 is still refused. */
    public static class Properties {
        public Properties m_41487_(int maxStackSize) {
            if (maxStackSize < 1 || maxStackSize > 64) throw new IllegalArgumentException("Stack size " + maxStackSize);
            return this;
        }
    }
}
