/*
 * Runs one TestWorld through three config states and reads the resulting driver sessions back from
 * DriverManager. With the defaults there are none; a cap of 1 allows one session with no owner;
 * raising the cap to 2 allows a second. The assertions also fix which car and which villager each
 * session uses, and that the car drives off along the route.
 */
package io.github.lanmenia.server;

import static io.github.lanmenia.driver.Drive.node;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.maxhenkel.car.entity.car.base.EntityCarFuelBase;

import io.github.lanmenia.TestWorld;
import io.github.lanmenia.api.NodeKind;
import io.github.lanmenia.api.RouteMode;
import io.github.lanmenia.config.LanmeNiaConfig;
import io.github.lanmenia.driver.Drive;
import io.github.lanmenia.driver.DriverController;
import io.github.lanmenia.driver.DriverManager;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.entity.PathfinderMob;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** With ambientTraffic on, villagers at a wander route's bus stop take fuelled parked cars, up to the cap. */
class AmbientTrafficTest {

    @Test
    void villagersTakeFuelledCarsParkedAtTheStopUpToTheCap(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        w.player.setPos(0, 64, 0);
        // Only the third node is a bus stop, at (0.5, 20.5); the nodes at z 150.5 and 300.5 leave
        // room for the car to pass z 40 later.
        Drive.route(w, "town", RouteMode.WANDER, node(0.5, 0.5), node(0.5, 10.5),
                node(0.5, 20.5).withKind(NodeKind.BUS_STOP).withStopTicks(20), node(0.5, 150.5), node(0.5, 300.5));
        // The last argument is the fuel. At 0, this car is the one closest to the first villager
        // (about 2.8 blocks, against 3.6 for the fuelled car), so a session that skips it shows
        // fuel is checked.
        EntityCarFuelBase empty = w.car(5, 64, 18, 0);
        EntityCarFuelBase fuelled = w.car(5, 64, 23, 2000);
        EntityCarFuelBase spare = w.car(-4, 64, 22, 2000);
        // Stands 6.5 blocks from the stop, against 8.5 for the second villager, so this villager
        // is the one expected to drive first.
        PathfinderMob first = w.spawn(new PathfinderMob(TestWorld.VILLAGER, w.level), 7, 64, 20);
        PathfinderMob second = w.spawn(new PathfinderMob(TestWorld.VILLAGER, w.level), -8, 64, 20);

        // Two hundred ticks on the default config must start no session.
        w.tick(200);
        assertEquals(List.of(), List.copyOf(DriverManager.get().sessions()), "off by default");

        LanmeNiaConfig.SERVER.ambientTraffic.set(true);
        // Cap of 1 while two villagers and two fuelled cars are available.
        LanmeNiaConfig.SERVER.ambientMaxDrivers.set(1);
        w.tick(200);
        assertEquals(1, DriverManager.get().activeCount());
        DriverController session = DriverManager.get().sessions().iterator().next();
        assertNull(session.ownerId(), "nobody's driver");
        assertSame(fuelled, session.vehicle().vehicleEntity(), "the empty car is passed over");
        assertSame(first, session.driver().entity(), "the villager nearest the stop");
        // Polls for up to 400 ticks until the car's z passes 40, well beyond the stop at 20.5.
        assertTrue(Drive.until(w, 400, () -> fuelled.m_20189_() > 40), "drives off along the route");

        // The second villager and the spare car are still free, so only the cap keeps the count at
        // 1 here.
        w.tick(200);
        assertEquals(1, DriverManager.get().activeCount(), "ambientMaxDrivers");
        LanmeNiaConfig.SERVER.ambientMaxDrivers.set(2);
        w.tick(200);
        assertEquals(2, DriverManager.get().activeCount());
        assertSame(spare, second.m_20202_(), "the second villager took the spare car");
        // Still no passengers once both slots are filled.
        assertTrue(empty.m_20197_().isEmpty(), "nobody took the empty car");
    }
}
