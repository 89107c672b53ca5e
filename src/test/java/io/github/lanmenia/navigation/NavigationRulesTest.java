package io.github.lanmenia.navigation;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lanmenia.api.NodeKind;
import io.github.lanmenia.api.Route;
import io.github.lanmenia.api.RouteMode;
import io.github.lanmenia.api.RouteNode;
import io.github.lanmenia.api.SignalPhase;
import io.github.lanmenia.navigation.NavigationOutput.Status;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** The rules driving rests on. Yaw 0 faces +Z; the right of a vehicle facing +Z is -X. */
class NavigationRulesTest {
    /**
     * Expected speeds are taken from this tuning through maxSpeed() and approachSpeedFor(), so
     * those checks follow changes to DEFAULT; the plain numbers below do not.
     */
    private static final NavigationTuning TUNING = NavigationTuning.DEFAULT;
    private static final Vec3 START = new Vec3(0, 64, 0);

    /** A one-way route through the given (x, z) points at height 64. */
    private static Route route(double... xz) {
        List<RouteNode> nodes = new ArrayList<>();
        for (int i = 0; i < xz.length; i += 2) nodes.add(RouteNode.of(new Vec3(xz[i], 64, xz[i + 1])));
        // The final arguments 0, 0, 24 and false are the same as the ones the "fine" route in
        // RouteRulesTest uses, and that route reports no problems.
        return new Route("r", Level.OVERWORLD, RouteMode.ONE_WAY, nodes, 0, 0, 24, false);
    }

    private static NavigationOutput drive(Route route, Vec3 at, float yaw) {
        // Each call makes a fresh navigator at speed 0.4, so nothing carries over between checks.
        return new RouteNavigator(route).update(at, yaw, 0.4, TUNING);
    }

    @Test
    void steersTowardsTheSideTheRouteLiesOn() {
        // With yaw 0 facing +Z, a route running to -X lies on the right, which gives full positive
        // lock. A route running to +X gives full negative lock.
        assertEquals(1.0F, drive(route(0, 0, -10, 0, -20, 0), START, 0F).steer());
        assertEquals(-1.0F, drive(route(0, 0, 10, 0, 20, 0), START, 0F).steer());
        assertEquals(0.0F, drive(route(0, 0, 0, 10, 0, 20), START, 0F).steer(), 1.0E-6F);
        // Facing -X already (yaw 90, given unwrapped as 450): no correction.
        assertEquals(0.0F, drive(route(0, 0, -10, 0, -20, 0), START, 450F).steer(), 1.0E-4F);
        // A gentle error gives a proportional command: 10 degrees of a 35-degree lock.
        assertEquals(10.0F / 35.0F, drive(route(0, 0, 0, 10, 0, 20), START, -10F).steer(), 1.0E-3F);

        // Turn signals look ahead along the path: right, then left.
        RouteNavigator right = new RouteNavigator(route(0, 0, 0, 10, -20, 10));
        // update runs before upcomingTurn on both navigators.
        right.update(START, 0F, 0.0, TUNING);
        // The bend at (0, 10) turns to -X, which is right for a vehicle facing +Z, so the result
        // is 1; the bend to +X below gives -1.
        assertEquals(1, right.upcomingTurn(START, 20, 15));
        RouteNavigator left = new RouteNavigator(route(0, 0, 0, 10, 20, 10));
        left.update(START, 0F, 0.0, TUNING);
        assertEquals(-1, left.upcomingTurn(START, 20, 15));

        // The wheel slews towards the command, and centres at its own rate.
        SteeringController wheel = new SteeringController(0.1F, 0.25F);
        // Each approach moves by at most 0.1: 0 to 0.1, then 0.2 even for a command of 5. centre
        // moves by up to 0.25, so 0.2 reaches 0 in one call.
        assertEquals(0.1F, wheel.approach(1.0F), 1.0E-6F);
        assertEquals(0.2F, wheel.approach(5.0F), 1.0E-6F);
        assertEquals(0.0F, wheel.centre());
    }

    @Test
    void speedPlanSlowsForACurveAndAStopAhead() {
        double[] straight = new double[42];
        // Twenty-one points 10 apart along +Z give 200 blocks with no bend or stop, so the plan
        // must give exactly maxSpeed.
        for (int i = 0; i < 21; i++) straight[2 * i + 1] = i * 10;
        assertEquals(TUNING.maxSpeed(), drive(route(straight), START, 0F).targetSpeed(), 1.0E-9);
        double curve = drive(route(0, 0, 0, 10, -100, 10), START, 0F).targetSpeed();
        // The right-angle bend is at z = 10, so starting from z = 5 must give a lower target than
        // starting from z = 0.
        double nearerCurve = drive(route(0, 0, 0, 10, -100, 10), new Vec3(0, 64, 5), 0F).targetSpeed();
        assertTrue(curve < 0.9 * TUNING.maxSpeed() && nearerCurve < curve, curve + " then " + nearerCurve);

        List<RouteNode> nodes = new ArrayList<>(route(0, 0, 0, 5, 0, 100).nodes());
        // This is a bus stop at z = 5 holding 40 ticks; remainingStopTicks reads back the 40.
        nodes.set(1, new RouteNode(new Vec3(0, 64, 5), Optional.empty(), Optional.empty(), 2.5, 40, NodeKind.BUS_STOP,
                Optional.of("Market"), SignalPhase.REDSTONE));
        // The base points are replaced by the nodes built above.
        Route withStop = route(0, 0, 0, 100).withNodes(nodes);
        double far = drive(withStop, START, 0F).targetSpeed();
        // At z = 2 the stop is 3 blocks away: still driving, but slower than from z = 0.
        double near = drive(withStop, new Vec3(0, 64, 2), 0F).targetSpeed();
        // From z = 0 the stop is 5 blocks ahead, so the target is the approach speed for 5 blocks.
        assertEquals(TUNING.approachSpeedFor(5), far, 1.0E-9);
        assertTrue(near < far && near > 0, far + " then " + near);

        // Inside the stop's reach radius: held for its ticks, then off again.
        RouteNavigator navigator = new RouteNavigator(withStop);
        Vec3 atStop = new Vec3(0, 64, 4);
        // The update that arrives starts the hold and uses none of its ticks; remainingStopTicks
        // is still 40 after it.
        assertEquals(Status.HOLDING, navigator.update(atStop, 0F, 0.0, TUNING).status());
        assertEquals(40, navigator.remainingStopTicks());
        // After 39 of the 40 ticks it is still holding; the last tick releases it and the target
        // moves past the stop to node 2.
        assertEquals(Status.HOLDING, navigator.update(atStop, 0F, 0.0, TUNING, 39).status());
        assertEquals(Status.DRIVING, navigator.update(atStop, 0F, 0.0, TUNING, 1).status());
        assertEquals(2, navigator.targetIndex());
    }

    @Test
    void followingKeepsTheGapToTheLeader() {
        // A gap at or under the standstill distance of 2 gives speed 0.
        assertEquals(0.0, Following.speedLimit(2.0, 0.3, 2.0, 20, TUNING));
        assertEquals(0.0, Following.speedLimit(1.0, 0.3, 2.0, 20, TUNING));
        // Gap 10, standstill 2, leader 0.2, 20 ticks: the desired gap is 6, 4 blocks more gives 0.3.
        assertEquals(0.3, Following.speedLimit(10, 0.2, 2, 20, TUNING), 1.0E-9);
        // Too close for the leader's speed: slower than the leader.
        assertTrue(Following.speedLimit(4, 0.2, 2, 20, TUNING) < 0.2);
        // An oncoming leader counts as stopped, and a far one leaves only the stopping distance.
        assertEquals(Following.speedLimit(6, 0.0, 2, 20, TUNING), Following.speedLimit(6, -0.5, 2, 20, TUNING));
        // A leader 60 blocks away leaves 60 - 2 = 58 blocks before the standstill gap, so the
        // limit is the approach speed for 58.
        assertEquals(TUNING.approachSpeedFor(58), Following.speedLimit(60, 0.4, 2, 20, TUNING), 1.0E-9);
    }

    @Test
    void stuckOnlyWhilePushingWithoutMovingAndRecoveriesRunOut() {
        // This detector trips after 20 ticks and allows 2 recovery bursts before it is exhausted.
        StuckDetector stuck = new StuckDetector(20, 2);
        // Ticks that are not pushing never count, however long the vehicle stands still.
        for (int i = 0; i < 100; i++) assertFalse(stuck.update(0.0, false)); // coasting or parked
        for (int i = 0; i < 19; i++) assertFalse(stuck.update(0.0, true));
        // The 20th tick in a row of pushing without moving reports stuck.
        assertTrue(stuck.update(0.0, true));
        // The first burst steers -1, and the second steers +1.
        assertEquals(-1.0F, stuck.recoverySteer());
        // A burst lasts 30 ticks: 29 return true, and the 30th returns false.
        for (int i = 0; i < 29; i++) assertTrue(stuck.tickRecovery());
        assertFalse(stuck.tickRecovery());
        // Settling after the burst, then stuck again: the second burst turns the other way.
        for (int i = 0; i < 40 + 19; i++) assertFalse(stuck.update(0.0, true));
        assertTrue(stuck.update(0.0, true));
        assertEquals(1.0F, stuck.recoverySteer());
        while (stuck.tickRecovery()) { }
        assertTrue(stuck.exhausted());
        // Once both bursts are used up, it never reports stuck until onProgress.
        for (int i = 0; i < 200; i++) assertFalse(stuck.update(0.0, true));
        // Moving clears the timer; progress gives the attempts back.
        stuck.onProgress();
        assertFalse(stuck.exhausted());
        for (int i = 0; i < 19; i++) stuck.update(0.0, true);
        // A speed of 0.2 resets the count, so a full 20 stalled ticks are needed again.
        assertFalse(stuck.update(0.2, true));
        for (int i = 0; i < 19; i++) assertFalse(stuck.update(0.0, true));
        assertTrue(stuck.update(0.0, true));
    }
}
