// Stand-in for Immersive Vehicles' AWrapperWorld (another mod; no registry serves it): only what LanmeNia uses.
package minecrafttransportsimulator.mcinterface;

import java.util.ArrayList;
import java.util.List;

import minecrafttransportsimulator.entities.instances.AEntityVehicleE_Powered;

public abstract class AWrapperWorld {
    private final List<AEntityVehicleE_Powered> entities = new ArrayList<>();

    /** Valid entities of the class, in the order they were added. */
    public <T> List<T> getEntitiesOfType(Class<T> type) {
        entities.removeIf(entity -> !entity.isValid);
        List<T> found = new ArrayList<>();
        for (AEntityVehicleE_Powered entity : entities) {
            if (type.isInstance(entity)) {
                found.add(type.cast(entity));
            }
        }
        return found;
    }

    public void addEntity(AEntityVehicleE_Powered entity) {
        entities.add(entity);
    }
}
