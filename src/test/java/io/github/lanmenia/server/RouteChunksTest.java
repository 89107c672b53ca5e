/*
 * Starts zombie-driven cars on one-way routes at x 1000 and beyond and asks the level which chunks
 * are loaded or simulated. The checks cover the keepRouteChunksLoaded, routeChunkRadius and
 * maxHeldDrivers settings. The drive helper only returns once the car is moving, so every check
 * sees a vehicle in motion.
 */
package io.github.lanmenia.server;

import static io.github.lanmenia.driver.Drive.node;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.maxhenkel.car.entity.car.base.EntityCarFuelBase;

import io.github.lanmenia.TestWorld;
import io.github.lanmenia.api.RouteMode;
import io.github.lanmenia.config.LanmeNiaConfig;
import io.github.lanmenia.driver.Drive;
import io.github.lanmenia.network.PlannerActionPayload.Action;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Far from every player, chunk tickets keep a driving vehicle's area and the road ahead loaded. */
class RouteChunksTest {

    /** A car driving north on x = {@code x}, far outside the player's and the spawn's chunks. */
    private static EntityCarFuelBase drive(TestWorld w, String name, double x) {
        // Four nodes 100 blocks apart up to z 300.5, so a point 40 blocks ahead of the car is
        // still on the route.
        Drive.route(w, name, RouteMode.ONE_WAY, node(x, 0.5), node(x, 100.5), node(x, 200.5), node(x, 300.5));
        // Starts just behind the first node with 3000 fuel.
        EntityCarFuelBase car = w.car(x, 64, -2, 3000);
        Drive.start(w, w.zombie(x + 1.5, 64, -2), car, name);
        // Fails the test if the speed stays at or below 0.2 for 200 ticks.
        assertTrue(Drive.until(w, 200, () -> car.getSpeed() > 0.2F), "driving");
        return car;
    }

    private static BlockPos at(EntityCarFuelBase car, double dx, double dz) {
        // Offsets the car's current position. An offset of 16 reaches the neighbouring chunk, and
        // 40 is always at least two chunks away.
        return BlockPos.m_274446_(car.m_20182_().m_82520_(dx, 0, dz));
    }

    @Test
    void holdsTheVehiclesAreaAndTheRoadAhead(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        LanmeNiaConfig.SERVER.keepRouteChunksLoaded.set(true);
        LanmeNiaConfig.SERVER.routeChunkRadius.set(1);
        assertFalse(w.level.m_46749_(new BlockPos(1000, 64, 0)), "nothing holds the road yet");
        EntityCarFuelBase car = drive(w, "far", 1000.5);
        w.tick(1);
        Drive.until(w, 10, () -> w.server.m_129921_() % 10 == 0); // just after the holder's scan

        assertTrue(w.level.m_143340_(at(car, 0, 0)), "the vehicle's chunk is simulated");
        // (16, 0) is the chunk beside the car's and (-16, 16) a diagonal one, both inside the 3×3
        // square around it.
        assertTrue(w.level.m_143340_(at(car, 16, 0)) && w.level.m_143340_(at(car, -16, 16)), "radius 1: a block of nine");
        assertFalse(w.level.m_143340_(at(car, 40, 0)), "nothing beyond the radius");
        // Ahead along rising z, where the route leads. This point is checked only as loaded, not
        // as simulated.
        assertTrue(w.level.m_46749_(at(car, 0, 40)), "the road ahead is loaded");

        Drive.press(Action.STOP, "");
        // Sixty-one ticks, just over six of the 10-tick scans, before the car's chunk must be
        // unloaded.
        w.tick(61);
        assertFalse(w.level.m_46749_(at(car, 0, 0)), "let go after the drive");
    }

    @Test
    void onlyWhenOnAndForAtMostMaxHeldDrivers(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        LanmeNiaConfig.SERVER.maxHeldDrivers.set(1);
        EntityCarFuelBase first = drive(w, "first", 1000.5);
        EntityCarFuelBase second = drive(w, "second", 2000.5);
        // Twenty ticks with the feature still off, so the ticket list must be empty.
        w.tick(20);
        assertEquals(0, w.level.m_7726_().tickets().size(), "off by default");

        LanmeNiaConfig.SERVER.keepRouteChunksLoaded.set(true);
        w.tick(20);
        assertTrue(w.level.m_143340_(at(first, 0, 0)));
        // With maxHeldDrivers at 1, the second car's chunk is not loaded at all.
        assertFalse(w.level.m_46749_(at(second, 0, 0)), "beyond maxHeldDrivers");
    }
}
