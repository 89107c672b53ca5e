// Stand-in for Minecraft's ParticleOptions (the host; no registry serves it): only what LanmeNia calls.
package net.minecraft.core.particles;

public interface ParticleOptions {
}
