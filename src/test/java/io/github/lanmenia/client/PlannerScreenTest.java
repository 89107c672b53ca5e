/*
 * Walks each control on the planner screen and checks both the screen text and what the server
 * did, read from chat, from the planner stack and from the route overlay. Each step builds on the
 * one before: routes are created and deleted, the remaining route is picked, the slider and loop
 * are set, two nodes are placed for the overlay, a zombie and a car are picked so Start and Stop
 * work, and at the end the editor, the dispatcher and the close button are tried. The planner is
 * reopened with useItem before each of the last two buttons.
 */
package io.github.lanmenia.client;

import static io.github.lanmenia.client.Screens.click;
import static io.github.lanmenia.client.Screens.screen;
import static io.github.lanmenia.client.Screens.shows;
import static io.github.lanmenia.client.Screens.type;
import static io.github.lanmenia.client.Screens.widget;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lanmenia.TestWorld;
import io.github.lanmenia.client.screen.DispatcherScreen;
import io.github.lanmenia.client.screen.PlannerScreen;
import io.github.lanmenia.client.screen.RouteEditorScreen;
import io.github.lanmenia.item.PlannerSelection;
import io.github.lanmenia.item.RoutePlannerItem;

import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.CommonComponents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.PathfinderMob;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The planner screen opened by using the planner; each control goes through the server and back. */
class PlannerScreenTest {
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;

    @Test
    void controlsWorkThroughTheServer(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        w.player.useItem(HAND);
        assertInstanceOf(PlannerScreen.class, screen());
        assertTrue(shows("Route: none") && shows("Status: Idle") && shows("Driver: none"));
        // With no route chosen, Start, Delete and Edit route all have f_93623_ false.
        assertFalse(widget("Start").f_93623_ || widget("Delete").f_93623_ || widget("Edit route").f_93623_);

        // New route: the typed name is made storable, a second one of the same name is refused.
        type(widget("New route name"), "Main Line");
        click("Create");
        assertEquals("Route main_line created.", w.lastChat());
        assertTrue(shows("Route: main_line"));
        // Typing main_line directly clashes with the stored name.
        type(widget("New route name"), "main_line");
        click("Create");
        assertEquals("A route named main_line already exists.", w.lastChat());
        type(widget("New route name"), "beta");
        click("Create");
        // Delete removes the selected route, beta, the last one created, and the screen falls back
        // to none.
        click("Delete");
        assertEquals("Route beta deleted.", w.lastChat());
        assertTrue(shows("Route: none"));
        // Pressing the route button moves from none to the only route left.
        click("Route: none");
        assertTrue(shows("Route: main_line"));

        // Speed slider at its middle: 0.1 + 0.5 * 0.9; loop toggled. Both kept in the stack.
        AbstractWidget slider = screen().children().stream().filter(AbstractSliderButton.class::isInstance).findFirst().orElseThrow();
        click(slider);
        click("Loop: Off");
        assertTrue(shows("Speed: 55%") && shows("Loop: On"));
        // Read from the planner stack in the player's hand, not from the screen.
        PlannerSelection selection = RoutePlannerItem.selection(w.planner());
        assertEquals(Optional.of("main_line"), selection.route());
        // Compared within 1e-4, as float arithmetic need not give 0.55 exactly.
        assertEquals(0.55f, selection.speed(), 1e-4);
        assertTrue(selection.loop());

        // Show and hide the route (two nodes placed with the planner).
        w.player.useItemOn(new BlockPos(0, 63, 4), Direction.UP, HAND);
        w.player.useItemOn(new BlockPos(0, 63, 14), Direction.UP, HAND);
        click("Hide route");
        // Hide leaves no route in the overlay; Show then puts main_line in it.
        assertFalse(RouteOverlay.hasRoute());
        click("Show route");
        assertEquals("main_line", RouteOverlay.currentRoute());
        click("Hide route");

        // Start and Stop with a driver and a vehicle picked by the planner.
        PathfinderMob zombie = w.zombie(3, 64, 0);
        w.player.interactOn(zombie, HAND);
        // The driver is picked first, then a car filled with 1000.
        w.player.interactOn(w.car(6, 64, 0, 1000), HAND);
        // Reopening the planner shows the picked driver.
        w.player.useItem(HAND);
        assertTrue(shows("Driver: " + zombie.m_5446_().getString()));
        click("Start");
        // Only the ending is checked, since the message starts with the zombie's name.
        assertTrue(w.lastChat().endsWith("is driving route main_line."), w.lastChat());
        assertFalse(shows("Status: Idle"));
        // Start's f_93623_ is false while driving and true again after Stop.
        assertFalse(widget("Start").f_93623_);
        click("Stop");
        assertEquals("Drive stopped.", w.lastChat());
        assertTrue(shows("Status: Idle") && widget("Start").f_93623_);

        click("Edit route");
        // The editor opens on the route selected in the planner.
        assertEquals("main_line", assertInstanceOf(RouteEditorScreen.class, screen()).routeName());
        w.player.useItem(HAND);
        click("Dispatcher");
        assertInstanceOf(DispatcherScreen.class, screen());
        w.player.useItem(HAND);
        // Presses the button labelled with the text of CommonComponents.f_130655_; afterwards no
        // screen is open.
        click(CommonComponents.f_130655_.getString());
        assertNull(screen());
    }
}
