// Stand-in for Immersive Vehicles' PartSeat (another mod; no registry serves it): only what LanmeNia uses.
package minecrafttransportsimulator.entities.instances;

import mcinterface1201.BuilderEntityLinkedSeat;
import mcinterface1201.WrapperEntity;
import minecrafttransportsimulator.jsondefs.JSONPart;
import minecrafttransportsimulator.jsondefs.JSONPartDefinition;
import minecrafttransportsimulator.mcinterface.IWrapperEntity;
import net.minecraft.world.entity.Entity;

public class PartSeat extends APart {
    public IWrapperEntity rider;

    public PartSeat(EntityVehicleF_Physics vehicleOn, JSONPartDefinition placementDefinition, JSONPart definition) {
        super(vehicleOn, placementDefinition, definition);
    }

    /** Seats the rider on a new linked seat entity at this seat; false when taken or the ride fails. */
    public boolean setRider(IWrapperEntity newRider, boolean facesForwards) {
        if (rider != null || !(newRider instanceof WrapperEntity wrapper)) {
            return false;
        }
        Entity entity = wrapper.entity;
        BuilderEntityLinkedSeat seatEntity = new BuilderEntityLinkedSeat(entity.m_9236_(), this);
        entity.m_9236_().addFreshEntity(seatEntity);
        if (!entity.m_7998_(seatEntity, true)) {
            seatEntity.m_146870_();
            return false;
        }
        rider = newRider;
        return true;
    }

    public void removeRider() {
        IWrapperEntity old = rider;
        rider = null;
        if (old instanceof WrapperEntity wrapper && wrapper.entity.m_20202_() instanceof BuilderEntityLinkedSeat) {
            wrapper.entity.m_8127_();
        }
    }
}
