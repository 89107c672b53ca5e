/*
 * Drives cars over routes with timed stops, stop signs, yields and traffic lights, and checks when
 * each car is held and when it moves on. go places a zombie beside a car with 4000 fuel and starts
 * it on a route; stop and light build the special nodes. The tests poll state, progress and
 * vehicle position on every tick to measure dwell times and departure moments. driverVariety is
 * switched off in setup so that every driver reacts with the same delay, and the exact dwell
 * counts depend on that.
 */
package io.github.lanmenia.driver;

import static org.junit.jupiter.api.Assertions.*;

import io.github.lanmenia.TestWorld;
import io.github.lanmenia.api.NodeKind;
import io.github.lanmenia.api.Route;
import io.github.lanmenia.api.RouteMode;
import io.github.lanmenia.api.RouteNode;
import io.github.lanmenia.api.SignalPhase;
import io.github.lanmenia.config.LanmeNiaConfig;
import io.github.lanmenia.route.RouteStore;

import java.nio.file.Path;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class StopsAndSignalsTest {
    /** A lever that is always on: a redstone source of 15 to every side. */
    private static final Block POWER = new Block(BlockBehaviour.Properties.m_284310_()) {
        @Override
        public int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
            return 15;
        }
    };

    private TestWorld w;

    @BeforeEach
    void world(@TempDir Path dir) {
        w = new TestWorld(dir);
        LanmeNiaConfig.SERVER.driverVariety.set(false);
    }

    private DriverController go(String route, double x, double z) {
        PathfinderMob zombie = w.zombie(x + 3, 64, z - 2);
        Drive.start(w, zombie, w.car(x + 0.5, 64, z, 4000), route);
        return Drive.session(zombie);
    }

    private static RouteNode stop(double x, double z, NodeKind kind, int ticks, String label) {
        // ofNullable lets plain stops pass null and get an empty label.
        return Drive.node(x, z).withKind(kind).withStopTicks(ticks).withLabel(Optional.ofNullable(label));
    }

    /** Timed stop, bus stop and depot each hold the car for their ticks. */
    @Test
    void timedStopsDwell() {
        Drive.route(w, "stops", RouteMode.ONE_WAY, Drive.node(0.5, 0.5), stop(0.5, 15.5, NodeKind.TIMED_STOP, 60, null),
                stop(0.5, 30.5, NodeKind.BUS_STOP, 40, "Market"), stop(0.5, 45.5, NodeKind.DEPOT, 30, "Yard"), Drive.node(0.5, 60.5));
        DriverController c = go("stops", 0, -4);
        Map<String, Integer> waited = new HashMap<>();
        Drive.until(w, 1500, () -> {
            // Each tick spent in WAITING is added to the count for the current progress string,
            // which gives the ticks held at each node.
            if (c.state() == DriverState.WAITING) waited.merge(c.progress(), 1, Integer::sum);
            return c.state() == DriverState.ARRIVED;
        });
        // Each stop after the first also holds the 6-tick reaction (neutral driver) of leaving the one before.
        assertEquals(Map.of("2/5", 60, "3/5", 6 + 40, "4/5", 6 + 30, "5/5", 6), waited);
        assertEquals(DriverState.ARRIVED, c.state());
    }

    /** A stop sign waits its dwell, then needs the junction clear: the car that got there first goes first. */
    @Test
    void stopSignsAndYield() {
        // Junction at (0.5, 20.5): A comes from the south, B from the west.
        Drive.route(w, "a", RouteMode.ONE_WAY, Drive.node(0.5, 0.5), stop(0.5, 16.5, NodeKind.STOP_SIGN, 0, null), Drive.node(0.5, 45.5));
        // Each sign stands 4 blocks short of the crossing at (0.5, 20.5): A's to the south of it
        // and B's to the west.
        Drive.route(w, "b", RouteMode.ONE_WAY, Drive.node(-25.5, 20.5), stop(-3.5, 20.5, NodeKind.STOP_SIGN, 0, null), Drive.node(25.5, 20.5));
        DriverController a = go("a", 0, -4);
        PathfinderMob zb = w.zombie(-30, 64, 23);
        // Yaw -90 faces the car toward +x, the way route b runs from the west.
        Drive.start(w, zb, car(-30, 20.5, -90), "b");
        DriverController b = Drive.session(zb);
        // A yield with a priority car standing at its junction, and a yield with nobody about.
        Drive.route(w, "c", RouteMode.ONE_WAY, Drive.node(80.5, 0.5), stop(80.5, 16.5, NodeKind.YIELD, 0, null), Drive.node(80.5, 45.5));
        // Route p is stored directly so its last argument can be true, which makes it the priority
        // route. Its 80-tick timed stop at (84.5, 20.5) parks it 4 blocks from c's junction at
        // (80.5, 20.5).
        RouteStore.get(w.level).put(new Route("p", w.level.m_46472_(), RouteMode.ONE_WAY, List.of(Drive.node(70.5, 20.5),
                stop(84.5, 20.5, NodeKind.TIMED_STOP, 80, null), Drive.node(120.5, 20.5)), 0, 0, 24, true));
        // Route d has the same layout as c, 60 blocks further east, where no other car comes near.
        Drive.route(w, "d", RouteMode.ONE_WAY, Drive.node(140.5, 0.5), stop(140.5, 16.5, NodeKind.YIELD, 0, null), Drive.node(140.5, 45.5));
        DriverController c = go("c", 80, -4);
        PathfinderMob zp = w.zombie(64, 64, 23);
        Drive.start(w, zp, car(66, 20.5, -90), "p");
        DriverController p = Drive.session(zp);
        DriverController d = go("d", 140, -4);
        double dMin = 1;
        boolean bGated = false, cGated = false, dWaited = false;
        double aWhenBLeft = -1, pWhenCLeft = -1;
        int aWaited = 0;
        // The flags use |=, so a condition seen on any tick counts. Each distance is taken only on
        // the first tick the other car has moved on to node 3.
        for (int i = 0; i < 400; i++) {
            w.tick(1);
            if (a.state() == DriverState.WAITING) aWaited++;
            bGated |= b.isWaitingAtStopSign();
            cGated |= c.isWaitingAtStopSign();
            dWaited |= d.state() == DriverState.WAITING;
            // dMin is the lowest speed d shows while heading for its yield, once it is past 10
            // along the road, so it shows d slowing without stopping.
            if (d.progress().startsWith("2/") && d.vehicle().position().f_82481_ > 10) dMin = Math.min(dMin, d.measuredSpeed());
            // A's distance from B's sign at the moment B moves on. More than 8 blocks means A had
            // already cleared the crossing.
            if (aWhenBLeft < 0 && b.progress().startsWith("3/")) aWhenBLeft = a.vehicle().position().m_82554_(new Vec3(-3.5, 64, 20.5));
            if (pWhenCLeft < 0 && c.progress().startsWith("3/")) pWhenCLeft = p.vehicle().position().m_82554_(new Vec3(80.5, 64, 16.5));
        }
        assertTrue(aWaited >= 40, "A stood its stop-sign dwell: " + aWaited);
        assertTrue(bGated, "B, there second, was held at its sign by A crossing");
        assertTrue(aWhenBLeft > 8, "B left only once A was out of the junction: " + aWhenBLeft);
        assertTrue(cGated, "a yield with a priority car in the junction stops");
        assertTrue(pWhenCLeft > 8, "and goes once it has gone: " + pWhenCLeft);
        assertFalse(dWaited, "a clear yield is not stopped at");
        assertTrue(dMin > 0.1 && dMin < 0.3, "but slowed for: " + dMin);
        assertEquals(DriverState.ARRIVED, d.state());
    }

    /** Timed lights hold while their phase (A or B, by game time) is red; redstone lights and gates follow the block signal. */
    @Test
    void trafficLights() {
        // With the clearance counted twice per cycle, the windows come to 80 green + 20 red for A
        // and then 80 + 20 for B, 200 ticks in all.
        LanmeNiaConfig.SERVER.trafficLightCycleSeconds.set(10);
        LanmeNiaConfig.SERVER.trafficLightClearanceSeconds.set(1);
        // A cycle of 200 ticks with 20 all-red: A is green for t mod 200 in [0, 80), B in [100, 180).
        DriverController a = light("la", 0, 40.5, SignalPhase.PHASE_A);
        DriverController b = light("lb", 40, 10.5, SignalPhase.PHASE_B);
        DriverController r = light("lr", 80, 16.5, SignalPhase.REDSTONE);
        DriverController inv = light("li", 120, 16.5, SignalPhase.REDSTONE_INVERTED);
        // A plain redstone light is red while powered (as the guide's light page shows), a gate until powered.
        BlockPos lever = new BlockPos(80, 63, 16);
        // Power goes in before the first tick, so r's light is red from the start. inv's inverted
        // light has no power, so it holds until the switch at tick 200.
        w.level.m_7731_(lever, POWER.defaultBlockState(), 3);
        boolean aHeld = false, bHeld = false;
        long aLeft = -1, bLeft = -1;
        for (int i = 0; i < 400; i++) {
            w.tick(1);
            // Game time mod 200 is the position in the cycle, used to check that each hold falls
            // in that phase's red part.
            long t = w.level.m_46467_() % 200;
            if (a.isHoldingAtStop()) { aHeld = true; assertTrue(t >= 80, "A held only on red: " + t); }
            if (b.isHoldingAtStop()) { bHeld = true; assertTrue(t < 100 || t >= 180, "B held only on red: " + t); }
            if (aLeft < 0 && a.progress().startsWith("3/")) aLeft = t;
            if (bLeft < 0 && b.progress().startsWith("3/")) bLeft = t;
            // At tick 200 both redstone lights should be red. Power then moves from under r's
            // light to under inv's, and for the last 200 ticks both should let their cars go.
            if (i == 200) {
                assertTrue(r.isHoldingAtStop() && inv.isHoldingAtStop(), "both redstone lights red");
                w.level.m_7731_(lever, Blocks.AIR.defaultBlockState(), 3);
                w.level.m_7731_(new BlockPos(120, 63, 16), POWER.defaultBlockState(), 3);
            }
        }
        assertTrue(aHeld && aLeft >= 0 && aLeft < 80, "A went on its green: " + aLeft);
        assertTrue(bHeld && bLeft >= 100 && bLeft < 180, "B went on its green: " + bLeft);
        assertTrue(r.progress().startsWith("3/") || r.state() == DriverState.ARRIVED, "power off: go");
        assertTrue(inv.progress().startsWith("3/") || inv.state() == DriverState.ARRIVED, "gate powered: go");
    }

    private DriverController light(String name, double x, double z, SignalPhase phase) {
        Drive.route(w, name, RouteMode.ONE_WAY, Drive.node(x + 0.5, 0.5),
                Drive.node(x + 0.5, z).withKind(NodeKind.TRAFFIC_LIGHT).withSignal(phase), Drive.node(x + 0.5, 70.5));
        return go(name, x, -4);
    }

    private Entity car(double x, double z, float yaw) {
        var car = w.car(x, 64, z, 4000);
        car.setYRot(yaw);
        return car;
    }
}
