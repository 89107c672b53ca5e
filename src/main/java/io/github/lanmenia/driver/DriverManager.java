/*
 * Keeps the single registry of driver sessions, keyed by driver UUID, and answers traffic
 * questions that need to see more than one session at once. start() checks the route, driver,
 * vehicle, dimension, session cap, adapters and ownership, then registers and begins a
 * DriverController; stop() and stopAll() remove sessions before stopping them. laneClear,
 * isJunctionClear, leaderAhead and priorityApproaching measure other sessions against our heading:
 * "along" is the dot product with the forward vector, "across" the absolute cross product. tick()
 * advances every controller, then removes those that report they are finished, logging errors and
 * messaging the owner.
 */
package io.github.lanmenia.driver;

import io.github.lanmenia.LanmeNia;
import io.github.lanmenia.api.DriverAdapter;
import io.github.lanmenia.api.LanmeNiaApi;
import io.github.lanmenia.api.Route;
import io.github.lanmenia.api.VehicleAdapter;
import io.github.lanmenia.config.LanmeNiaConfig;
import io.github.lanmenia.navigation.Geometry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.network.chat.Component;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Owns every active {@link DriverController} and coordinates cross-vehicle and
 * driver-to-driver logic (leader detection, junction clearance, lane clearance,
 * emergency priority).
 */
public final class DriverManager {
    /**
     * Eager singleton; BusService and other callers reach the sessions through get().
     */
    private static final DriverManager INSTANCE = new DriverManager();

    /**
     * Insertion-ordered, so tick() and every query walk sessions in start order; leaderAhead
     * compares with a strict "<", so of two leaders at equal distance the earlier-started one
     * wins.
     */
    private final Map<UUID, DriverController> sessions = new LinkedHashMap<>();

    /**
     * Height tolerance shared by laneClear, isJunctionClear and leaderAhead, so vehicles on
     * another level are ignored.
     */
    private static final double LEADER_MAX_VERTICAL = 3.0;
    private static final double JUNCTION_RADIUS = 8.0;
    /**
     * Used both for the peer-session test and to widen the entity scan box, so the two checks use
     * the same corridor width.
     */
    private static final double LANE_CLEAR_HALF_WIDTH = 1.8;
    private static final double LANE_CLEAR_BEHIND = 6.0;

    private DriverManager() {}

    public static DriverManager get() {
        return INSTANCE;
    }

    /** Outcome of {@link #start(UUID, LivingEntity, Entity, Route, float)}. */
    public record StartResult(boolean success, Component message) {
        /**
         * The message is a translatable component, so args are filled in by the receiver's
         * language file.
         */
        public static StartResult failure(String translationKey, Object... args) {
            return new StartResult(false, Component.m_237110_(translationKey, args));
        }
    }

    /** Validates and begins driving. {@code ownerId} may be {@code null}. */
    public StartResult start(UUID ownerId, LivingEntity entity, Entity vehicleEntity,
                             Route route, float speedCap) {
        // Checks run cheapest first, and the first failure wins; nothing has been registered or
        // stopped when any of these return.
        if (route == null || !route.isDriveable()) {
            return StartResult.failure("lanmenia.error.route_too_short");
        }
        if (entity == null || !entity.m_6084_()) {
            return StartResult.failure("lanmenia.error.no_driver");
        }
        if (vehicleEntity == null || !vehicleEntity.m_6084_()) {
            return StartResult.failure("lanmenia.error.no_vehicle");
        }
        if (!entity.m_9236_().m_46472_().equals(route.dimension())) {
            return StartResult.failure("lanmenia.error.wrong_dimension", route.dimensionId().toString());
        }
        // A driver that already has a session is exempt: its old session is stopped below before
        // the new one is added, so the count does not grow. With a cap of 4 and 4 sessions,
        // restarting one of them still passes.
        if (sessions.size() >= LanmeNiaConfig.SERVER.maxActiveDrivers.get()
                && !sessions.containsKey(entity.m_20148_())) {
            return StartResult.failure("lanmenia.error.too_many_drivers");
        }

        var driverOpt = LanmeNiaApi.findDriverAdapter(entity);
        if (driverOpt.isEmpty()) {
            return StartResult.failure("lanmenia.error.not_a_driver", entity.m_5446_());
        }
        Optional<VehicleAdapter> vehicleOpt = LanmeNiaApi.findVehicleAdapter(vehicleEntity);
        if (vehicleOpt.isEmpty()) {
            return StartResult.failure("lanmenia.error.not_a_vehicle", vehicleEntity.m_5446_());
        }
        DriverAdapter adapter = driverOpt.get();
        VehicleAdapter vehicle = vehicleOpt.get();

        // Ownership is enforced only when the config flag is on and ownerId is non-null; a null
        // owner skips this check.
        if (LanmeNiaConfig.SERVER.requireOwnership.get() && ownerId != null && !adapter.isControllableBy(ownerId)) {
            return StartResult.failure("lanmenia.error.not_owner", adapter.displayName());
        }

        // One session per mob: any earlier session of this driver is ended first.
        stop(entity.m_20148_(), false);

        // Only check availability when it isn't already driving this vehicle.
        if (!vehicle.isDriving(entity)) {
            // Skipped when the vehicle reports this mob as already driving it, so a re-issued
            // start is not refused by the mob's own current state.
            var unavailable = adapter.unavailableReason();
            if (unavailable.isPresent()) {
                return new StartResult(false, unavailable.get());
            }
        }

        // The controller is put in the map before begin(), so queries made during begin() already
        // see it.
        DriverController controller = new DriverController(ownerId, adapter, vehicle, route, speedCap);
        sessions.put(entity.m_20148_(), controller);
        controller.begin();
        // A controller that fails in begin() is unregistered without stopSession() and its own
        // error reason becomes the result.
        if (controller.state() == DriverState.ERROR) {
            sessions.remove(entity.m_20148_());
            return new StartResult(false, controller.errorReason());
        }
        LanmeNia.LOGGER.info("Driver assigned: {} ({}) -> vehicle {} ({}) on route {}",
                adapter.displayName().getString(), adapter.adapterId(),
                vehicle.displayName().getString(), vehicle.adapterId(), route.name());
        return new StartResult(true, Component.m_237110_("lanmenia.message.started",
                adapter.displayName(), route.name()));
    }

    /** Stops a session. */
    public boolean stop(UUID driverId, boolean dismount) {
        // Removing first means a second stop() for the same id returns false and stopSession()
        // runs only once per session.
        DriverController controller = sessions.remove(driverId);
        if (controller == null) return false;
        controller.stopSession(dismount);
        return true;
    }

    public void stopAll(boolean dismount) {
        // The map is emptied before any stopSession() runs, and the copy lets the loop go on
        // without touching the map.
        List<DriverController> all = new ArrayList<>(sessions.values());
        sessions.clear();
        for (DriverController c : all) c.stopSession(dismount);
    }

    public Optional<DriverController> session(UUID driverId) {
        return Optional.ofNullable(sessions.get(driverId));
    }

    // ---- inter-driver queries ---------------------------------------------

    /**
     * The nearest vehicle ahead within the lane half-width, with its speed
     * projected onto our travel axis.
     */
    public record Leader(double distance, double speed, DriverController who) {}

    /**
     * Whether a corridor shifted {@code sideShift} to the left, reaching from a
     * little behind our vehicle to {@code ahead} blocks in front, is free of other
     * session vehicles and of other living or ridden entities — used before a lane change.
     */
    public boolean laneClear(DriverController self, double sideShift, double ahead) {
        // The corridor is built from our heading alone, not the route, so it points where the
        // vehicle is facing now.
        Vec3 forward = Geometry.forward(self.vehicle().yawDegrees());
        // A horizontal perpendicular (z, 0, -x): for forward (0, 0, 1) it gives (1, 0, 0); origin
        // moves sideShift blocks along it.
        Vec3 left = new Vec3(forward.f_82481_, 0, -forward.f_82479_);
        Vec3 origin = self.vehicle().position().m_82549_(left.m_82490_(sideShift));
        for (DriverController other : sessions.values()) {
            if (other == self || !other.vehicle().isValid()) continue;
            Vec3 peer = other.vehicle().position();
            // Require rough altitude alignment, or vehicles above or below the
            // corridor would count as blocking it.
            if (Math.abs(peer.f_82480_ - origin.f_82480_) > LEADER_MAX_VERTICAL) continue;
            Vec3 rel = peer.m_82546_(origin);
            // Example: forward (1, 0, 0) and rel (3, 0, 1) give along 3 and across |3·0 − 1·1| =
            // 1, which is inside the 1.8 half-width, so that peer blocks if ahead > 3.
            double along = rel.f_82479_ * forward.f_82479_ + rel.f_82481_ * forward.f_82481_;
            double across = Math.abs(rel.f_82479_ * forward.f_82481_ - rel.f_82481_ * forward.f_82479_);
            // Open interval from 6 blocks behind to "ahead" blocks in front; a peer exactly on a
            // bound does not block.
            if (along > -LANE_CLEAR_BEHIND && along < ahead && across < LANE_CLEAR_HALF_WIDTH) {
                return false;
            }
        }
        // Other living or ridden entities in the corridor that aren't part of a session.
        AABB corridor = new AABB(origin.m_82546_(forward.m_82490_(LANE_CLEAR_BEHIND)),
                origin.m_82549_(forward.m_82490_(ahead))).m_82377_(LANE_CLEAR_HALF_WIDTH, 1.5, LANE_CLEAR_HALF_WIDTH);
        // Our own vehicle is excluded from the scan, and session entities are filtered out because
        // peers were already tested above with the height check.
        Entity own = self.vehicle().vehicleEntity();
        return own.m_9236_().m_6249_(own, corridor,
                e -> (e instanceof LivingEntity || e.m_20160_()) && !isSessionEntity(e)).isEmpty();
    }

    /**
     * Whether the route junction is clear for us to enter: no other session near
     * it and not behind us that has priority over us, is still moving, or has been
     * waiting longer at a stop sign (ties broken by id).
     */
    public boolean isJunctionClear(DriverController self, Vec3 junction) {
        Vec3 myPos = self.vehicle().position();
        Vec3 myFwd = Geometry.forward(self.vehicle().yawDegrees());
        for (DriverController other : sessions.values()) {
            if (other == self || !other.vehicle().isValid()) continue;
            Vec3 theirPos = other.vehicle().position();
            // Only sessions within 8 horizontal blocks of the junction and 3 vertical blocks can
            // hold it.
            if (Geometry.horizontalDistance(theirPos, junction) > JUNCTION_RADIUS) continue;
            if (Math.abs(theirPos.f_82480_ - junction.f_82480_) > LEADER_MAX_VERTICAL) continue;
            // vehicles behind us don't hold the junction
            Vec3 rel = theirPos.m_82546_(myPos);
            double along = rel.f_82479_ * myFwd.f_82479_ + rel.f_82481_ * myFwd.f_82481_;
            // The 1-block margin keeps a vehicle level with us, or just behind, counted as holding
            // the junction.
            boolean behind = along < -1.0;
            if (behind) continue;
            // A priority session blocks us unless we are priority too; two priority sessions fall
            // through to the checks below.
            if (other.isPriority() && !self.isPriority()) return false;
            // Any peer near the junction moving faster than 0.02 blocks us, in either direction.
            if (Math.abs(other.measuredSpeed()) > 0.02) return false; // still moving
            // Only a peer with a non-negative wait start takes part; if our own start is lower
            // than theirs, their wait does not block us.
            if (other.isWaitingAtStopSign() && other.stopSignWaitStart() >= 0) {
                long theirWait = other.stopSignWaitStart();
                long myWait = self.stopSignWaitStart();
                // Earlier start means a longer wait; equal starts go to the driver with the lower
                // id, so exactly one of two tied drivers yields.
                if (theirWait < myWait || (theirWait == myWait
                        && other.driver().id().compareTo(self.driver().id()) < 0)) {
                    return false; // they were waiting longer
                }
            }
        }
        return true;
    }

    /**
     * Returns the nearest session strictly ahead (along > 0, at most maxAhead) within halfWidth
     * across and the height tolerance, or empty.
     */
    public Optional<Leader> leaderAhead(DriverController self, double maxAhead, double halfWidth) {
        Vec3 myPos = self.vehicle().position();
        Vec3 myFwd = Geometry.forward(self.vehicle().yawDegrees());
        Leader best = null;
        for (DriverController other : sessions.values()) {
            if (other == self || !other.vehicle().isValid()) continue;
            Vec3 rel = other.vehicle().position().m_82546_(myPos);
            if (Math.abs(rel.f_82480_) > LEADER_MAX_VERTICAL) continue;
            double along = rel.f_82479_ * myFwd.f_82479_ + rel.f_82481_ * myFwd.f_82481_;
            if (along <= 0 || along > maxAhead) continue;
            double across = Math.abs(rel.f_82479_ * myFwd.f_82481_ - rel.f_82481_ * myFwd.f_82479_);
            if (across > halfWidth) continue;
            if (best == null || along < best.distance) {
                Vec3 tf = Geometry.forward(other.vehicle().yawDegrees());
                // speed projected onto our axis: opposing-direction traffic counts as negative
                double closing = other.measuredSpeed() * (tf.f_82479_ * myFwd.f_82479_ + tf.f_82481_ * myFwd.f_82481_);
                best = new Leader(along, closing, other);
            }
        }
        return Optional.ofNullable(best);
    }

    /**
     * The nearest priority session that we should make way for, as decided by
     * {@link PriorityTraffic#shouldMakeWay}.
     */
    public Optional<DriverController> priorityApproaching(DriverController self) {
        // Priority sessions never make way for one another.
        if (self.isPriority()) return Optional.empty();
        DriverController nearest = null;
        double nearestDist = Double.MAX_VALUE;
        Vec3 myPos = self.vehicle().position();
        float myYaw = self.vehicle().yawDegrees();
        for (DriverController other : sessions.values()) {
            if (other == self || !other.isPriority() || !other.vehicle().isValid()) continue;
            if (!PriorityTraffic.shouldMakeWay(myPos, myYaw, other.vehicle().position(),
                    other.vehicle().yawDegrees())) continue;
            // Among all priority sessions that shouldMakeWay accepts, the horizontally closest is
            // returned.
            double dist = Geometry.horizontalDistance(myPos, other.vehicle().position());
            if (dist < nearestDist) {
                nearestDist = dist;
                nearest = other;
            }
        }
        return Optional.ofNullable(nearest);
    }

    /** Whether {@code entity} is a mob/vehicle currently under a driver session. */
    public boolean isSessionEntity(Entity entity) {
        for (DriverController c : sessions.values()) {
            // Matches the driver mob, its vehicle entity, what the driver's m_20202_() returns, or
            // any entity for which m_20367_ holds with the driver.
            if (entity == c.driver().entity()
                    || entity == c.vehicle().vehicleEntity()
                    || entity == c.driver().entity().m_20202_()
                    || entity.m_20367_(c.driver().entity())) {
                return true;
            }
        }
        return false;
    }

    public Collection<DriverController> sessions() {
        // Read-only but live: it reflects later starts and stops.
        return Collections.unmodifiableCollection(sessions.values());
    }

    public int activeCount() {
        return sessions.size();
    }

    // ---- per-tick ----------------------------------------------------------

    public void tick(MinecraftServer server) {
        // Nothing to do, and no list is allocated, while no session is active.
        if (sessions.isEmpty()) return;
        List<UUID> finished = null;
        for (Map.Entry<UUID, DriverController> e : sessions.entrySet()) {
            // Finished ids are only collected here; removing during entrySet iteration would throw
            // ConcurrentModificationException.
            if (!e.getValue().tick()) {
                if (finished == null) finished = new ArrayList<>(2);
                finished.add(e.getKey());
            }
        }
        if (finished != null) {
            for (UUID id : finished) {
                DriverController c = sessions.remove(id);
                // Skips an id that is no longer in the map.
                if (c == null) continue;
                if (c.state() == DriverState.ERROR) {
                    LanmeNia.LOGGER.warn("Driver session ended in error: {}", c.errorReason().getString());
                }
                // Only sessions that give a hand-over reason send a message; an error is also
                // logged above.
                c.handOverReason().ifPresent(reason -> notifyOwner(server, c, reason));
            }
        }
    }

    private void notifyOwner(MinecraftServer server, DriverController controller, Component reason) {
        // Sessions started without an owner are never messaged.
        if (controller.ownerId() == null) return; // nobody to tell
        ServerPlayer owner = server.m_6846_().m_11259_(controller.ownerId());
        // An owner who is not online resolves to null and gets no message; the reason is not kept.
        if (owner != null) {
            owner.m_213846_(reason);
        }
    }
}
