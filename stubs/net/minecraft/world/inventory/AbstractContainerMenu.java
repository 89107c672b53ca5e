// Stand-in for Minecraft's AbstractContainerMenu (the host; no registry serves it): the type a MenuProvider returns.
package net.minecraft.world.inventory;

public abstract class AbstractContainerMenu {
}
