// Stand-in for Immersive Vehicles' JSONPartDefinition (another mod; no registry serves it): only what LanmeNia uses.
package minecrafttransportsimulator.jsondefs;

import minecrafttransportsimulator.baseclasses.Point3D;

/** Where a part sits on its vehicle. */
public class JSONPartDefinition {
    public Point3D pos = new Point3D(0, 0, 0);
    public boolean isController;
}
