// Stand-in for Minecraft's Style (the host; no registry serves it): only what LanmeNia calls.
package net.minecraft.network.chat;

/** Colour (RGB) and boldness of text; null means unset, taken from the surrounding text. */
public record Style(Integer color, Boolean bold) {
    public static final Style EMPTY = new Style(null, null);

    public Style withBold(Boolean bold) { return new Style(color, bold); }

    public Style withColor(int rgb) { return new Style(rgb, bold); }

    /** This style with the set parts of {@code other} laid over it. */
    public Style merge(Style other) {
        return new Style(other.color != null ? other.color : color, other.bold != null ? other.bold : bold);
    }
}
