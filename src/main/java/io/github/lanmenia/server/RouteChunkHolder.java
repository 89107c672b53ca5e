package io.github.lanmenia.server;

import io.github.lanmenia.api.VehicleAdapter;
import io.github.lanmenia.config.LanmeNiaConfig;
import io.github.lanmenia.driver.DriverController;
import io.github.lanmenia.driver.DriverManager;
import io.github.lanmenia.driver.DriverState;
import io.github.lanmenia.navigation.Geometry;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.TicketType;
import net.minecraft.util.Mth;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.phys.Vec3;

/**
 * Keeps the chunks a working route will need from being discarded.
 *
 * <p>Two short-lived ticket types are used:
 * <ul>
 *   <li>{@link #SIMULATE} — placed on the vehicle's own chunk, at a distance derived from
 *       {@code routeChunkRadius}, so the vehicle's surroundings keep running.
 *   <li>{@link #LOAD} — plain load tickets on a point ahead of the vehicle and on the next
 *       waypoint.
 * </ul>
 *
 * <p>Tickets are re-filed every {@link #SCAN_INTERVAL_TICKS} and expire after {@link #HOLD_TICKS},
 * so they lapse on their own once a vehicle stops driving. At most {@code maxHeldDrivers} drivers
 * get tickets per scan.
 */
public final class RouteChunkHolder {

    /** How often the holds are re-filed, in server ticks. */
    private static final int SCAN_INTERVAL_TICKS = 10;
    /** Lifetime of every ticket this holder files, in ticks. */
    private static final int HOLD_TICKS = 60;
    /** How many ticks of travel ahead of the vehicle the {@link #LOAD} ticket is placed. */
    private static final double LOOKAHEAD_TICKS = 40.0;
    /**
     * Lookahead is kept between 24 and 80 blocks, so a stopped vehicle still holds chunks 24
     * blocks ahead.
     */
    private static final double MIN_LOOKAHEAD_BLOCKS = 24.0;
    private static final double MAX_LOOKAHEAD_BLOCKS = 80.0;

    /**
     * Both ticket types expire 60 ticks after filing; refiling every 10 keeps them alive while a
     * vehicle drives.
     */
    private static final TicketType<Long> SIMULATE = TicketType.m_9465_(
            "lanmenia_route_simulate", Long::compare, HOLD_TICKS);

    private static final TicketType<Long> LOAD = TicketType.m_9465_(
            "lanmenia_route_load", Long::compare, HOLD_TICKS);

    private RouteChunkHolder() {}

    public static void tick(MinecraftServer server) {
        var config = LanmeNiaConfig.SERVER;
        // Expiry removes the old tickets, so simply declining to refile is how this is turned off.
        if (server.m_129921_() % SCAN_INTERVAL_TICKS != 0
                || !config.keepRouteChunksLoaded.get()) return;

        int limit = config.maxHeldDrivers.get();
        int radius = config.routeChunkRadius.get();
        int held = 0;

        for (DriverController controller : DriverManager.get().sessions()) {
            if (!isOnTheRoad(controller.state())) continue;
            // Sessions past maxHeldDrivers get no tickets this scan; only sessions on the road
            // count toward it.
            if (held >= limit) return;
            VehicleAdapter vehicle = controller.vehicle();
            if (!vehicle.isValid() || !(vehicle.vehicleEntity().m_9236_() instanceof ServerLevel level)) {
                continue;
            }
            held++;

            // The vehicle's own neighbourhood moves with it, so it is ticketed fresh every scan.
            Vec3 here = vehicle.position();
            simulate(level, here, radius);

            // Forward vector scaled by the lookahead distance gives the point ahead of the vehicle
            // that is loaded.
            Vec3 ahead = here.m_82549_(Geometry.forward(vehicle.yawDegrees())
                    .m_82490_(lookaheadBlocks(controller.measuredSpeed())));
            load(level, ahead);
            controller.nextWaypoint().ifPresent(waypoint -> load(level, waypoint));
        }
    }

    /** Whether a driver in this state is on the road with its vehicle and needs chunks held. */
    static boolean isOnTheRoad(DriverState state) {
        // A driver still walking to its vehicle is active but not yet on the road, so no chunks
        // are held for it.
        return state.isActive() && state != DriverState.APPROACHING_VEHICLE;
    }

    /** Distance covered in {@link #LOOKAHEAD_TICKS} at the given speed, clamped. */
    static double lookaheadBlocks(double speed) {
        // A speed of 1 block per tick gives 40 blocks; 0.3 gives 12, raised to 24; 3 gives 120,
        // cut to 80. Reversing counts like forward.
        return Mth.m_14008_(Math.abs(speed) * LOOKAHEAD_TICKS, MIN_LOOKAHEAD_BLOCKS, MAX_LOOKAHEAD_BLOCKS);
    }

    /** Ticket distance of the {@link #SIMULATE} ticket for the configured chunk radius. */
    static int simulateDistance(int configured) {
        // A configured radius of 3 gives ticket distance 5.
        return configured + 2;
    }

    private static void simulate(ServerLevel level, Vec3 at, int radius) {
        ChunkPos centre = new ChunkPos(BlockPos.m_274446_(at));
        level.m_7726_().m_8387_(SIMULATE, centre, simulateDistance(radius), centre.m_45588_());
    }

    private static void load(ServerLevel level, Vec3 at) {
        ChunkPos centre = new ChunkPos(BlockPos.m_274446_(at));
        // Ticket distance 1 keeps the chunk loaded without it being ticked.
        level.m_7726_().m_8387_(LOAD, centre, 1, centre.m_45588_());
    }
}
