package io.github.lanmenia.server;

import io.github.lanmenia.LanmeNia;
import io.github.lanmenia.api.LanmeNiaApi;
import io.github.lanmenia.api.NodeKind;
import io.github.lanmenia.api.Route;
import io.github.lanmenia.api.RouteMode;
import io.github.lanmenia.api.RouteNode;
import io.github.lanmenia.api.VehicleAdapter;
import io.github.lanmenia.config.LanmeNiaConfig;
import io.github.lanmenia.driver.DriverController;
import io.github.lanmenia.driver.DriverManager;
import io.github.lanmenia.route.RouteStore;

import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Ownerless drivers for wander routes: periodically, a mob of a configured type standing near a
 * bus stop or depot is put behind the wheel of a vehicle parked there and started on the route.
 *
 * <p>Sessions started here have no owning player; the number of such sessions is capped by the
 * {@code ambientMaxDrivers} setting.
 */
public final class AmbientTraffic {

    private AmbientTraffic() {}

    /** Period between recruitment passes, in server ticks. */
    private static final int INTERVAL_TICKS = 200;
    /** How far from the stop a parked vehicle is looked for. */
    private static final double DEPOT_RADIUS = 8;
    /** How far from the stop we will go looking for somebody to put behind a wheel. */
    private static final double RECRUIT_RADIUS = 16;
    /** A player must be within this distance of the stop for it to be used. */
    private static final double ACTIVE_RADIUS = 96;
    /**
     * Speed cap passed to every session started here, which has no owner to choose one.
     */
    private static final float AMBIENT_SPEED_CAP = 0.8f;

    /**
     * The configured list is comma separated and compared after trimming and ignoring case, so "
     * Minecraft:Villager " matches minecraft:villager.
     */
    public static boolean isAmbientDriverType(EntityType<?> type) {
        // Before the spec is loaded we know nothing, so the answer is no.
        if (!LanmeNiaConfig.SPEC.isLoaded() || !LanmeNiaConfig.SERVER.ambientTraffic.get()) return false;
        String id = BuiltInRegistries.f_256780_.m_7981_(type).toString();
        for (String entry : LanmeNiaConfig.SERVER.ambientDriverTypes.get().split(",")) {
            if (entry.trim().equalsIgnoreCase(id)) return true;
        }
        return false;
    }

    public static void tick(MinecraftServer server) {
        // Runs once every 200 ticks, only on ticks whose count is a multiple of the interval.
        if (server.m_129921_() % INTERVAL_TICKS != 0 || !LanmeNiaConfig.SERVER.ambientTraffic.get()) return;
        var manager = DriverManager.get();
        int ambient = 0;
        // A session with no owner is one this class started, so counting them gives the ambient
        // total.
        for (DriverController session : manager.sessions()) if (session.ownerId() == null) ambient++;
        int cap = LanmeNiaConfig.SERVER.ambientMaxDrivers.get();
        if (ambient >= cap) return;

        for (Route route : RouteStore.get(server).all()) {
            if (route.mode() != RouteMode.WANDER || !route.isDriveable()) continue;
            ServerLevel level = server.m_129880_(route.dimension());
            // Levels with no players are skipped, as are routes outside their service hours at the
            // level's day time.
            if (level == null || level.m_6907_().isEmpty() || !route.inService(level.m_46468_())) continue;
            for (RouteNode node : route.nodes()) {
                if (node.kind() != NodeKind.BUS_STOP && node.kind() != NodeKind.DEPOT) continue;
                Vec3 stop = node.position();
                // Only stops that are loaded and have a player nearby.
                if (!level.m_46749_(BlockPos.m_274446_(stop))) continue;
                // A stop is used only when some player is within ACTIVE_RADIUS of it.
                if (!level.m_45914_(stop.f_82479_, stop.f_82480_, stop.f_82481_, ACTIVE_RADIUS)) continue;
                Entity vehicle = findParkedVehicle(level, stop);
                if (vehicle == null) continue;
                LivingEntity driver = findRecruit(level, stop);
                if (driver == null) continue;

                var start = manager.start(null, driver, vehicle, route, AMBIENT_SPEED_CAP);
                if (start.success()) {
                    LanmeNia.LOGGER.info("Ambient traffic: {} took a vehicle at a stop on {}",
                            driver.m_5446_().getString(), route.name());
                    // Recounting after each start keeps the total at or below the cap even within
                    // one pass.
                    if (++ambient >= cap) return;
                } else {
                    // Ordinary failures are only logged at debug level.
                    LanmeNia.debug("Ambient traffic could not start at {}: {}",
                            route.name(), start.message().getString());
                }
            }
        }
    }

    private static Entity findParkedVehicle(ServerLevel level, Vec3 stop) {
        // The box reaches DEPOT_RADIUS blocks sideways but only 3 up and down from the stop.
        AABB box = new AABB(stop, stop).m_82377_(DEPOT_RADIUS, 3, DEPOT_RADIUS);
        var manager = DriverManager.get();
        for (Entity entity : level.m_6249_(null, box, e -> true)) {
            Optional<VehicleAdapter> adapter = LanmeNiaApi.findVehicleAdapter(entity);
            if (adapter.isEmpty() || manager.isSessionEntity(entity)) continue;
            VehicleAdapter vehicle = adapter.get();
            // A vehicle with a player aboard or any passenger is left alone.
            if (vehicle.hasPlayerAboard() || !entity.m_20197_().isEmpty()) continue;
            // Vehicles reporting any readiness problem are passed over rather than started.
            if (vehicle.readinessProblem().isPresent()) continue;
            return entity;
        }
        return null;
    }

    private static LivingEntity findRecruit(ServerLevel level, Vec3 stop) {
        AABB box = new AABB(stop, stop).m_82377_(RECRUIT_RADIUS, 4, RECRUIT_RADIUS);
        var manager = DriverManager.get();
        LivingEntity best = null;
        double bestDistance = Double.MAX_VALUE;
        // Only living, adult, unmounted mobs of a configured type that are not already in a
        // session qualify.
        for (LivingEntity candidate : level.m_6443_(LivingEntity.class, box,
                e -> e.m_6084_() && !e.m_6162_() && !e.m_20159_()
                        && isAmbientDriverType(e.m_6095_()) && !manager.isSessionEntity(e))) {
            if (LanmeNiaApi.findDriverAdapter(candidate).isEmpty()) continue;
            double distance = candidate.m_20238_(stop);
            // Squared distance is enough for picking the nearest candidate.
            if (distance < bestDistance) { bestDistance = distance; best = candidate; }
        }
        return best;
    }
}
