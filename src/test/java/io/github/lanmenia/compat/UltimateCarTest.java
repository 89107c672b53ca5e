/*
 * Drives an Ultimate Car with a zombie through the planner flow and checks the car's own systems
 * rather than the route. The engine must be started, the peak speed must stay within maxSpeed
 * times modifier, fuel must drop and steering must be released at the end. A bus route with two
 * BUS_STOP nodes shows passengers are limited by the car's seats, and a full car refuses a new
 * driver. Starts with no fuel or no engine power are refused with a chat reason.
 */
package io.github.lanmenia.compat;

import static io.github.lanmenia.driver.Drive.node;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.maxhenkel.car.entity.car.base.EntityCarFuelBase;

import io.github.lanmenia.TestWorld;
import io.github.lanmenia.api.NodeKind;
import io.github.lanmenia.api.RouteMode;
import io.github.lanmenia.api.RouteNode;
import io.github.lanmenia.driver.Drive;
import io.github.lanmenia.driver.DriverController;

import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** An Ultimate Car driven by a mob: engine, speed, fuel, seats (the route itself: DriveRouteTest). */
class UltimateCarTest {

    /**
     * Builds a node that holds for 20 ticks; a null label becomes an empty Optional.
     */
    static RouteNode stop(double x, double z, NodeKind kind, String label) {
        return node(x, z).withKind(kind).withStopTicks(20).withLabel(Optional.ofNullable(label));
    }

    @Test
    void carIsDrivenAroundACornerOnItsOwnEngineAndFuel(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        Drive.route(w, "corner", RouteMode.ONE_WAY, node(0.5, 0.5), node(0.5, 15.5), node(0.5, 30.5), node(15.5, 30.5), node(30.5, 30.5));
        PathfinderMob zombie = w.zombie(2, 64, -3);
        EntityCarFuelBase car = w.car(0.5, 64, -3, 1000);
        Drive.start(w, zombie, car, "corner");

        // started and fastest are latched over the whole run, because both are only visible while
        // driving and the loop may outlast the session.
        boolean started = false;
        float fastest = 0;
        // The loop ends as soon as the session is gone, which a one-way route does on arrival;
        // 1500 ticks is only the cap.
        for (int i = 0; i < 1500 && Drive.session(zombie) != null; i++) {
            w.tick(1);
            started |= car.isStarted();
            fastest = Math.max(fastest, Math.abs(car.getSpeed()));
        }
        assertTrue(started, "the engine was started");
        assertTrue(Drive.session(zombie) == null, "the drive ended");
        // The small epsilon allows for float rounding when the speed reaches exactly maxSpeed *
        // modifier.
        assertTrue(fastest > 0.2F && fastest <= car.maxSpeed * car.modifier + 1e-6F, "speed " + fastest);
        assertTrue(car.getFuelAmount() < 1000, "fuel was burnt");
        assertFalse(car.isLeft() || car.isRight(), "steering released");
        assertTrue(zombie.m_20202_() == car, "the driver stays at the wheel after a one-way drive");
    }

    @Test
    void seatsCarryAsManyPassengersAsTheCarHasRoomFor(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        Drive.route(w, "bus", RouteMode.ONE_WAY, node(0.5, 0.5), stop(0.5, 15.5, NodeKind.BUS_STOP, "Mill"),
                stop(0.5, 30.5, NodeKind.BUS_STOP, "Bridge"), node(0.5, 45.5));
        PathfinderMob zombie = w.zombie(2, 64, -3);
        EntityCarFuelBase car = w.car(0.5, 64, -3, 1000);
        // The two villagers stand on either side of the road at z 15.5, beside the Mill stop, and
        // both get NoAI before the start.
        PathfinderMob first = w.spawn(new PathfinderMob(TestWorld.VILLAGER, w.level), 3.5, 64, 15.5);
        PathfinderMob second = w.spawn(new PathfinderMob(TestWorld.VILLAGER, w.level), -2.5, 64, 15.5);
        first.m_21557_(true);
        second.m_21557_(true);
        Drive.start(w, zombie, car, "bus");

        int most = 0;
        boolean bothRode = false;
        for (int i = 0; i < 2000 && Drive.session(zombie) != null; i++) {
            w.tick(1);
            // The count includes the driver, so a maximum of 2 means driver plus one passenger.
            most = Math.max(most, car.m_20197_().size());
            bothRode |= first.m_20202_() == car && second.m_20202_() == car;
        }
        assertEquals(2, most, "driver and one passenger: the car has two seats");
        assertFalse(bothRode, "never more passengers than seats");

        // A full car takes no driver.
        car.passengerSize = 1;
        PathfinderMob other = w.zombie(2, 64, 40);
        // The old driver gets off and the first villager is seated, so with passengerSize 1 the
        // car is already full when the new zombie tries to board.
        zombie.m_8127_();
        first.m_7998_(car, true);
        Drive.start(w, other, car, "bus");
        DriverController failed = Drive.session(other);
        // The session exists right after the start; the boarding failure is only recorded on it
        // after the zombie has tried, so it is read 60 ticks later.
        w.tick(60);
        assertEquals("The driver could not get into the vehicle.", failed.errorReason().getString());
    }

    @Test
    void startIsRefusedWithoutFuelOrEngine(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        Drive.route(w, "short", RouteMode.ONE_WAY, node(0.5, 0.5), node(0.5, 30.5));
        PathfinderMob zombie = w.zombie(2, 64, -3);
        // Fuel 0 makes the first start fail with the no-fuel reason before any engine check.
        EntityCarFuelBase car = w.car(0.5, 64, -3, 0);
        Drive.start(w, zombie, car, "short");
        assertTrue(w.lastChat().endsWith(" has no fuel."), w.lastChat());

        car.fill(new FluidStack(TestWorld.BIO_DIESEL, 100), IFluidHandler.FluidAction.EXECUTE);
        // With 100 bio diesel the fuel check passes, and acceleration 0 then makes the engine
        // check fail.
        car.acceleration = 0;
        Drive.start(w, zombie, car, "short");
        assertTrue(w.lastChat().endsWith(" has no working engine."), w.lastChat());
        // Neither refused start leaves a session behind.
        assertTrue(Drive.session(zombie) == null);
    }
}
