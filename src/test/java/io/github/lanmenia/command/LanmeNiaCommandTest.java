/*
 * Runs /lanmenia route commands as the test player through the host and checks their return
 * values, chat replies, stored routes and the client overlay. testcircuit creates two routes
 * around the player's position and refuses a repeated or unfit name without adding any. show and
 * hide then set and clear the overlay's current route, and show refuses a name the store does not
 * hold.
 */
package io.github.lanmenia.command;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lanmenia.TestWorld;
import io.github.lanmenia.api.Route;
import io.github.lanmenia.api.RouteMode;
import io.github.lanmenia.client.RouteOverlay;
import io.github.lanmenia.navigation.Geometry;
import io.github.lanmenia.route.RouteStore;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /lanmenia route show, hide and testcircuit, typed by the player. */
class LanmeNiaCommandTest {

    @Test
    void routeCommands(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        RouteStore store = RouteStore.get(w.server);
        Vec3 centre = new Vec3(100, 70, -40);
        w.player.setPos(centre);

        // testcircuit returns 2, one per route it creates: the loop demo and demo_cross.
        assertEquals(2, w.host.runCommand(w.player, "/lanmenia route testcircuit demo"));
        List<String> chat = w.chat();
        assertEquals(List.of("Route demo created.", "Route demo_cross created."), chat.subList(chat.size() - 2, chat.size()));
        Route loop = store.find("demo").orElseThrow();
        assertEquals(Level.OVERWORLD, loop.dimension());
        assertEquals(RouteMode.LOOP, loop.mode());
        // Every loop node sits at the player's height of 70 and less than 28 blocks horizontally
        // from (100, -40).
        assertTrue(loop.nodes().stream().allMatch(node -> node.position().f_82480_ == 70
                && Geometry.horizontalDistance(node.position(), centre) < 28.0), "loop around the player");
        assertTrue(store.exists("demo_cross"));

        assertEquals(0, w.host.runCommand(w.player, "/lanmenia route testcircuit demo"));
        assertEquals("A route named demo already exists.", w.lastChat());
        assertEquals(0, w.host.runCommand(w.player, "/lanmenia route testcircuit " + "a".repeat(45)));
        assertEquals("A route name is 1 to 48 letters, digits, _ or -.", w.lastChat());
        // Still two routes: the refused commands stored nothing.
        assertEquals(2, store.size());

        // Clearing first keeps overlay state from earlier runs out of the show assertion.
        RouteOverlay.clear();
        assertEquals(1, w.host.runCommand(w.player, "/lanmenia route show demo"));
        assertEquals("demo", RouteOverlay.currentRoute());
        assertEquals(1, w.host.runCommand(w.player, "/lanmenia route hide"));
        assertFalse(RouteOverlay.hasRoute());
        assertEquals(0, w.host.runCommand(w.player, "/lanmenia route show nope"));
        assertEquals("There is no route named nope.", w.lastChat());
    }
}
