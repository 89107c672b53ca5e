/*
 * Checks that routes saved by RouteStore survive a server restart on the same folder. setUp makes
 * two identical planner routes. It then sets every kind of field on side through editor payloads,
 * so a round trip that dropped any field would make the lists differ. afterRestart has TestWorld
 * stop the server, start a new one on the folder and return the new server's store. The second
 * test damages the saved file between the two servers and checks that the readable routes load
 * while the bad entry is logged and left out.
 */
package io.github.lanmenia.route;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lanmenia.TestWorld;
import io.github.lanmenia.driver.Drive;
import io.github.lanmenia.api.NodeKind;
import io.github.lanmenia.api.Route;
import io.github.lanmenia.network.ModNetwork;
import io.github.lanmenia.network.RouteEditActionPayload;
import io.github.lanmenia.network.RouteEditActionPayload.Action;

import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.ListTag;
import net.minecraft.nbt.StringTag;
import net.minecraft.world.level.Level;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Routes live in the overworld's saved data "lanmenia_routes" and survive a server restart. */
class RouteStorageTest {
    @TempDir
    Path folder;
    private TestWorld w;

    @BeforeEach
    void setUp() {
        w = new TestWorld(folder);
        for (String name : List.of("main", "side")) {
            Drive.plannerRoute(w, name, new int[][] {{3, 0}, {3, 10}, {3, 20}});
        }
        // Node 1 becomes a bus stop named Market with a stop time of 12, and node 2 gets a speed
        // limit of 40.
        edit(Action.SET_KIND, 1, NodeKind.BUS_STOP.ordinal(), "");
        edit(Action.SET_STOP, 1, 12, "");
        edit(Action.SET_LABEL, 1, 0, "Market");
        edit(Action.SET_SPEED_LIMIT, 2, 40, "");
        edit(Action.SET_MODE, 0, 0, "back_and_forth");
        // -15 is read as -1.5 blocks and 2205 as a start hour of 22, as the checks in the first
        // test show.
        edit(Action.NUDGE_LANE, 0, -15, "");
        edit(Action.SET_SERVICE_HOURS, 0, 2205, "");
        edit(Action.SET_PRIORITY, 0, 1, "");
    }

    /**
     * Every edit targets side, which leaves main as the planner made it.
     */
    private void edit(Action action, int node, int amount, String text) {
        ModNetwork.sendToServer(new RouteEditActionPayload("side", action, node, amount, text));
    }

    /** Stops the server (its data saved) and starts a new one on the same folder, as a user would. */
    private RouteStore afterRestart() {
        return RouteStore.get(w.host.startServer(folder));
    }

    @Test
    void routesComeBackEqualAfterARestart() {
        RouteStore before = RouteStore.get(w.server);
        // The routes are copied before the restart, and both sides are compared as ArrayLists, so
        // equality checks each route in order.
        List<Route> routes = new ArrayList<>(before.all());
        assertEquals(List.of("main", "side"), before.names());
        Route side = before.find("side").orElseThrow();
        // Confirms that the setup edits took effect, so the restart below has each field to lose.
        assertTrue(side.priority() && side.laneOffset() == -1.5 && side.serviceStart() == 22
                && side.node(1).label().isPresent() && side.node(2).speedFactor().isPresent(), "every field set: " + side);
        // Asking through the nether level returns the same store object as asking through the
        // server.
        assertSame(before, RouteStore.get(w.server.m_129880_(Level.NETHER)), "one store for every dimension");

        RouteStore after = afterRestart();
        assertEquals(routes, new ArrayList<>(after.all()));
        assertTrue(after.exists("MAIN"), "names are found ignoring case");
    }

    @Test
    void unreadableDataIsLoggedAndDropped() throws Exception {
        List<Route> readable = new ArrayList<>(RouteStore.get(w.server).all());
        // The server stops, and a route in its saved file is damaged.
        w.host.stopServer();
        // The file holds a Java-serialized CompoundTag, so the test reads it, changes it and
        // writes it back with the same kind of streams.
        Path file = folder.resolve("world/overworld/data/lanmenia_routes.dat");
        CompoundTag data;
        try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file))) {
            data = (CompoundTag) in.readObject();
        }
        // A route entry holding only a name is put between the two readable routes, so loading has
        // to skip it and go on.
        CompoundTag broken = new CompoundTag();
        broken.m_128365_("name", new StringTag("broken"));
        ((ListTag) data.m_128423_("routes")).add(1, broken);
        try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(file))) {
            out.writeObject(data);
        }

        // System.err is swapped for a buffer to capture the warning and restored in finally, so
        // later output reaches the real stream even if the assertion fails.
        PrintStream err = System.err;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            assertEquals(readable, new ArrayList<>(afterRestart().all()), "the readable routes stay");
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("Dropping unreadable route data"), log.toString());
    }
}
