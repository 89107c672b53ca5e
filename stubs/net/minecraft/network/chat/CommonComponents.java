// Stand-in for Minecraft's CommonComponents (the host; no registry serves it): only what LanmeNia calls.
package net.minecraft.network.chat;

public final class CommonComponents {
    public static final Component f_130655_ = Component.translatable("gui.done");
}
