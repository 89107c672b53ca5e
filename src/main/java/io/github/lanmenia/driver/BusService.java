package io.github.lanmenia.driver;

import io.github.lanmenia.LanmeNia;
import io.github.lanmenia.api.NodeKind;
import io.github.lanmenia.api.Route;
import io.github.lanmenia.api.RouteNode;
import io.github.lanmenia.api.VehicleAdapter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Random;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * The passenger business of a scheduled service: who is riding, and what happens
 * at each bus stop.
 *
 * <p>When the bus arrives somewhere named, this drops off passengers bound for that
 * stop, then picks up any idle living mobs that have come to wait nearby. A
 * pickup-only stop (no named stop elsewhere) simply won't board anyone — there is
 * nowhere for them to go.
 */
public final class BusService {

    /** How far around a stop an idle mob is considered to be waiting for the bus. */
    private static final double WAITING_RADIUS = 6.0;
    /** At most this many waiters board per stop. */
    private static final int MAX_BOARDING_PER_STOP = 2;

    /** A rider and their destination stop. */
    private record Fare(LivingEntity who, String destination) {}

    /**
     * Ride order is boarding order; entries hold the entity itself, so a rider that dies stays
     * here until the next alight pass prunes it.
     */
    private final List<Fare> aboard = new ArrayList<>();
    /** Riders who got off at the stop being served; they are not taken straight back on. */
    private final List<LivingEntity> justOff = new ArrayList<>();
    private final Random choice = new Random();

    /** Riders currently aboard, for the status line. */
    public int count() { return aboard.size(); }

    /** Called as the vehicle pulls up to a named stop: alight, then board. */
    public void serve(VehicleAdapter vehicle, Route route, RouteNode stop, String stopName) {
        // Alighting first frees seats, so the boarding step below sees the room left by riders who
        // just got off.
        alightAt(vehicle, stopName);
        board(vehicle, route, stop, stopName);
    }

    /** End of line / manual stop: everyone gets off. */
    public void alightAll(VehicleAdapter vehicle) {
        // Dead riders are skipped rather than alighted, but the list is cleared either way, so
        // nobody stays tracked.
        for (Fare fare : aboard) {
            if (fare.who().m_6084_()) vehicle.alightPassenger(fare.who());
        }
        aboard.clear();
    }

    // -------------------------------------------------------------------------

    private void alightAt(VehicleAdapter vehicle, String stopName) {
        justOff.clear();
        Iterator<Fare> it = aboard.iterator();
        while (it.hasNext()) {
            Fare fare = it.next();
            // Dead riders are dropped without an alight call, keeping the list from holding stale
            // entities.
            if (!fare.who().m_6084_()) { it.remove(); continue; }
            // Destinations are matched case-insensitively, the same way otherStops compares names.
            if (fare.destination().equalsIgnoreCase(stopName)) {
                vehicle.alightPassenger(fare.who());
                justOff.add(fare.who());
                it.remove();
                LanmeNia.debug("{} got off at {}", fare.who().m_7755_().getString(), stopName);
            }
        }
    }

    private void board(VehicleAdapter vehicle, Route route, RouteNode stop, String stopName) {
        List<String> elsewhere = otherStops(route, stopName);
        // With no other named stop, a boarded mob could never reach its destination, so nobody
        // boards.
        if (elsewhere.isEmpty()) return; // there is nowhere for them to go

        // The per-stop cap applies even when more seats are free, e.g. 5 free seats still board at
        // most 2.
        int room = Math.min(vehicle.freeSeats(), MAX_BOARDING_PER_STOP);
        if (room <= 0) return;

        Level level = vehicle.vehicleEntity().m_9236_();
        Vec3 at = stop.position();
        // The search box spans 12 blocks across and 6 blocks tall, centred on the stop position.
        AABB area = new AABB(at, at).m_82377_(WAITING_RADIUS, 3.0, WAITING_RADIUS);

        DriverManager manager = DriverManager.get();
        for (LivingEntity entity : level.m_6443_(LivingEntity.class, area, BusService::couldBeWaiting)) {
            if (room <= 0) break;
            // Mobs that are drivers or vehicles of any session, or already riding this bus, are
            // not taken as waiters.
            if (manager.isSessionEntity(entity) || isAboard(entity) || justOff.contains(entity)) continue;

            // Each rider gets a random other stop; duplicates are fine since several riders may
            // share a destination.
            String destination = elsewhere.get(choice.nextInt(elsewhere.size()));
            // A refused boarding ends the whole pass, not just this mob, and no fare is recorded
            // for it.
            if (!vehicle.boardPassenger(entity)) return;
            aboard.add(new Fare(entity, destination));
            room--;
            LanmeNia.debug("{} boarded at {} for {}", entity.m_7755_().getString(), stopName, destination);
        }
    }

    /** A living idle mob — adult, not riding anything, and not a player. */
    private static boolean couldBeWaiting(LivingEntity entity) {
        return entity.m_6084_()
                && !entity.m_6162_()
                && !entity.m_20159_()
                && !(entity instanceof Player)
                // only mobs that walk about with a pathfinder
                && entity instanceof PathfinderMob;
    }

    /**
     * Identity comparison: the same entity object, not an equal one.
     */
    private boolean isAboard(LivingEntity entity) {
        for (Fare fare : aboard) if (fare.who() == entity) return true;
        return false;
    }

    /** Named stops on the route other than this one. */
    private static List<String> otherStops(Route route, String exclude) {
        // Names are kept in route order; the first spelling wins when labels differ only in case.
        List<String> names = new ArrayList<>();
        for (RouteNode node : route.nodes()) {
            if (node.kind() != NodeKind.BUS_STOP) continue;
            String name = node.labelOrEmpty();
            if (!name.isEmpty() && !name.equalsIgnoreCase(exclude) && !names.contains(name)) {
                names.add(name);
            }
        }
        return names;
    }
}
