/*
 * Drives the route editor through the same planner flow a player uses and checks each control
 * against the route held in RouteStore. openEditor builds a ten-node route named r and leaves the
 * editor open. Each test then clicks widgets by their text through the Screens helpers. After each
 * step it reads both the drawn strings and a fresh copy of the stored route from stored. The first
 * test covers the node list and the controls for one node, including Move, which closes the editor
 * until the next planner use on a block; the second covers route-wide settings and the Reverse,
 * Smooth and Check actions.
 */
package io.github.lanmenia.client;

import static io.github.lanmenia.client.Screens.click;
import static io.github.lanmenia.client.Screens.drawn;
import static io.github.lanmenia.client.Screens.screen;
import static io.github.lanmenia.client.Screens.shows;
import static io.github.lanmenia.client.Screens.type;
import static io.github.lanmenia.client.Screens.widget;
import static io.github.lanmenia.client.Screens.widgets;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lanmenia.TestWorld;
import io.github.lanmenia.api.NodeKind;
import io.github.lanmenia.api.Route;
import io.github.lanmenia.api.RouteMode;
import io.github.lanmenia.api.RouteNode;
import io.github.lanmenia.api.SignalPhase;
import io.github.lanmenia.client.screen.RouteEditorScreen;
import io.github.lanmenia.route.RouteStore;

import java.nio.file.Path;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The route editor opened from the planner's Edit; every control changes the stored route and the editor shows it. */
class RouteEditorScreenTest {
    private static final InteractionHand HAND = InteractionHand.MAIN_HAND;

    /** Creates route "r" in the planner screen, places ten nodes with an L-bend at the sixth, and opens the editor. */
    private static TestWorld openEditor(Path dir) {
        TestWorld w = new TestWorld(dir);
        w.player.useItem(HAND);
        type(widget("New route name"), "r");
        click("Create");
        // Nodes 1 to 6 run along z at (0, 63, 0), (0, 63, 4) up to (0, 63, 20). Nodes 7 to 10 then
        // run along x at (4, 63, 20) through (16, 63, 20), since (i - 5) * 4 gives 4, 8, 12 and 16
        // for i = 6 to 9.
        for (int i = 0; i < 10; i++) w.player.useItemOn(i < 6 ? new BlockPos(0, 63, i * 4) : new BlockPos((i - 5) * 4, 63, 20), Direction.UP, HAND);
        click("Edit route");
        assertInstanceOf(RouteEditorScreen.class, screen());
        return w;
    }

    /**
     * Reads the route from the store on every call, so each assertion sees what the editor has
     * just saved; orElseThrow fails the test if the route is missing.
     */
    private static Route stored(TestWorld w, String name) {
        return RouteStore.get(w.level).find(name).orElseThrow();
    }

    @Test
    void nodeListAndNodeControls(@TempDir Path dir) {
        TestWorld w = openEditor(dir);
        assertTrue(shows("Route editor: r") && shows("Waypoint 1 of 10"));
        // The list shows eight rows at a time: rows 1 to 8 at the top, where the ▲ widget's
        // f_93623_ is false.
        assertTrue(shows("8") && !shows("9") && !widget("\u25b2").f_93623_);
        // After m_6050_ at (100, 100) with -1 the window is one row lower, rows 2 to 9; the ▼
        // click then brings it to rows 3 to 10, the end, where ▼'s f_93623_ is false as well.
        screen().m_6050_(100, 100, -1);
        assertTrue(shows("9") && !shows("1"));
        click("\u25bc");
        assertTrue(shows("10") && !shows("2") && !widget("\u25bc").f_93623_);

        click("3");
        assertTrue(shows("Waypoint 3 of 10"));
        // The kind button steps to the next kind on each click, Waypoint to Timed stop here. The
        // first + then raises the stop time and the second - lowers the speed limit, giving 20
        // ticks (1 s) and a factor of 0.9.
        click("Waypoint");
        click(widgets("+").get(0));
        click(widgets("-").get(1));
        assertTrue(shows("Timed stop") && shows("Stop: 1 s") && shows("Speed limit: 90%"));
        // node(2) is waypoint 3: stored indices start at 0 while the screen counts from 1.
        RouteNode node = stored(w, "r").node(2);
        assertEquals(NodeKind.TIMED_STOP, node.kind());
        assertEquals(20, node.stopTicks());
        assertEquals(Optional.of(0.9), node.speedFactor());

        // Further kind clicks pass through Stop sign and Traffic light to the kind the row below
        // tags BUS. While the kind is Traffic light, Signal: Redstone sets phase A.
        click("Timed stop");
        click("Stop sign");
        click("Signal: Redstone");
        assertEquals(SignalPhase.PHASE_A, stored(w, "r").node(2).signal());
        click("Traffic light");
        type(widget("Stop name"), "Market");
        click("Set");
        assertEquals(Optional.of("Market"), stored(w, "r").node(2).label());
        // A list row joins the waypoint number, a kind tag, the label and the speed limit.
        assertTrue(shows("3  BUS Market 90%"));

        click("Delete waypoint");
        assertEquals(9, stored(w, "r").size());
        // After the delete the selection stays at position 3 of the shorter list.
        assertTrue(shows("Waypoint 3 of 9"));

        // Move: the editor closes, the next planner use on a block moves the node and reopens it.
        click("Move");
        assertNull(screen());
        assertEquals("Use the planner on a block to move waypoint 3 there.", w.lastChat());
        w.player.useItemOn(new BlockPos(9, 63, 9), Direction.UP, HAND);
        // Block (9, 63, 9) used on its top face becomes the point (9.5, 64, 9.5): the block's x
        // and z centre, one above it.
        assertEquals(new Vec3(9.5, 64, 9.5), stored(w, "r").nodePosition(2));
        assertInstanceOf(RouteEditorScreen.class, screen());
    }

    @Test
    void routeWideControls(@TempDir Path dir) {
        TestWorld w = openEditor(dir);
        assertTrue(shows("Lane: centre") && shows("Service: all day"));
        // The Mode button cycles, One way to Loop here. The first ► moves the lane from centre to
        // 0.5 right, and the second ◄ moves the service start to hour 23, shown as 23:00 to 24:00.
        click("Mode: One way");
        click(widgets("\u25ba").get(0));
        click(widgets("\u25c4").get(1));
        click("Priority: Off");
        assertTrue(shows("Mode: Loop") && shows("Lane: 0.5 right") && shows("Service: 23:00 to 24:00") && shows("Priority: On"), drawn()::toString);
        Route route = stored(w, "r");
        assertEquals(RouteMode.LOOP, route.mode());
        assertEquals(0.5, route.laneOffset(), 1e-9);
        assertEquals(23, route.serviceStart());
        assertTrue(route.priority());

        click("Reverse");
        assertEquals("Reverse route r_return saved.", w.lastChat());
        // Reverse stores the nodes in opposite order under r_return, so r's first node is
        // r_return's last, index 9 of 10.
        assertEquals(stored(w, "r").nodePosition(0), stored(w, "r_return").nodePosition(9));
        click("Smooth");
        // The stored route grows past the ten placed nodes once smoothed.
        assertTrue(stored(w, "r").size() > 10);
        // Clearing the chat makes the Check report the first line read below.
        w.player.messages.clear();
        // The Check button is matched by the start of its label rather than the whole text.
        click(screen().children().stream().filter(b -> b.getMessage().getString().startsWith("Check")).findFirst().orElseThrow());
        assertTrue(w.chat().get(0).startsWith("Route r: "), w.chat()::toString);
    }
}
