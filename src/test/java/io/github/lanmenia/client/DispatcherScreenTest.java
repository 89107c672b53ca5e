/*
 * Drives the dispatcher board from end to end. It creates route r with two nodes placed by the
 * planner, starts three zombie drivers from the planner, each with its own car, and then opens the
 * board. It checks the rows and one row's tooltip, that a changed driver stays listed until
 * Refresh, that a selected row's Show route and Recall act on that driver, and that the board asks
 * again by itself as client ticks pass. Screens' helpers type and click as a user would.
 */
package io.github.lanmenia.client;

import static io.github.lanmenia.client.Screens.click;
import static io.github.lanmenia.client.Screens.clickText;
import static io.github.lanmenia.client.Screens.mc;
import static io.github.lanmenia.client.Screens.shows;
import static io.github.lanmenia.client.Screens.type;
import static io.github.lanmenia.client.Screens.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lanmenia.TestWorld;
import io.github.lanmenia.client.screen.DispatcherScreen;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.PathfinderMob;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The dispatcher board opened from the planner: rows of the running drives, Refresh, its own periodic refresh, Show route, Recall. */
class DispatcherScreenTest {
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;

    @Test
    void boardListsDrivesAndActsOnThem(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        w.player.useItem(HAND);
        type(widget("New route name"), "r");
        click("Create");
        w.player.useItemOn(new BlockPos(0, 63, 10), Direction.UP, HAND);
        w.player.useItemOn(new BlockPos(0, 63, 30), Direction.UP, HAND);
        click("Hide route");
        List<PathfinderMob> drivers = new ArrayList<>();
        for (String name : List.of("Ann", "Bob", "Cy")) {
            // drivers.size() is read before add, so the zombies stand at x 0, 10 and 20, and after
            // add their cars stand at 13, 23 and 33.
            PathfinderMob driver = w.zombie(drivers.size() * 10, 64, 0);
            driver.setCustomName(Component.literal(name));
            drivers.add(driver);
            // The driver and then the car are picked with the planner, and the planner is reopened
            // to press Start for that pair.
            w.player.interactOn(driver, HAND);
            Entity car = w.car(drivers.size() * 10 + 3, 64, 0, 1000);
            car.setCustomName(Component.literal(name + "'s car"));
            w.player.interactOn(car, HAND);
            w.player.useItem(HAND);
            click("Start");
        }
        click("Dispatcher");
        assertInstanceOf(DispatcherScreen.class, Screens.screen());
        assertTrue(shows("Dispatcher: 3 driving") && shows("Ann") && shows("Cy") && shows("r") && shows("Walking to the vehicle"));
        // Each car was filled with 1000, shown as 20%; the speed reads 0.0 while the driver is
        // still walking.
        assertTrue(shows("0.0") && shows("20%"), "speed and fuel");
        assertTrue(mc().renderFrame(200, 100).texts.stream().anyMatch(t -> t.text().equals("Vehicle: Ann's car, progress: 1/2")), "a row's tooltip");

        // The board is a snapshot: Refresh asks again.
        drivers.get(0).m_146870_();
        // After the change to Ann's zombie and one server tick, the board still reads 3 because it
        // has not asked again.
        w.tick(1);
        assertTrue(shows("Dispatcher: 3 driving"));
        click("Refresh");
        assertTrue(shows("Dispatcher: 2 driving") && !shows("Ann"));

        // A row is selected by clicking it; the actions apply to it.
        clickText("Cy");
        click("Show route");
        assertEquals("r", RouteOverlay.currentRoute());
        // Recall also updates the board without Refresh, leaving only Bob.
        click("Recall");
        assertEquals("Cy was recalled.", w.lastChat());
        assertTrue(shows("Dispatcher: 1 driving") && shows("Bob"));

        // While open it asks by itself every 40 client ticks.
        drivers.get(1).m_146870_();
        w.tick(1);
        // 39 client ticks are not enough; the 40th sends the request.
        for (int i = 0; i < 39; i++) mc().tick();
        assertTrue(shows("Bob"));
        mc().tick();
        assertTrue(shows("Nobody is driving."));
        // With no rows left, Recall's f_93623_ flag reads false.
        assertFalse(widget("Recall").f_93623_);
    }
}
