// Stand-in for Minecraft's MapColor (the host; no registry serves it): only what LanmeNia calls.
package net.minecraft.world.level.material;

public final class MapColor {
    public static final MapColor f_283818_ = new MapColor();

    private MapColor() {}
}
