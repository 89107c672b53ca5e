package io.github.lanmenia.compat.immersivevehicles;

import io.github.lanmenia.LanmeNia;
import io.github.lanmenia.config.LanmeNiaConfig;
import io.github.lanmenia.driver.DriverManager;

import java.util.UUID;

import mcinterface1201.BuilderEntityLinkedSeat;
import mcinterface1201.WrapperWorld;

import minecrafttransportsimulator.entities.instances.APart;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;
import minecrafttransportsimulator.entities.instances.PartSeat;
import minecrafttransportsimulator.mcinterface.IWrapperEntity;
import minecrafttransportsimulator.mcinterface.IWrapperPlayer;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.level.ChunkPos;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Keeps the chunks of non-player riders of Immersive Vehicles seats loaded while they are simulated, and sets such a
 * rider down as soon as the vehicle or its seat is no longer in a simulated chunk.
 */
public final class ImmersiveVehicleChunkGuard {

    /**
     * How often, in ticks, the vehicles' seats are checked.
     */
    private static final int SCAN_INTERVAL_TICKS = 10;

    /**
     * How long a held chunk stays loaded after its last refresh - five seconds at 20 ticks per second.
     */
    private static final int HOLD_TICKS = 100;

    /**
     * The ticket held on a rider's chunk.
     */
    private static final TicketType<Long> RIDER_HOLD = TicketType.m_9465_("lanmenia_rider", Long::compare, HOLD_TICKS);

    /**
     * Set once a failed scan has been logged, so the failure is reported only once.
     */
    private static boolean faultReported;

    private ImmersiveVehicleChunkGuard() {
    }

    /**
     * Runs once per server tick, at the END phase only; a scan happens only every
     * SCAN_INTERVAL_TICKS ticks and only while the set-down option is enabled.
     */
    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        if (event.phase != TickEvent.Phase.END) {
            return;
        }
        final MinecraftServer server = event.getServer();
        // With a 10-tick interval and a 100-tick hold, one ticket is refreshed about ten times
        // before it can lapse, so a missed scan or two leaves the chunk loaded.
        if (server.m_129921_() % SCAN_INTERVAL_TICKS != 0 || !LanmeNiaConfig.SERVER.setDownBeforeChunkUnload.get()) {
            return;
        }
        // Anything thrown by the other mod's classes is caught here so the tick never fails; every
        // later failure goes unlogged.
        try {
            for (ServerLevel level : server.m_129785_()) {
                ImmersiveVehicleChunkGuard.scan(level);
            }
        } catch (Throwable t) {
            if (!faultReported) {
                faultReported = true;
                LanmeNia.LOGGER.error("Could not check companions riding Immersive Vehicles; this is reported once", t);
            }
        }
    }

    /**
     * Each vehicle's seats with a non-player rider are checked. Both the vehicle's chunk and the
     * seat's chunk must still be simulated, or the rider is set down.
     */
    private static void scan(ServerLevel level) {
        final WrapperWorld wrapper = WrapperWorld.getWrapperFor(level);
        if (wrapper == null) {
            return;
        }

        for (EntityVehicleF_Physics vehicle : wrapper.getEntitiesOfType(EntityVehicleF_Physics.class)) {
            // Both positions are taken from the vehicle's own coordinates, not from the Minecraft
            // entity, so they match what the other mod simulates.
            final BlockPos vehiclePos = BlockPos.m_274561_(vehicle.position.x, vehicle.position.y, vehicle.position.z);
            for (APart part : vehicle.allParts) {
                if (!(part instanceof PartSeat seat) || seat.rider == null || seat.rider instanceof IWrapperPlayer) {
                    // Only seats with a non-player rider are guarded.
                    continue;
                }
                final BlockPos seatPos = BlockPos.m_274561_(seat.position.x, seat.position.y, seat.position.z);
                if (level.m_143340_(vehiclePos) && level.m_143340_(seatPos)) {
                    // Still simulated: keep both chunks held.
                    hold(level, vehiclePos);
                    hold(level, seatPos);
                    continue;
                }
                // Reached when either chunk has stopped being simulated. Holding the chunks cannot
                // bring them back, so the rider is taken off instead.
                setDown(level, seat, seat.rider);
            }
        }
    }

    /**
     * Adds a RIDER_HOLD ticket at distance 0 keyed by the chunk's packed long. Adding it again for
     * the same chunk refreshes its HOLD_TICKS lifetime and does not stack.
     */
    private static void hold(ServerLevel level, BlockPos pos) {
        final ChunkPos chunk = new ChunkPos(pos);
        level.m_7726_().m_8387_(RIDER_HOLD, chunk, 0, chunk.m_45588_());
    }

    private static void setDown(ServerLevel level, PartSeat seat, IWrapperEntity rider) {
        final UUID riderId = rider.getID();
        LanmeNia.debug("Setting {} down from {}: the chunk it is in is no longer being simulated",
                riderId, seat.vehicleOn != null ? seat.vehicleOn.definition.systemName : "a vehicle");

        // The seat entity is looked up before the driving session is stopped; the rider is only removed if the seat still holds it.
        final BuilderEntityLinkedSeat seatEntity = seatEntityOf(level, riderId);
        // The session is stopped before the seat is touched, so the driver logic no longer acts on
        // a seat that is being emptied.
        DriverManager.get().stop(riderId, true);
        // The stop may already have dismounted the rider, or another rider may be seated now; only
        // the rider scanned here is removed.
        if (seat.rider == rider) {
            seat.removeRider();
        }
        // Uses the entity found before the stop; after the dismount the mob no longer has a
        // vehicle to look up.
        discardIfEmpty(seatEntity);
    }

    /**
     * The Immersive Vehicles seat entity the rider is mounted on, if any.
     */
    private static BuilderEntityLinkedSeat seatEntityOf(ServerLevel level, UUID riderId) {
        final Entity mob = level.m_8791_(riderId);
        return mob != null && mob.m_20202_() instanceof BuilderEntityLinkedSeat seatEntity ? seatEntity : null;
    }

    /**
     * Removes the seat entity once nobody rides it any more.
     */
    private static void discardIfEmpty(BuilderEntityLinkedSeat seatEntity) {
        // Does nothing when the rider was not on an Immersive Vehicles seat entity, or when others
        // still ride it.
        if (seatEntity != null && seatEntity.m_20197_().isEmpty()) {
            seatEntity.m_146870_();
        }
    }
}
