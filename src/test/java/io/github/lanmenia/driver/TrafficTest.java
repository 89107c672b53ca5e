/*
 * Runs cars along straight test roads of 280 blocks and checks how drivers react to traffic. It
 * covers braking and honking for blocks and mobs, following a slower leader, pulling over for a
 * priority car, overtaking when config allows, and getting free when stuck. road stores a one-way
 * route with a lane offset and a priority flag; go starts a zombie in a car on it at a given speed
 * factor. Each test advances the world tick by tick and measures positions, states, speeds and
 * horn sounds. driverVariety is switched off in setup so that all drivers behave alike.
 */
package io.github.lanmenia.driver;

import static org.junit.jupiter.api.Assertions.*;

import de.maxhenkel.car.entity.car.base.EntityCarFuelBase;

import io.github.lanmenia.TestWorld;
import io.github.lanmenia.api.Route;
import io.github.lanmenia.api.RouteMode;
import io.github.lanmenia.api.RouteNode;
import io.github.lanmenia.config.LanmeNiaConfig;
import io.github.lanmenia.navigation.Geometry;
import io.github.lanmenia.route.RouteStore;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.block.Blocks;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class TrafficTest {
    private TestWorld w;

    @BeforeEach
    void world(@TempDir Path dir) {
        w = new TestWorld(dir);
        LanmeNiaConfig.SERVER.driverVariety.set(false);
    }

    /** A straight road south along x from z = -140 to 140, a node every 10 blocks as the recorder would lay them. */
    private void road(String name, double x, double lane, boolean priority) {
        List<RouteNode> nodes = new ArrayList<>();
        // From -140 to 140 in steps of 10 gives 29 nodes.
        for (int z = -140; z <= 140; z += 10) nodes.add(Drive.node(x + 0.5, z + 0.5));
        // With lane 1.5 on the road at x 60, whose nodes sit at 60.5, the car keeps to about 59,
        // which the overtaking asserts check.
        RouteStore.get(w.level).put(new Route(name, w.level.m_46472_(), RouteMode.ONE_WAY, nodes, lane, 0, 24, priority));
    }

    private DriverController go(String route, double x, double z, float speed) {
        PathfinderMob zombie = w.zombie(x + 3, 64, z - 2);
        Drive.start(w, zombie, w.car(x + 0.5, 64, z, 4000), route, speed);
        return Drive.session(zombie);
    }

    /** Braking for a block and for a mob ahead (with the horn), and following a slower leader it may not pass. */
    @Test
    void brakesForBlocksMobsAndLeaders() {
        road("wall", 0, 0, false);
        road("mob", 30, 0, false);
        road("follow", 60, 1.5, false);
        // The wall and mob cars start 35 blocks before their obstacle at -100. On the follow road
        // the slow leader starts 20 blocks ahead of the follower.
        DriverController wall = go("wall", 0, -135, 1);
        DriverController mob = go("mob", 30, -135, 1);
        DriverController lead = go("follow", 60, -115, 0.3F);
        DriverController follow = go("follow", 60, -135, 1);
        BlockPos block = new BlockPos(0, 64, -100);
        w.level.m_7731_(block, Blocks.f_49994_.defaultBlockState(), 3);
        PathfinderMob villager = w.spawn(new PathfinderMob(TestWorld.VILLAGER, w.level), 30.5, 64, -100);
        // The cast gives access to this car's horn sound, which horns counts in the level's sound
        // log.
        EntityCarFuelBase mobCar = (EntityCarFuelBase) mob.vehicle().vehicleEntity();
        int horns = 0, blockedAt = -1;
        double gap = 99;
        for (int i = 0; i < 400; i++) {
            w.tick(1);
            if (blockedAt < 0 && mob.state() == DriverState.BLOCKED) blockedAt = i;
            if (i == blockedAt + 30) assertEquals(0, horns(mobCar), "no horn at once");
            // The gap is tracked only after tick 150, so the follower's first approach to the
            // leader does not count.
            if (i > 150) gap = Math.min(gap, Geometry.horizontalDistance(lead.vehicle().position(), follow.vehicle().position()));
        }
        assertEquals(DriverState.BLOCKED, wall.state());
        assertTrue(wall.vehicle().position().f_82481_ < -101, "stopped short of the block: " + wall.vehicle().position());
        assertEquals(DriverState.BLOCKED, mob.state());
        assertTrue(mob.vehicle().position().f_82481_ < -103, "stopped short of the villager");
        // Blocked at tick b, the horn sounds at b + 40, b + 140 and b + 240. All three fall inside
        // the 400 ticks when b is below 160.
        assertEquals(3, horns(mobCar), "horn after 40 ticks in the way, then every 100: blocked at " + blockedAt);
        assertTrue(gap > 5.5, "kept the standstill gap behind the leader: " + gap);
        assertEquals(lead.measuredSpeed(), follow.measuredSpeed(), 0.03, "follows at the leader's speed");
        assertTrue(follow.vehicle().position().f_82479_ < 60, "stayed in its lane: overtaking is off");

        // Both obstacles are removed and 60 ticks run, which checks that blocked drivers set off
        // again on their own.
        w.level.m_7731_(block, Blocks.AIR.defaultBlockState(), 3);
        villager.m_146870_();
        w.tick(60);
        assertTrue(wall.vehicle().position().f_82481_ > -99 && mob.vehicle().position().f_82481_ > -100, "road clear: on again");
    }

    private int horns(EntityCarFuelBase car) {
        return (int) w.level.sounds.stream().filter(s -> s.sound() == car.getHornSound()).count();
    }

    /** A car pulls over for a priority car coming up behind; with overtaking allowed a slow leader is passed. */
    @Test
    void priorityAndOvertaking() {
        LanmeNiaConfig.SERVER.allowOvertaking.set(true);
        road("reg", 0, 0, false);
        road("prio", 0, 0, true);
        road("pass", 60, 1.5, false);
        // reg starts 30 blocks ahead of prio on the same line, so prio comes up behind it.
        DriverController reg = go("reg", 0, -105, 1);
        DriverController prio = go("prio", 0, -135, 1);
        DriverController slow = go("pass", 60, -100, 0.3F);
        DriverController fast = go("pass", 60, -135, 1);
        double pulledOver = 0, pullingSpeed = 0, pulledOut = 0;
        for (int i = 0; i < 320; i++) {
            w.tick(1);
            // A tick counts only if reg is more than a block off its line and prio is still more
            // than 3 blocks behind it. This limits the values to the pull-over itself.
            if (reg.vehicle().position().f_82479_ < -1 && prio.vehicle().position().f_82481_ < reg.vehicle().position().f_82481_ - 3) {
                pulledOver = Math.min(pulledOver, reg.vehicle().position().f_82479_);
                pullingSpeed = Math.max(pullingSpeed, reg.measuredSpeed());
            }
            pulledOut = Math.max(pulledOut, fast.vehicle().position().f_82479_);
        }
        assertTrue(pulledOver < -1.2, "pulled over to the right");
        // The bound is 0.35 * 0.5 * 0.85 = 0.14875, plus 0.01 of slack.
        assertTrue(pullingSpeed <= 0.35 * 0.5 * 0.85 + 0.01, "slowly: " + pullingSpeed);
        assertTrue(prio.vehicle().position().f_82481_ > reg.vehicle().position().f_82481_ + 10, "the priority car got past");
        assertEquals(0.5, reg.vehicle().position().f_82479_, 0.5, "and the other went back to its lane");
        assertTrue(pulledOut > 61.5, "pulled out to the passing lane: " + pulledOut);
        assertTrue(fast.vehicle().position().f_82481_ > slow.vehicle().position().f_82481_ + 5, "passed the slow car");
        assertEquals(59, fast.vehicle().position().f_82479_, 0.6, "and pulled back in");
    }

    /** An overtake called off beside the slow car ends, back in lane, once the slow car's drive is stopped. */
    @Test
    void calledOffOvertakeEndsWhenThePassedDriveStops() {
        LanmeNiaConfig.SERVER.allowOvertaking.set(true);
        road("pass", 60, 1.5, false);
        DriverController slow = go("pass", 60, -100, 0.3F);
        DriverController fast = go("pass", 60, -135, 1);
        // The test waits until fast is within a block of slow along the road, so the overtake is
        // under way.
        assertTrue(Drive.until(w, 400, () -> fast.vehicle().position().f_82481_ > slow.vehicle().position().f_82481_ - 1), "level");
        // Someone stepping into the passing lane calls the overtake off.
        PathfinderMob walker = w.spawn(new PathfinderMob(TestWorld.VILLAGER, w.level), 62, 64, fast.vehicle().position().f_82481_ + 12);
        w.tick(1);
        walker.m_146870_();
        // The slow car's drive is stopped while fast is beside it and its overtake has just been
        // called off; this is the case under test.
        DriverManager.get().stop(slow.driver().id(), true);
        w.tick(200);
        assertEquals(59, fast.vehicle().position().f_82479_, 0.6, "back in its lane");
    }

    /** A car wedged in a gap the probe cannot see reverses out; boxed in as well, it gives up with error.stuck. */
    @Test
    void stuckRecoveryThenGivesUp() {
        DriverController free = wedged("free", 0);
        DriverController boxed = wedged("boxed", 30);
        // The boxed car has come to rest in the gap, just short of the posts at -110 that its
        // probe missed.
        assertTrue(Drive.until(w, 300, () -> boxed.measuredSpeed() == 0 && boxed.vehicle().position().f_82481_ > -113));
        double z = boxed.vehicle().position().f_82481_;
        for (int x = 29; x <= 31; x++) {
            // This fills the block row holding the point 0.65 behind the car, across x 29 to 31.
            // For example, z = -111.2 gives floor(-111.851) = -112. The 1.0E-3 puts a point
            // exactly on a block edge into the lower row.
            w.level.m_7731_(new BlockPos(x, 64, (int) Math.floor(z - 0.65 - 1.0E-3)), Blocks.f_49994_.defaultBlockState(), 3);
        }
        assertTrue(Drive.until(w, 300, () -> free.state() == DriverState.RECOVERING), "stuck: " + free.state());
        double at = free.vehicle().position().f_82481_;
        // Thirty ticks of RECOVERING must take the free car back more than a block.
        w.tick(30);
        assertTrue(free.vehicle().position().f_82481_ < at - 1, "reversed out: " + free.vehicle().position());
        assertTrue(Drive.until(w, 600, () -> boxed.state() == DriverState.ERROR), boxed.state().toString());
        assertEquals("The driver got stuck and gave up.", boxed.errorReason().getString());
        // A match to 1e-9 shows the boxed car never moved once it was walled in.
        assertEquals(z, boxed.vehicle().position().f_82481_, 1.0E-9, "never moved");
    }

    /** A road through a one-block gap between two posts: narrower than the car, and the probe down the middle sees nothing. */
    private DriverController wedged(String name, int x) {
        road(name, x, 0, false);
        // Posts at x - 1 and x + 1 leave a single open block at x, which the middle probe sees as
        // clear.
        w.level.m_7731_(new BlockPos(x - 1, 64, -110), Blocks.f_49994_.defaultBlockState(), 3);
        w.level.m_7731_(new BlockPos(x + 1, 64, -110), Blocks.f_49994_.defaultBlockState(), 3);
        return go(name, x, -135, 1);
    }
}
