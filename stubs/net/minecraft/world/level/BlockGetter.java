// Stand-in for Minecraft's BlockGetter (the host; no registry serves it): what a block's signal is asked through; LanmeNia calls none of its members.
package net.minecraft.world.level;

public interface BlockGetter {
}
