// Stand-in for Forge's NetworkDirection (the host; no registry serves it): only what LanmeNia calls.
package net.minecraftforge.network;

public enum NetworkDirection {
    PLAY_TO_SERVER, PLAY_TO_CLIENT
}
