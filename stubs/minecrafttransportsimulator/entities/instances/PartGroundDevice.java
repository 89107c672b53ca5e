// Stand-in for Immersive Vehicles' PartGroundDevice (another mod; no registry serves it): only what LanmeNia uses.
package minecrafttransportsimulator.entities.instances;

import minecrafttransportsimulator.jsondefs.JSONPart;
import minecrafttransportsimulator.jsondefs.JSONPartDefinition;

public class PartGroundDevice extends APart {
    public boolean isSpare;

    public PartGroundDevice(EntityVehicleF_Physics vehicleOn, JSONPartDefinition placementDefinition, JSONPart definition) {
        super(vehicleOn, placementDefinition, definition);
    }

    public double getHeight() {
        return definition.ground.height;
    }
}
