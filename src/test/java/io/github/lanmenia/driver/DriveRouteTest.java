/*
 * Runs whole drive sessions started through Drive and watches them through DriverController's
 * state, progress text and vehicle position while the server ticks. A route laid with the planner
 * is driven from the approach to parking at its last node. Five route modes run side by side, each
 * in its own strip of x. Invalid starts are refused with their chat reason and leave no session.
 */
package io.github.lanmenia.driver;

import static org.junit.jupiter.api.Assertions.*;

import de.maxhenkel.car.entity.car.base.EntityCarFuelBase;

import io.github.lanmenia.TestWorld;
import io.github.lanmenia.api.Route;
import io.github.lanmenia.api.RouteMode;
import io.github.lanmenia.config.LanmeNiaConfig;
import io.github.lanmenia.network.ModNetwork;
import io.github.lanmenia.network.PlannerActionPayload;
import io.github.lanmenia.network.PlannerActionPayload.Action;
import io.github.lanmenia.route.RouteStore;

import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DriveRouteTest {
    /** Planned with the planner, the driver walks over, boards, starts, steers round a corner and parks at the end. */
    @Test
    void drivesAPlannedRouteAndParks(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        // Each pair is {x, z}; the nodes lie above those blocks, and the later checks use the
        // block centres, such as (0.5, 30.5) for the corner.
        Drive.plannerRoute(w, "main", new int[][] {{0, 0}, {0, 15}, {0, 30}, {15, 30}, {30, 30}});
        PathfinderMob zombie = w.zombie(6, 64, -8);
        EntityCarFuelBase car = w.car(0.5, 64, -4, 1000);
        Drive.start(w, zombie, car, "main");
        // The message names the zombie by its translation key.
        assertEquals("entity.minecraft.zombie is driving route main.", w.lastChat());
        DriverController c = Drive.session(zombie);

        // After 10 ticks the zombie must still be approaching, and must be more than 2 blocks
        // closer to the car than its spawn point was.
        w.tick(10);
        assertEquals(DriverState.APPROACHING_VEHICLE, c.state());
        assertTrue(zombie.m_20182_().m_82554_(car.m_20182_()) < new Vec3(6, 64, -8).m_82554_(car.m_20182_()) - 2);
        assertTrue(Drive.until(w, 100, () -> c.state() == DriverState.DRIVING));
        assertSame(car, zombie.m_20202_());

        // atCorner starts at 1, above any expected speed, and is only lowered while the car is
        // within 3 blocks of the corner node.
        double top = 0, atCorner = 1;
        for (int i = 0; i < 600 && c.state() != DriverState.ARRIVED; i++) {
            w.tick(1);
            top = Math.max(top, car.getSpeed());
            if (car.m_20182_().m_82554_(new Vec3(0.5, 64, 30.5)) < 3) atCorner = Math.min(atCorner, car.getSpeed());
        }
        assertEquals(DriverState.ARRIVED, c.state());
        assertNull(Drive.session(zombie));
        assertTrue(car.m_20182_().m_82554_(new Vec3(30.5, 64, 30.5)) < 2.5, "parked at the last node: " + car.m_20182_());
        // A yaw of -90 with a tolerance of 10 degrees means facing +X along the last leg.
        assertEquals(-90, car.m_146908_(), 10, "turned toward +X");
        // Capped by the planner speed (0.85 here) and the driver's personality (at most 1.06).
        assertTrue(top > 0.35 && top <= 0.5 * 0.85 * 1.06 + 0.01, "cruised at the capped speed: " + top);
        assertTrue(atCorner < 0.25, "slowed for the corner: " + atCorner);
        // Arrival leaves the car at exactly zero speed.
        assertEquals(0, car.getSpeed());
    }

    /** Each route mode takes the path RouteNavigator gives it; five sessions drive side by side. */
    @Test
    void routeModes(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        // The lanes start at x -130, -50, -10, 50 and 110, so the 20-block circuits and the
        // straight lines do not overlap.
        circuit(w, "loop", -130, RouteMode.ONE_WAY);
        circuit(w, "once", 110, RouteMode.LOOP_ONCE);
        circuit(w, "wander", -10, RouteMode.WANDER);
        line(w, "bounce", -50, RouteMode.BACK_AND_FORTH);
        line(w, "outback", 50, RouteMode.OUT_AND_BACK);
        // SET_LOOP true is sent only around the "loop" start and then reset, so only that session
        // runs as LOOP although its route was saved as ONE_WAY.
        ModNetwork.sendToServer(new PlannerActionPayload(Action.SET_LOOP, "", 1, true));
        DriverController loop = go(w, "loop", -130);
        ModNetwork.sendToServer(new PlannerActionPayload(Action.SET_LOOP, "", 1, false));
        DriverController once = go(w, "once", 110);
        DriverController wander = go(w, "wander", -10);
        DriverController bounce = go(w, "bounce", -50);
        DriverController outback = go(w, "outback", 50);
        assertEquals(RouteMode.LOOP, loop.route().mode(), "the planner's loop switch");

        boolean bounceTurned = false, wanderWrapped = false, onceAway = false, outbackAway = false;
        for (int i = 0; i < 700; i++) {
            w.tick(1);
            // The progress text passes through these values, so they are latched; "2/3 lap 2"
            // means the second lap has reached the middle node of a three-node line.
            bounceTurned |= bounce.progress().equals("2/3 lap 2");
            wanderWrapped |= wander.progress().equals("2/5 lap 2");
            // Getting more than 15 blocks from the start shows the car really left, so the later
            // check that it is back within 3 blocks means it finished the lap.
            onceAway |= once.vehicle().position().m_82554_(new Vec3(110.5, 64, 0.5)) > 15;
            outbackAway |= outback.progress().equals("2/3 lap 2");
        }
        // The pattern accepts laps 2 to 9 only.
        assertTrue(loop.progress().matches(".* lap [2-9]"), "a loop goes round and round: " + loop.progress());
        assertTrue(loop.state().isActive());
        assertTrue(wanderWrapped, "a wandering car wraps round a closed circuit");
        assertTrue(wander.state().isActive());
        assertTrue(bounceTurned && bounce.progress().matches(".* lap [3-9]"), "back and forth: " + bounce.progress());
        assertTrue(bounce.state().isActive());
        assertTrue(onceAway);
        assertEquals(DriverState.ARRIVED, once.state(), "one lap, then finish at the first node");
        assertTrue(once.vehicle().position().m_82554_(new Vec3(110.5, 64, 0.5)) < 3);
        assertTrue(outbackAway);
        assertEquals(DriverState.ARRIVED, outback.state(), "out, back, finish");
        assertTrue(outback.vehicle().position().m_82554_(new Vec3(50.5, 64, 0.5)) < 3);
    }

    /** A closed circuit: a 20-block square whose last node lies 5 blocks from its first. */
    private static void circuit(TestWorld w, String name, double x, RouteMode mode) {
        // The corners are at (x, 0), (x, 20), (x + 20, 20) and (x + 20, 0), and the last node at x
        // + 5 closes the square 5 blocks short of the first.
        Drive.route(w, name, mode, Drive.node(x + 0.5, 0.5), Drive.node(x + 0.5, 20.5), Drive.node(x + 20.5, 20.5),
                Drive.node(x + 20.5, 0.5), Drive.node(x + 5.5, 0.5));
    }

    private static void line(TestWorld w, String name, double x, RouteMode mode) {
        // Three nodes 15 blocks apart along z.
        Drive.route(w, name, mode, Drive.node(x + 0.5, 0.5), Drive.node(x + 0.5, 15.5), Drive.node(x + 0.5, 30.5));
    }

    private static DriverController go(TestWorld w, String route, double x) {
        // Each driver spawns 2.5 blocks east of its car and 2 blocks further back, and the car
        // carries 4000 fuel.
        PathfinderMob zombie = w.zombie(x + 3, 64, -6);
        Drive.start(w, zombie, w.car(x + 0.5, 64, -4, 4000), route);
        return Drive.session(zombie);
    }

    /** A start is refused with its reason, and no session is made. */
    @Test
    void refusedStarts(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        Drive.route(w, "r", RouteMode.ONE_WAY, Drive.node(0.5, 0.5), Drive.node(0.5, 20.5));
        // A single node is enough to hit the two-waypoint refusal.
        Drive.route(w, "short", RouteMode.ONE_WAY, Drive.node(0.5, 0.5));
        RouteStore.get(w.level).put(new Route("nether", Level.NETHER, RouteMode.ONE_WAY,
                List.of(Drive.node(0.5, 0.5), Drive.node(0.5, 20.5)), 0, 0, 24, false));
        PathfinderMob zombie = w.zombie(3, 64, -6);
        EntityCarFuelBase car = w.car(0.5, 64, -4, 1000);

        assertRefused(w, zombie, car, "short", "The route needs at least two waypoints.");
        assertRefused(w, zombie, car, "nether", "That route lies in minecraft:the_nether.");

        // ambientTraffic is true only while the villager is picked, and false again before Start,
        // which is then refused as "cannot drive".
        LanmeNiaConfig.SERVER.ambientTraffic.set(true);
        PathfinderMob villager = w.spawn(new PathfinderMob(TestWorld.VILLAGER, w.level), 3, 64, -6);
        w.player.interactOn(villager, InteractionHand.MAIN_HAND);
        LanmeNiaConfig.SERVER.ambientTraffic.set(false);
        Drive.press(Action.SELECT_ROUTE, "r");
        Drive.press(Action.START, "r");
        assertEquals("entity.minecraft.villager cannot drive.", w.lastChat());
        assertNull(Drive.session(villager));

        TamableAnimal wolf = w.spawn(new TamableAnimal(TestWorld.WOLF, w.level), 3, 64, -6);
        // A random owner means the test player does not own this wolf.
        wolf.setOwnerUUID(UUID.randomUUID());
        assertRefused(w, wolf, car, "r", "You do not own entity.minecraft.wolf.");

        // A sleeping zombie is refused as busy; sleeping is cleared again so the next start can
        // succeed.
        zombie.setSleeping(true);
        assertRefused(w, zombie, car, "r", "entity.minecraft.zombie is busy and cannot drive now.");
        zombie.setSleeping(false);

        // With a limit of 1, the zombie's session takes the only slot, so a second zombie with its
        // own car is refused.
        LanmeNiaConfig.SERVER.maxActiveDrivers.set(1);
        Drive.start(w, zombie, car, "r");
        assertNotNull(Drive.session(zombie));
        assertRefused(w, w.zombie(20, 64, -6), w.car(20, 64, -4, 1000), "r", "Too many drivers are on the road already.");
    }

    /**
     * Checks that the last chat line equals the reason and that the driver has no session.
     */
    private static void assertRefused(TestWorld w, PathfinderMob driver, EntityCarFuelBase car, String route, String reason) {
        Drive.start(w, driver, car, route);
        assertEquals(reason, w.lastChat());
        assertNull(Drive.session(driver));
    }
}
