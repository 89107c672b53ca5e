// Stand-in for Immersive Vehicles' WrapperWorld (another mod; no registry serves it): only what LanmeNia uses.
package mcinterface1201;

import java.util.Map;
import java.util.WeakHashMap;

import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;
import minecrafttransportsimulator.mcinterface.AWrapperWorld;
import net.minecraft.world.level.Level;

/** One wrapper per level, listing the vehicles spawned in it. */
public class WrapperWorld extends AWrapperWorld {
    private static final Map<Level, WrapperWorld> WRAPPERS = new WeakHashMap<>();
    public final Level world;

    private WrapperWorld(Level world) {
        this.world = world;
    }

    public static WrapperWorld getWrapperFor(Level world) {
        return world == null ? null : WRAPPERS.computeIfAbsent(world, WrapperWorld::new);
    }

    /** Lists the vehicle here and adds the Minecraft entity that carries it. */
    public BuilderEntityExisting spawnEntity(EntityVehicleF_Physics vehicle) {
        addEntity(vehicle);
        BuilderEntityExisting builder = new BuilderEntityExisting(world, vehicle);
        world.addFreshEntity(builder);
        return builder;
    }
}
