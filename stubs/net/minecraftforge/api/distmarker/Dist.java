// Stand-in for Forge's Dist (the host; no registry serves it): only what LanmeNia calls.
package net.minecraftforge.api.distmarker;

public enum Dist {
    CLIENT, DEDICATED_SERVER
}
