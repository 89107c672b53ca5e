// Stand-in for Forge's ForgeCapabilities (the host; no registry serves it): only what LanmeNia calls.
package net.minecraftforge.common.capabilities;

import net.minecraftforge.fluids.capability.IFluidHandler;

public class ForgeCapabilities {
    public static final Capability<IFluidHandler> FLUID_HANDLER = new Capability<>();
}
