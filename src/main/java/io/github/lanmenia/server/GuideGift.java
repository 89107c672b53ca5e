package io.github.lanmenia.server;

import io.github.lanmenia.config.LanmeNiaConfig;
import io.github.lanmenia.init.ModItems;

import net.minecraft.ChatFormatting;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;

/**
 * Gives a player the guide book once, tracked by a flag in the player's
 * persistent data.
 */
public final class GuideGift {

    private static final String FLAG = "lanmenia_guide_given";

    private GuideGift() {}

    /**
     * Gives the guide book on the first login, if enabled in the server config,
     * and sends the player a welcome message.
     */
    public static void onLogin(ServerPlayer player) {
        if (!LanmeNiaConfig.SERVER.giveGuideBook.get()) return;
        CompoundTag data = player.getPersistentData();
        // The flag is set even when the book was dropped on the ground, so it is handed out at
        // most once per player.
        if (data.getBoolean(FLAG)) return;

        ItemStack book = new ItemStack(ModItems.GUIDE_BOOK.get());
        // If add fails, the stack that was not added is dropped, so no book is lost.
        if (!player.getInventory().add(book)) {
            // Inventory full: drop it at the player's feet.
            player.drop(book, false);
        }
        data.putBoolean(FLAG, true);

        player.sendSystemMessage(Component.translatable("lanmenia.guide.welcome_message")
            .withStyle(ChatFormatting.AQUA));
    }

    /**
     * Copies the flag to the respawned player so the book is not given again.
     */
    public static void onClone(ServerPlayer original, ServerPlayer respawned) {
        // Persistent data is not carried over on respawn by itself. Without this copy, every death
        // would give another book.
        if (original.getPersistentData().getBoolean(FLAG)) {
            respawned.getPersistentData().putBoolean(FLAG, true);
        }
    }
}
