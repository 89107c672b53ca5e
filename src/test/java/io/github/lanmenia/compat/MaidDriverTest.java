/*
 * Puts a Touhou Little Maid maid at the wheel of a car and checks both ways her drive starts. One
 * is the planner start through Drive.start and Drive.press. The other is the driving task, which
 * keeps the settings her owner sends in a MaidRouteActionPayload and starts the drive as the world
 * ticks. road builds the shared five-node route, maid spawns a maid with a given owner, and
 * session wraps Drive.session's nullable result in an Optional. The tests check ownership, sleep
 * and seating refusals, car choice, stopping at a chosen stop and forgetting a deleted route.
 */
package io.github.lanmenia.compat;

import static io.github.lanmenia.driver.Drive.node;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;

import de.maxhenkel.car.entity.car.base.EntityCarFuelBase;

import io.github.lanmenia.TestWorld;
import io.github.lanmenia.api.NodeKind;
import io.github.lanmenia.api.RouteMode;
import io.github.lanmenia.compat.touhoulittlemaid.MaidDriveSettings;
import io.github.lanmenia.compat.touhoulittlemaid.TaskDriving;
import io.github.lanmenia.driver.Drive;
import io.github.lanmenia.driver.DriverController;
import io.github.lanmenia.network.MaidRouteActionPayload;
import io.github.lanmenia.network.ModNetwork;
import io.github.lanmenia.network.PlannerActionPayload.Action;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;
import java.util.UUID;


import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A Touhou Little Maid maid at the wheel, from the planner and through her `driving` task. */
class MaidDriverTest {

    /** A straight road from z=0 to z=40; node 2 (z=20) is the bus stop "Market". */
    static void road(TestWorld w, String name, RouteMode mode) {
        // Nodes are 10 blocks apart along z. The third waits 20 ticks and carries the label
        // Market, which the task tests use as the chosen stop.
        Drive.route(w, name, mode, node(0.5, 0.5), node(0.5, 10.5),
                node(0.5, 20.5).withKind(NodeKind.BUS_STOP).withStopTicks(20).withLabel(Optional.of("Market")),
                node(0.5, 30.5), node(0.5, 40.5));
    }

    static EntityMaid maid(TestWorld w, UUID owner, double x, double z) {
        EntityMaid maid = new EntityMaid(w.level);
        maid.setOwnerUUID(owner);
        return w.spawn(maid, x, 64, z);
    }

    private static Optional<DriverController> session(EntityMaid maid) {
        return Optional.ofNullable(Drive.session(maid));
    }

    @Test
    void maidStartedFromThePlannerStandsUpDrivesAndSitsAgain(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        road(w, "north", RouteMode.ONE_WAY);
        EntityMaid maid = maid(w, w.player.m_20148_(), 2, -2);
        maid.m_21837_(true);
        EntityCarFuelBase car = w.car(0.5, 64, -2, 1000);

        Drive.start(w, maid, car, "north");
        // A planner start reports the selected driver and then the route in chat.
        assertTrue(w.chat().stream().anyMatch(line -> line.startsWith("Driver selected: ")), w.chat().toString());
        assertTrue(w.lastChat().endsWith("is driving route north."), w.lastChat());

        boolean stoodToDrive = false;
        for (int i = 0; i < 1200 && session(maid).isPresent(); i++) {
            w.tick(1);
            // Set once any tick finds m_20202_() equal to the car while isMaidInSittingPose is
            // false.
            stoodToDrive |= maid.m_20202_() == car && !maid.isMaidInSittingPose();
        }
        assertTrue(stoodToDrive, "she stands up while at the wheel");
        assertTrue(session(maid).isEmpty(), "the drive ended");
        // Above 37 means within 3.5 of the last node at z = 40.5.
        assertTrue(car.m_20189_() > 37, "the car reached the end of the road: " + car.m_20182_());
        assertTrue(maid.isMaidInSittingPose(), "she sits again once the drive stops");
    }

    @Test
    void plannerStartIsRefusedForAnotherOwnersSleepingOrSeatedMaid(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        road(w, "north", RouteMode.ONE_WAY);
        EntityCarFuelBase car = w.car(0.5, 64, -2, 1000);
        // A random owner UUID is not the player's, so this first start is refused.
        EntityMaid maid = maid(w, UUID.randomUUID(), 2, -2);
        Drive.start(w, maid, car, "north");
        assertTrue(w.chat().stream().anyMatch(line -> line.startsWith("You do not own ")), w.chat().toString());

        maid.setOwnerUUID(w.player.m_20148_());
        maid.setSleeping(true);
        // Each START press retries the same maid and car after one problem has been removed.
        Drive.press(Action.START, "");
        assertTrue(w.chat().stream().anyMatch(line -> line.endsWith(" is asleep.")), w.chat().toString());

        maid.setSleeping(false);
        // After m_7998_ with a second car at x = 9.5, the next start is refused with the sitting
        // message.
        maid.m_7998_(w.car(9.5, 64, -2, 1000), true);
        Drive.press(Action.START, "");
        assertTrue(w.lastChat().endsWith(" is sitting and will not drive."), w.lastChat());
        assertTrue(session(maid).isEmpty());
    }

    @Test
    void drivingTaskTakesTheNearestFreeCarToHerChosenStop(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        // A loop, so ending near Market shows she stops at her chosen stop rather than going
        // round.
        road(w, "north", RouteMode.LOOP);
        EntityMaid maid = maid(w, w.player.m_20148_(), 3, -4);
        maid.setTask(TaskManager.get().getTask(TaskDriving.UID).orElseThrow());
        // From her x = 3, the taken car at 0.5 is 2.5 away, the free one at 7.5 is 4.5 away and
        // the one at 12.5 is 9.5 away. The task must skip the taken car and pick the one at 7.5.
        EntityCarFuelBase taken = w.car(0.5, 64, -4, 1000);
        w.player.m_7998_(taken, true);
        EntityCarFuelBase nearestFree = w.car(7.5, 64, -4, 1000);
        w.car(12.5, 64, -4, 1000);

        // What the task's config screen sends: speed clamps to 100, the stop keeps the route's spelling.
        ModNetwork.sendToServer(new MaidRouteActionPayload(maid.m_19879_(), "north", 250, "market"));
        assertEquals(new MaidDriveSettings("north", 100, "Market"), TaskDriving.settings(maid));

        // The task starts the drive on its own within 100 ticks.
        for (int i = 0; i < 100 && session(maid).isEmpty(); i++) {
            w.tick(1);
        }
        assertSame(nearestFree, session(maid).orElseThrow().vehicle().vehicleEntity());
        for (int i = 0; i < 1200 && session(maid).isPresent(); i++) {
            w.tick(1);
        }
        assertTrue(session(maid).isEmpty(), "the drive to the stop ended");
        assertEquals(20.5, nearestFree.m_20189_(), 3.0, "she stops at Market, not at the end of the loop");
    }

    @Test
    void drivingTaskRules(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        road(w, "north", RouteMode.ONE_WAY);
        EntityMaid maid = maid(w, UUID.randomUUID(), 3, -4);
        maid.setTask(TaskManager.get().getTask(TaskDriving.UID).orElseThrow());
        EntityCarFuelBase dry = w.car(0.5, 64, -4, 0);

        // Only her owner tells her things.
        ModNetwork.sendToServer(new MaidRouteActionPayload(maid.m_19879_(), "north", 50, ""));
        // Her owner is a random UUID, not the sending player, so the settings stay UNSET.
        assertEquals(MaidDriveSettings.UNSET, TaskDriving.settings(maid));

        // A route that does not exist is stored as none, a stop not on the route is dropped.
        maid.setOwnerUUID(w.player.m_20148_());
        ModNetwork.sendToServer(new MaidRouteActionPayload(maid.m_19879_(), "nowhere", 50, "Market"));
        assertEquals(new MaidDriveSettings("", 50, ""), TaskDriving.settings(maid));
        ModNetwork.sendToServer(new MaidRouteActionPayload(maid.m_19879_(), "north", 50, "Harbour"));
        assertEquals(new MaidDriveSettings("north", 50, ""), TaskDriving.settings(maid));

        // Asleep she does not start; awake, a refusal reaches her owner once, however often she retries.
        maid.setSleeping(true);
        w.tick(100);
        assertTrue(w.chat().stream().noneMatch(line -> line.contains("cannot drive")), w.chat().toString());
        maid.setSleeping(false);
        w.tick(500);
        List<String> refusals = w.chat().stream().filter(line -> line.contains("cannot drive")).toList();
        // Over 500 awake ticks she keeps retrying, yet exactly one refusal line reaches chat,
        // naming the dry car's lack of fuel.
        assertEquals(1, refusals.size(), w.chat().toString());
        assertTrue(refusals.get(0).endsWith("has no fuel."), refusals.get(0));
        assertFalse(session(maid).isPresent());

        // Her route deleted, she forgets it at her next try.
        dry.m_146870_();
        Drive.press(Action.DELETE_ROUTE, "north");
        // 220 ticks give her next try time to run and find the route deleted, leaving routeName
        // empty.
        w.tick(220);
        assertEquals("", TaskDriving.settings(maid).routeName());
    }
}
