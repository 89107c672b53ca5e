// Stand-in for Immersive Vehicles' BuilderEntityExisting (another mod; no registry serves it): only what LanmeNia uses.
package mcinterface1201;

import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.level.Level;

/** The Minecraft entity of a vehicle: ticks it and follows its position and yaw; gone with it. */
public class BuilderEntityExisting extends Entity {
    public static final EntityType<BuilderEntityExisting> TYPE = new EntityType<>(MobCategory.MISC, 2.0F, 1.5F);
    public final EntityVehicleF_Physics entity;

    public BuilderEntityExisting(Level level, EntityVehicleF_Physics entity) {
        super(TYPE, level);
        this.entity = entity;
        follow();
    }

    @Override
    public void tick() {
        if (!entity.isValid) {
            m_146870_();
            return;
        }
        entity.update();
        follow();
    }

    private void follow() {
        setPos(entity.position.x, entity.position.y, entity.position.z);
        entity.orientation.convertToAngles();
        setYRot((float) -entity.orientation.angles.y);
    }
}
