// Stand-in for Minecraft's DustParticleOptions (the host; no registry serves it): only what LanmeNia calls.
package net.minecraft.core.particles;

import org.joml.Vector3f;

public record DustParticleOptions(Vector3f color, float scale) implements ParticleOptions {
}
