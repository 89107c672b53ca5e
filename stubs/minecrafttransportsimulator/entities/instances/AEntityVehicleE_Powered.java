// Stand-in for Immersive Vehicles' AEntityVehicleE_Powered (another mod; no registry serves it): only what LanmeNia uses.
package minecrafttransportsimulator.entities.instances;

import java.util.ArrayList;
import java.util.List;

import minecrafttransportsimulator.baseclasses.ComputedVariable;
import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.baseclasses.RotationMatrix;
import minecrafttransportsimulator.jsondefs.JSONVehicle;
import minecrafttransportsimulator.mcinterface.AWrapperWorld;
import minecrafttransportsimulator.systems.ConfigSystem;

/** A vehicle with parts, engines, a fuel tank, a battery, lights and a horn. */
public abstract class AEntityVehicleE_Powered {
    public enum FuelTankResult {
        NOENGINE, INVALID, MISMATCH, VALID
    }

    public final JSONVehicle definition;
    public final Point3D position;
    public final RotationMatrix orientation = new RotationMatrix();
    public final List<APart> parts = new ArrayList<>();
    /** Every part; with no sub-parts the same list as {@link #parts}. */
    public final List<APart> allParts = parts;
    public final List<PartEngine> engines = new ArrayList<>();
    public final EntityFluidTank fuelTank;
    public final ComputedVariable hornVar = new ComputedVariable();
    public final ComputedVariable headLightVar = new ComputedVariable();
    public final ComputedVariable runningLightVar = new ComputedVariable();
    public final ComputedVariable leftTurnLightVar = new ComputedVariable();
    public final ComputedVariable rightTurnLightVar = new ComputedVariable();
    public final ComputedVariable strobeLightVar = new ComputedVariable();
    public boolean isValid = true;
    public boolean outOfHealth;
    public boolean isCreative;
    public double electricPower = 12.0D;

    protected AEntityVehicleE_Powered(AWrapperWorld world, JSONVehicle definition, Point3D position) {
        this.definition = definition;
        this.position = position;
        this.fuelTank = new EntityFluidTank(definition.motorized.fuelCapacity);
    }

    public void addPart(APart part) {
        parts.add(part);
        if (part instanceof PartEngine engine) {
            engines.add(engine);
        }
    }

    /** Whether a fluid (by path) may go in the tank: an engine must burn it and the tank must not hold another. */
    public FuelTankResult checkFuelTankCompatibility(String fluid) {
        if (engines.isEmpty()) {
            return FuelTankResult.NOENGINE;
        }
        boolean burnt = false;
        for (PartEngine engine : engines) {
            burnt |= fluid.equals(engine.definition.engine.fuelType);
        }
        if (!burnt) {
            return FuelTankResult.INVALID;
        }
        return fuelTank.getFluidLevel() > 0 && !fuelTank.getFluid().equals(fluid) ? FuelTankResult.MISMATCH : FuelTankResult.VALID;
    }

    public double fuelUsageFactor() {
        return ConfigSystem.settings.general.fuelUsageFactor.value;
    }

    public boolean needsFuel() {
        return !isCreative && fuelUsageFactor() != 0.0D;
    }

    public boolean hasFuel() {
        return !needsFuel() || fuelTank.getFluidLevel() > 0.0D;
    }
}
