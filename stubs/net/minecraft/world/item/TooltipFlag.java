// Stand-in for Minecraft's TooltipFlag (the host; no registry serves it): the tooltip detail the host asks for.
package net.minecraft.world.item;

public interface TooltipFlag {
}
