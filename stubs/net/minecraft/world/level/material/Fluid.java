// Stand-in for Minecraft's Fluid (the host; no registry serves it): a plain fluid type, known by its id in BuiltInRegistries.
package net.minecraft.world.level.material;

public class Fluid {
}
