// Stand-in for Immersive Vehicles' BuilderEntityLinkedSeat (another mod; no registry serves it): only what LanmeNia uses.
package mcinterface1201;

import minecrafttransportsimulator.entities.instances.PartSeat;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

/** The entity a seated rider rides: follows its seat; gone once nobody rides it, freeing the seat. */
public class BuilderEntityLinkedSeat extends Entity {
    public static final EntityType<BuilderEntityLinkedSeat> TYPE = new EntityType<>(MobCategory.MISC, 0.5F, 0.5F);
    public final PartSeat seat;

    public BuilderEntityLinkedSeat(Level level, PartSeat seat) {
        super(TYPE, level);
        this.seat = seat;
        setPos(seat.position.x, seat.position.y, seat.position.z);
    }

    @Override
    public void tick() {
        if (m_20197_().isEmpty() || !seat.vehicleOn.isValid) {
            m_146870_();
            if (seat.rider instanceof WrapperEntity rider
                    && !(rider.entity.m_20202_() instanceof BuilderEntityLinkedSeat other && other.seat == seat)) {
                seat.rider = null;
            }
            return;
        }
        setPos(seat.position.x, seat.position.y, seat.position.z);
    }
}
