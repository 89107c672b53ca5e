// Stand-in for Minecraft's HitResult (the host; no registry serves it): only what LanmeNia calls.
package net.minecraft.world.phys;

public abstract class HitResult {
    public enum Type { MISS, BLOCK }

    private final Vec3 location;

    protected HitResult(Vec3 location) { this.location = location; }

    public abstract Type m_6662_();

    public Vec3 m_82450_() { return location; }
}
