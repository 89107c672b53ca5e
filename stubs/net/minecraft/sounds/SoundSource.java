// Stand-in for Minecraft's SoundSource (the host; no registry serves it): only what LanmeNia calls.
package net.minecraft.sounds;

public enum SoundSource {
    /**
     * The game has more sources, such as MASTER.
     */
    PLAYERS, NEUTRAL
}
