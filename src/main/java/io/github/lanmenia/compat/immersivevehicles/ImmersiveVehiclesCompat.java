package io.github.lanmenia.compat.immersivevehicles;

import io.github.lanmenia.LanmeNia;
import io.github.lanmenia.api.LanmeNiaApi;
import io.github.lanmenia.api.VehicleAdapter;

import java.util.Optional;

import mcinterface1201.BuilderEntityExisting;
import mcinterface1201.WrapperWorld;

import minecrafttransportsimulator.baseclasses.Point3D;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;

import net.minecraft.world.entity.Entity;
import net.minecraftforge.common.MinecraftForge;

/**
 * Immersive Vehicles support: a {@link VehicleAdapter} for its ground vehicles and the {@link ImmersiveVehicleChunkGuard}.
 */
public final class ImmersiveVehiclesCompat {

    /**
     * How close a vehicle's position must be to the entity's own for the vehicle to be matched to it.
     */
    private static final double POSITION_MATCH_TOLERANCE = 0.75D;

    private ImmersiveVehiclesCompat() {
    }

    /**
     * Registers the vehicle adapter and the chunk guard.
     */
    public static void register() {
        // The adapter is registered under the id "immersive_vehicles" with priority 100. The guard
        // registers as a class, so only its static handlers subscribe.
        LanmeNiaApi.registerVehicleAdapter(LanmeNia.id("immersive_vehicles"), 100, ImmersiveVehiclesCompat::createAdapter);
        MinecraftForge.EVENT_BUS.register(ImmersiveVehicleChunkGuard.class);
    }

    /**
     * Builds an adapter only for a world entity of the other mod that maps to a motorized,
     * ground-bound vehicle with at least one engine; anything else gives empty.
     */
    private static Optional<VehicleAdapter> createAdapter(Entity entity) {
        if (!(entity instanceof BuilderEntityExisting)) {
            return Optional.empty();
        }

        final WrapperWorld wrapper = WrapperWorld.getWrapperFor(entity.m_9236_());
        if (wrapper == null) {
            return Optional.empty();
        }

        // Match the valid vehicle whose position is nearest the entity.
        final Optional<EntityVehicleF_Physics> vehicle = findByWorldEntity(wrapper, entity);
        if (vehicle.isEmpty()) {
            return Optional.empty();
        }

        // A definition without a motorized section cannot be classed as ground or air, so it is
        // refused.
        if (vehicle.get().definition == null || vehicle.get().definition.motorized == null) {
            LanmeNia.LOGGER.warn("Refusing Immersive Vehicles entity with no vehicle definition");
            return Optional.empty();
        }

        // Mob Drivers only drives ground vehicles.
        if (vehicle.get().definition.motorized.isAircraft || vehicle.get().definition.motorized.isBlimp) {
            LanmeNia.LOGGER.info("Refusing {}: Mob Drivers only drives ground vehicles",
                    vehicle.get().definition.general != null ? vehicle.get().definition.general.name : "aircraft");
            return Optional.empty();
        }

        // A vehicle with no engine installed has nothing to drive.
        if (vehicle.get().engines.isEmpty()) {
            LanmeNia.LOGGER.info("Refusing an Immersive Vehicles vehicle with no engine installed");
            return Optional.empty();
        }

        return Optional.of(new ImmersiveVehicleAdapter(vehicle.get(), entity));
    }

    /**
     * The nearest valid vehicle closer than {@link #POSITION_MATCH_TOLERANCE} to the entity, if any.
     */
    private static Optional<EntityVehicleF_Physics> findByWorldEntity(WrapperWorld wrapper, Entity worldEntity) {
        // The tolerance is the starting best, so a candidate farther than 0.75 blocks never
        // matches. With vehicles 0.2 and 0.5 away, the one 0.2 away wins.
        EntityVehicleF_Physics best = null;
        double bestDeviation = POSITION_MATCH_TOLERANCE;

        for (EntityVehicleF_Physics candidate : wrapper.getEntitiesOfType(EntityVehicleF_Physics.class)) {
            if (!candidate.isValid) {
                continue;
            }
            final double deviation = candidate.position.distanceTo(new Point3D(worldEntity.m_20185_(), worldEntity.m_20186_(), worldEntity.m_20189_()));
            // The comparison is strict, so of two equally near vehicles the first one listed is
            // kept.
            if (deviation < bestDeviation) {
                bestDeviation = deviation;
                best = candidate;
            }
        }
        return Optional.ofNullable(best);
    }
}
