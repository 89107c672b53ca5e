/*
 * Checks two ways a session ends early: a player taking the car's seat, and the planner's STOP
 * action. driveOff lays a straight 80-block one-way route, starts the given driver on it and waits
 * until the car is moving, so each test interrupts a session that is already under way.
 */
package io.github.lanmenia.driver;

import static io.github.lanmenia.driver.Drive.node;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.maxhenkel.car.entity.car.base.EntityCarFuelBase;

import io.github.lanmenia.TestWorld;
import io.github.lanmenia.api.RouteMode;
import io.github.lanmenia.network.PlannerActionPayload.Action;

import java.nio.file.Path;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.PathfinderMob;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A player taking the seat ends the session; the planner's Stop ends one while driving (Recall: DispatcherJobsTest). */
class HandOverTest {

    private static EntityCarFuelBase driveOff(TestWorld w, Entity driver) {
        Drive.route(w, "street", RouteMode.ONE_WAY, node(0.5, 0.5), node(0.5, 40.5), node(0.5, 80.5));
        EntityCarFuelBase car = w.car(0.5, 64, -2, 2000);
        Drive.start(w, driver, car, "street");
        // A speed above 0.1 shows the car has really set off, so the interruption comes while
        // driving and not at the start.
        assertTrue(Drive.until(w, 200, () -> car.getSpeed() > 0.1F), "driving");
        return car;
    }

    @Test
    void aPlayerTakingTheSeatEndsTheSession(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        PathfinderMob zombie = w.zombie(2, 64, -2);
        EntityCarFuelBase car = driveOff(w, zombie);

        zombie.m_8127_();
        w.player.m_7998_(car, true);
        // One tick is enough for the session to notice the new occupant and end itself.
        w.tick(1);
        assertNull(Drive.session(zombie));
        assertEquals("A player took the wheel from entity.minecraft.zombie.", w.lastChat());
        assertTrue(w.player.m_20202_() == car, "the player keeps the wheel");
    }

    @Test
    void plannerStopHaltsTheCar(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        PathfinderMob zombie = w.zombie(2, 64, -2);
        EntityCarFuelBase car = driveOff(w, zombie);
        // The route name is empty, yet this session still stops, and the car's speed is 0 at once,
        // with no tick run in between.
        Drive.press(Action.STOP, "");
        assertNull(Drive.session(zombie));
        assertEquals(0F, car.getSpeed());
    }
}
