// Stand-in for Minecraft's ChatFormatting (the host; no registry serves it): only what LanmeNia calls.
package net.minecraft;

/**
 * Eight colours only; Minecraft's enum has sixteen plus formatting codes.
 */
public enum ChatFormatting {
    DARK_GRAY(0x555555), GRAY(0xAAAAAA), GREEN(0x55FF55), AQUA(0x55FFFF), RED(0xFF5555), YELLOW(0xFFFF55),
    GOLD(0xFFAA00), WHITE(0xFFFFFF);

    private final int color;

    ChatFormatting(int color) { this.color = color; }

    public int getColor() { return color; }
}
