// Stand-in for Immersive Vehicles' APart (another mod; no registry serves it): only what LanmeNia uses.
package minecrafttransportsimulator.entities.instances;

import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.jsondefs.JSONPart;
import minecrafttransportsimulator.jsondefs.JSONPartDefinition;

public abstract class APart {
    public final EntityVehicleF_Physics vehicleOn;
    public final JSONPartDefinition placementDefinition;
    public final JSONPart definition;
    public final Point3D position = new Point3D(0, 0, 0);
    public boolean outOfHealth;

    protected APart(EntityVehicleF_Physics vehicleOn, JSONPartDefinition placementDefinition, JSONPart definition) {
        this.vehicleOn = vehicleOn;
        this.placementDefinition = placementDefinition;
        this.definition = definition;
        followVehicle();
    }

    /** Once per vehicle tick. */
    public void update() {
        followVehicle();
    }

    private void followVehicle() {
        Point3D offset = vehicleOn.orientation.rotate(placementDefinition.pos);
        position.x = vehicleOn.position.x + offset.x;
        position.y = vehicleOn.position.y + offset.y;
        position.z = vehicleOn.position.z + offset.z;
    }
}
