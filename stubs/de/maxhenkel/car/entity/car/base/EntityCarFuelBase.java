// Stand-in for Ultimate Car's EntityCarFuelBase (another mod; no registry serves it): only what LanmeNia uses.
package de.maxhenkel.car.entity.car.base;

import java.util.HashSet;
import java.util.Set;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;

/** A car with one fuel tank, filled like any fluid handler; a running engine burns fuel and stops when it is empty. */
public class EntityCarFuelBase extends EntityCarBase implements IFluidHandler {
    public int maxFuel = 5000;
    /** The fluids this car burns. */
    public final Set<Fluid> validFuels = new HashSet<>();
    /** Ticks of running per unit of fuel burnt. */
    public int ticksPerFuel = 10;
    private Fluid fuel;
    private int fuelAmount;
    private int burnTicks;

    public EntityCarFuelBase(EntityType<?> type, Level level) {
        super(type, level);
    }

    public EntityCarFuelBase(Level level) {
        this(TYPE, level);
    }

    @Override
    public void tick() {
        if (isStarted()) {
            if (fuelAmount <= 0) {
                setStarted(false);
            } else if (++burnTicks >= ticksPerFuel) {
                burnTicks = 0;
                if (--fuelAmount <= 0) {
                    fuel = null;
                }
            }
        }
        super.tick();
    }

    /** An engine with an empty tank does not start. */
    @Override
    public void setStarted(boolean started) {
        super.setStarted(started && fuelAmount > 0);
    }

    public int getMaxFuel() { return maxFuel; }

    public int getFuelAmount() { return fuelAmount; }

    public boolean isValidFuel(Fluid fluid) { return validFuels.contains(fluid); }

    @Override
    public int getTanks() { return 1; }

    @Override
    public FluidStack getFluidInTank(int tank) {
        return fuelAmount > 0 ? new FluidStack(fuel, fuelAmount) : FluidStack.EMPTY;
    }

    @Override
    public int getTankCapacity(int tank) { return maxFuel; }

    @Override
    public int fill(FluidStack resource, FluidAction action) {
        if (resource.isEmpty() || !isValidFuel(resource.getFluid()) || (fuelAmount > 0 && resource.getFluid() != fuel)) {
            return 0;
        }
        int amount = Math.min(resource.getAmount(), maxFuel - fuelAmount);
        if (action.execute() && amount > 0) {
            fuel = resource.getFluid();
            fuelAmount += amount;
        }
        return Math.max(0, amount);
    }

    @Override
    public FluidStack drain(FluidStack resource, FluidAction action) {
        if (fuelAmount <= 0 || resource.getFluid() != fuel) {
            return FluidStack.EMPTY;
        }
        FluidStack drawn = new FluidStack(fuel, Math.min(resource.getAmount(), fuelAmount));
        if (action.execute()) {
            fuelAmount -= drawn.getAmount();
            if (fuelAmount <= 0) {
                fuel = null;
            }
        }
        return drawn;
    }
}
