// Stand-in for Minecraft's SoundType (the host; no registry serves it): only what LanmeNia calls.
package net.minecraft.world.level.block;

public final class SoundType {
    public static final SoundType f_56742_ = new SoundType();

    private SoundType() {}
}
