// Stand-in for Minecraft's SoundEvents (the host; no registry serves it): only what LanmeNia calls.
package net.minecraft.sounds;

import net.minecraft.core.Holder;
import net.minecraft.resources.ResourceLocation;

/**
 * Unlike the game, these events are built but never put in a registry.
 */
public final class SoundEvents {
    public static final SoundEvent f_12070_ = event("entity.minecart.riding");
    public static final Holder<SoundEvent> f_12210_ = Holder.direct(event("block.note_block.chime"));
    public static final Holder<SoundEvent> f_12216_ = Holder.direct(event("block.note_block.pling"));
    public static final SoundEvent UI_BUTTON_CLICK = event("ui.button.click");
    public static final SoundEvent BOOK_PAGE_TURN = event("item.book.page_turn");

    private static SoundEvent event(String path) { return new SoundEvent(new ResourceLocation("minecraft", path)); }
}
