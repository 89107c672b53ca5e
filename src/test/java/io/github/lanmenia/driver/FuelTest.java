/*
 * Checks how a driving session handles fuel: one warning when the tank gets low, an error and an
 * ended session when it runs dry, and filling up at a fuel stop. Each test builds a route with
 * Drive.route, places a zombie and a car, and binds them with Drive.start. It then reads the
 * resulting DriverController back through Drive.session. TestWorld.tick advances the game, and the
 * assertions read chat, driver state and fuel amounts. The @BeforeEach method makes a fresh world
 * for each test, so routes and chat from one test never reach another.
 */
package io.github.lanmenia.driver;

import static org.junit.jupiter.api.Assertions.*;

import de.maxhenkel.car.entity.car.base.EntityCarFuelBase;

import io.github.lanmenia.Pump;
import io.github.lanmenia.TestWorld;
import io.github.lanmenia.api.NodeKind;
import io.github.lanmenia.api.RouteMode;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.PathfinderMob;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FuelTest {
    private TestWorld w;

    @BeforeEach
    void world(@TempDir Path dir) {
        w = new TestWorld(dir);
    }

    /** A square circuit of 20 blocks a side at x, looped. */
    private DriverController loop(String name, double x, int fuel) {
        // The last node, at x + 5.5, lies on the first leg back toward the start, so LOOP mode
        // closes the square close to where the car set off.
        Drive.route(w, name, RouteMode.LOOP, Drive.node(x + 0.5, 0.5), Drive.node(x + 0.5, 20.5), Drive.node(x + 20.5, 20.5),
                Drive.node(x + 20.5, 0.5), Drive.node(x + 5.5, 0.5));
        PathfinderMob zombie = w.zombie(x + 3, 64, -6);
        EntityCarFuelBase car = w.car(x + 0.5, 64, -4, fuel);
        car.setCustomName(Component.literal("Car " + name));
        // The session is looked up by the driving entity, so it can only be read once Drive.start
        // has bound that entity to the car.
        Drive.start(w, zombie, car, name);
        return Drive.session(zombie);
    }

    /** The owner is warned once as the tank drops under 15 %; an empty tank ends the session. */
    @Test
    void lowFuelWarningAndRunningOut() {
        // The circuits are 120 blocks apart on x, so their cars never meet. 770 units carry the
        // first car across the 15 % mark while it drives on, and 25 units run out well inside the
        // 600 ticks.
        DriverController low = loop("low", -60, 770);
        DriverController dry = loop("dry", 60, 25);
        w.tick(600);
        String warning = "Car low is low on fuel (15%).";
        // Counting exact matches checks that the warning is sent once rather than on every tick
        // below the threshold; the whole chat log is the failure message.
        assertEquals(1, w.chat().stream().filter(warning::equals).count(), w.chat().toString());
        assertTrue(low.state().isActive(), "low is not empty: it drives on");
        assertEquals(DriverState.ERROR, dry.state());
        assertEquals("Car dry has no fuel.", dry.errorReason().getString(), "the engine died and will not start");
        // An ended session is no longer registered for its driver, so the lookup returns null.
        assertNull(Drive.session(dry.driver().entity()));
    }

    /** At a fuel stop the driver fills up from a pump beside it, then drives on. */
    @Test
    void refuelsFromAPumpAtAFuelStop() {
        // The pump stands beside the fuel-stop node at (0.5, 20.5) and holds 10000 units, far more
        // than one fill needs.
        Pump.Tank pump = Pump.place(w.level, new BlockPos(3, 64, 20), TestWorld.BIO_DIESEL, 10000);
        Drive.route(w, "fuel", RouteMode.ONE_WAY, Drive.node(0.5, 0.5),
                Drive.node(0.5, 20.5).withKind(NodeKind.FUEL_STOP), Drive.node(0.5, 40.5));
        PathfinderMob zombie = w.zombie(3, 64, -6);
        EntityCarFuelBase car = w.car(0.5, 64, -4, 1000);
        Drive.start(w, zombie, car, "fuel");
        DriverController c = Drive.session(zombie);
        // The test waits for the hold first, so `before` records the tank level from the start of
        // the fill.
        assertTrue(Drive.until(w, 200, c::isHoldingAtStop), "held at the fuel stop");
        int before = car.getFuelAmount();
        // Progress naming node 3 means the driver has passed the fuel stop, the second of three
        // nodes, and is heading for the last.
        assertTrue(Drive.until(w, 600, () -> c.progress().startsWith("3/")), "left once full");
        assertTrue(car.getFuelAmount() >= 0.98 * car.getMaxFuel(), "filled up: " + car.getFuelAmount());
        // What the pump gave, less what the idling engine burnt meanwhile (a unit every 10 ticks).
        assertEquals(10000 - pump.stack.getAmount(), car.getFuelAmount() - before, 50, "from the pump");
        assertTrue(Drive.until(w, 300, () -> c.state() == DriverState.ARRIVED));
    }
}
