/*
 * Runs a one-way bus line with two labelled BUS_STOP nodes. It checks that an idle villager near
 * one stop boards and gets off at the next stop, and that stopping the session puts every rider
 * off. stop builds the labelled stop nodes with a 30-tick dwell. startLine lays the route, gives
 * the car four seats and starts the zombie on it. Where a rider boards or leaves is judged by the
 * car's position, which must be within 3 blocks of the stop's coordinate.
 */
package io.github.lanmenia.driver;

import static io.github.lanmenia.driver.Drive.node;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.maxhenkel.car.entity.car.base.EntityCarFuelBase;

import io.github.lanmenia.TestWorld;
import io.github.lanmenia.api.NodeKind;
import io.github.lanmenia.api.RouteMode;
import io.github.lanmenia.api.RouteNode;
import io.github.lanmenia.network.PlannerActionPayload.Action;

import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.phys.Vec3;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Idle mobs at a named bus stop board, ride to another named stop and get off; all get off at the end. */
class PassengersTest {

    private static RouteNode stop(double z, String name) {
        return node(0.5, z).withKind(NodeKind.BUS_STOP).withStopTicks(30).withLabel(Optional.of(name));
    }

    /** A line Market (z 20) - Harbour (z 40), a villager waiting at Market, a zombie driving. */
    private static EntityCarFuelBase startLine(TestWorld w, PathfinderMob zombie) {
        Drive.route(w, "line", RouteMode.ONE_WAY, node(0.5, 0.5), node(0.5, 10.5), stop(20.5, "Market"),
                node(0.5, 30.5), stop(40.5, "Harbour"), node(0.5, 50.5), node(0.5, 60.5));
        EntityCarFuelBase car = w.car(0.5, 64, -2, 2000);
        car.passengerSize = 4; // room for more riders than a stop boards
        // One offset per seat, matching passengerSize of 4, so every seat index has an entry.
        car.playerOffsets = new Vec3[] {Vec3.f_82478_, Vec3.f_82478_, Vec3.f_82478_, Vec3.f_82478_};
        Drive.start(w, zombie, car, "line");
        return car;
    }

    @Test
    void ridesFromOneStopToTheOther(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        PathfinderMob zombie = w.zombie(2, 64, -2);
        // The rider spawns 4 blocks east of the Market node, so it is beside that stop when the
        // bus halts there.
        PathfinderMob rider = w.spawn(new PathfinderMob(TestWorld.VILLAGER, w.level), 4.5, 64, 20.5);
        EntityCarFuelBase car = startLine(w, zombie);

        assertTrue(Drive.until(w, 400, () -> rider.m_20202_() == car), "boards at Market");
        // Only this villager is nearby, so the session counts exactly one passenger.
        assertEquals(1, Drive.session(zombie).passengerCount());
        assertTrue(Math.abs(car.m_20189_() - 20.5) < 3, "boarded while the bus stood at Market");
        assertTrue(Drive.until(w, 400, () -> rider.m_20202_() != car), "gets off again");
        assertTrue(Math.abs(car.m_20189_() - 40.5) < 3, "got off at Harbour, not at " + car.m_20189_());
    }

    @Test
    void everyoneGetsOffWhenTheSessionEnds(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        PathfinderMob zombie = w.zombie(2, 64, -2);
        PathfinderMob rider = w.spawn(new PathfinderMob(TestWorld.VILLAGER, w.level), 4.5, 64, 20.5);
        // The baby stands a block from the first rider, so only its age can keep it off the bus.
        PathfinderMob baby = w.spawn(new PathfinderMob(TestWorld.VILLAGER, w.level), 3.5, 64, 21.5);
        baby.setBaby(true);
        EntityCarFuelBase car = startLine(w, zombie);

        assertTrue(Drive.until(w, 400, () -> rider.m_20202_() == car));
        // Forty more ticks give the baby the same chance to board before the check.
        w.tick(40);
        assertFalse(baby.m_20159_(), "a baby does not board");
        // Stopping mid-line, with the rider still aboard, shows that riders are put off when the
        // session ends and not only at a stop.
        Drive.press(Action.STOP, "line");
        assertNull(Drive.session(zombie));
        assertFalse(rider.m_20159_(), "the rider got off when the session was stopped");
    }
}
