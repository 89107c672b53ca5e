/*
 * Tests that a tamed wolf and a zombie can be started as drivers through the planner flow in
 * Drive, on a straight one-way road that both tests share. While its session is DRIVING the pet
 * must be standing and hold the NoAI flag. After the STOP button both its AI and its sitting pose
 * come back. A mob whose NoAI was already set before the start keeps it after stopping.
 */
package io.github.lanmenia.compat;

import static io.github.lanmenia.driver.Drive.node;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.maxhenkel.car.entity.car.base.EntityCarFuelBase;

import io.github.lanmenia.TestWorld;
import io.github.lanmenia.api.RouteMode;
import io.github.lanmenia.driver.Drive;
import io.github.lanmenia.driver.DriverState;
import io.github.lanmenia.network.PlannerActionPayload.Action;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.TamableAnimal;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A mob in #lanmenia:allowed_drivers drives; a sitting pet stands up; NoAI while driving, restored after. */
class TaggedDriverTest {

    /**
     * The owner is a parameter so the test player can own the wolf; refusedStarts in
     * DriveRouteTest shows that a wolf owned by someone else is refused.
     */
    private static TamableAnimal wolf(TestWorld w, UUID owner) {
        TamableAnimal wolf = w.spawn(new TamableAnimal(TestWorld.WOLF, w.level), 2, 64, -2);
        wolf.setOwnerUUID(owner);
        // Both calls take true so the wolf starts out sitting, the state the test expects to be
        // undone while driving and restored after STOP.
        wolf.m_21839_(true);
        wolf.m_21837_(true);
        return wolf;
    }

    private static EntityCarFuelBase road(TestWorld w) {
        // Three nodes run along x 0.5 up to z 80.5, and the car with 2000 fuel is spawned at z -2,
        // behind the first node.
        Drive.route(w, "road", RouteMode.ONE_WAY, node(0.5, 0.5), node(0.5, 40.5), node(0.5, 80.5));
        return w.car(0.5, 64, -2, 2000);
    }

    @Test
    void aSittingPetDrivesAndIsPutBackAfter(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        TamableAnimal wolf = wolf(w, w.player.m_20148_());
        Drive.start(w, wolf, road(w), "road");

        // Waits at most 100 ticks; the checks on the pet below only mean something once it has
        // boarded.
        assertTrue(Drive.until(w, 100, () -> Drive.session(wolf).state() == DriverState.DRIVING));
        assertFalse(wolf.m_21825_() || wolf.isInSittingPose(), "stood up to drive");
        assertTrue(wolf.m_21525_(), "NoAI while driving");
        // The assertions right after this have no tick in between, so AI and pose must be restored
        // by the time the STOP press has been handled.
        Drive.press(Action.STOP, "");
        assertFalse(wolf.m_21525_(), "AI back");
        assertTrue(wolf.m_21825_() && wolf.isInSittingPose(), "sits again");
    }

    @Test
    void aMobThatHadNoAiKeepsIt(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        EntityCarFuelBase car = road(w);
        PathfinderMob zombie = w.zombie(2, 64, -2);
        // NoAI is set before the start, so the session must put back the earlier value rather than
        // clear it on stop.
        zombie.m_21557_(true);
        Drive.start(w, zombie, car, "road");
        assertTrue(Drive.until(w, 100, () -> Drive.session(zombie).state() == DriverState.DRIVING));
        Drive.press(Action.STOP, "");
        assertTrue(zombie.m_21525_(), "a mob that had NoAI keeps it");
    }
}
