// Stand-in for Forge's IFluidHandler (the host; no registry serves it): only what LanmeNia and the stand-ins call.
package net.minecraftforge.fluids.capability;

import net.minecraftforge.fluids.FluidStack;

public interface IFluidHandler {
    enum FluidAction {
        EXECUTE, SIMULATE;

        public boolean execute() {
            return this == EXECUTE;
        }
    }

    int getTanks();

    FluidStack getFluidInTank(int tank);

    int getTankCapacity(int tank);

    /** Amount accepted of {@code resource}; only changes the handler when {@code action} executes. */
    int fill(FluidStack resource, FluidAction action);

    /** The fluid drawn, at most {@code resource}'s amount of its fluid; only changes the handler when executed. */
    FluidStack drain(FluidStack resource, FluidAction action);
}
