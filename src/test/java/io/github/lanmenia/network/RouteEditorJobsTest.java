/*
 * Exercises the route editor's server side through RouteEditActionPayload. Each action is sent as
 * the client, and the helpers read the stored route back from RouteStore to see what the server
 * kept. Edits sent through edit must also reopen RouteEditorScreen. Armed actions go through send
 * and are then applied by using the held item on the ground. The tests cover values that are out
 * of range or unknown, the route check, the reverse copy, armed insert and move, and export and
 * import of a JSON file under the test folder.
 */
package io.github.lanmenia.network;

import static io.github.lanmenia.network.RouteEditActionPayload.Action.*;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lanmenia.TestWorld;
import io.github.lanmenia.driver.Drive;
import io.github.lanmenia.api.NodeKind;
import io.github.lanmenia.api.Route;
import io.github.lanmenia.api.RouteMode;
import io.github.lanmenia.api.SignalPhase;
import io.github.lanmenia.client.screen.RouteEditorScreen;
import io.github.lanmenia.route.RouteStore;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The route editor and export/import, through the editor's payloads and the planner. */
class RouteEditorJobsTest {
    @TempDir
    Path folder;
    private TestWorld w;

    @BeforeEach
    void setUp() {
        w = new TestWorld(folder);
        Drive.plannerRoute(w, "main", new int[][] {{0, 0}, {0, 10}, {10, 10}, {10, 20}});
    }

    /**
     * Uses the held item on the top face of the block at y 63. The armed-insert test shows the
     * result: place(-5, 0) gives a waypoint at (-4.5, 64, 0.5), the centre of the block above.
     */
    private void place(int x, int z) {
        w.player.useItemOn(new BlockPos(x, 63, z), Direction.UP, InteractionHand.MAIN_HAND);
    }

    /**
     * orElseThrow makes a missing route fail the test at once; no empty value is passed on.
     */
    private Route route(String name) {
        return RouteStore.get(w.level).find(name).orElseThrow();
    }

    private void send(String route, RouteEditActionPayload.Action action, int node, int amount, String text) {
        // edit depends on this to start each action from a closed screen, so any screen present
        // after the send was opened by the server's answer.
        Minecraft.getInstance().m_91152_(null);
        ModNetwork.sendToServer(new RouteEditActionPayload(route, action, node, amount, text));
    }

    /** One editor action on "main" from a closed screen; the server's answer must reopen the editor. */
    private Route edit(RouteEditActionPayload.Action action, int node, int amount, String text) {
        send("main", action, node, amount, text);
        assertInstanceOf(RouteEditorScreen.class, Minecraft.getInstance().f_91080_, action + " re-sends the editor");
        return route("main");
    }

    @Test
    void staleOrOutOfRangeValuesAreKeptOrClamped() {
        edit(SET_KIND, 0, NodeKind.BUS_STOP.ordinal(), "");
        // 99 is past NodeKind's ordinals, so the BUS_STOP set just before stays.
        assertEquals(NodeKind.BUS_STOP, edit(SET_KIND, 0, 99, "").node(0).kind(), "stale ordinal keeps the kind");
        // 12000 ticks is 600 seconds at 20 ticks a second, far below the 9999 seconds asked for.
        assertEquals(12000, edit(SET_STOP, 0, 9999, "").node(0).stopTicks(), "capped at 600 s");
        assertEquals(Optional.of("Main Street"), edit(SET_LABEL, 0, 0, "  Main Street  ").node(0).label());
        // An amount of 2 is stored as a factor of 0.05, while an amount of 100 clears the limit to
        // an empty factor.
        assertEquals(Optional.of(0.05), edit(SET_SPEED_LIMIT, 1, 2, "").node(1).speedFactor());
        assertEquals(Optional.empty(), edit(SET_SPEED_LIMIT, 1, 100, "").node(1).speedFactor());
        edit(SET_SIGNAL, 1, SignalPhase.PHASE_A.ordinal(), "");
        // -1 is not a phase ordinal, so the PHASE_A set just before stays.
        assertEquals(SignalPhase.PHASE_A, edit(SET_SIGNAL, 1, -1, "").node(1).signal());
        edit(SET_MODE, 0, 0, "loop");
        // An unknown mode name keeps the LOOP set just before.
        assertEquals(RouteMode.LOOP, edit(SET_MODE, 0, 0, "sideways").mode());
        // Node 7 does not exist on the four-node route, so nothing is removed.
        assertEquals(4, edit(DELETE_NODE, 7, 0, "").size());
        // A route deleted while its editor is open closes the editor.
        ModNetwork.sendToServer(new RouteEditActionPayload("gone", SET_PRIORITY, 0, 1, ""));
        // This send skips send's screen reset, so the editor from the previous edit is still open,
        // and null means the server's answer closed it.
        assertNull(Minecraft.getInstance().f_91080_);
    }

    @Test
    void checkAndReverse() {
        edit(CHECK, 0, 0, "");
        assertEquals("Route main: no problems found.", w.lastChat());
        edit(SET_KIND, 0, NodeKind.BUS_STOP.ordinal(), "");
        edit(CHECK, 0, 0, "");
        List<String> chat = w.chat();
        // The count line comes second to last because the detail line for the problem follows it.
        // Node 0 is reported as Waypoint 1, so waypoints in chat count from one.
        assertEquals("Route main: 1 problem(s) found.", chat.get(chat.size() - 2));
        assertTrue(w.lastChat().startsWith("Waypoint 1: "), w.lastChat());

        // The amount is in tenths of a block, as the storage test's -15 giving an offset of -1.5
        // shows, so 20 moves the lane by 2 blocks.
        edit(NUDGE_LANE, 0, 20, "");
        edit(CREATE_REVERSE, 0, 0, "");
        // The reversed copy's first node carries no fixed heading.
        assertEquals(Optional.empty(), route("main_return").node(0).heading());
        // main drives its first leg (x = 0.5) at x = -1.5; the copy comes back on the other side.
        assertEquals(2.5, route("main_return").drivenLine().nodePosition(3).f_82479_, 1e-9);
        edit(CREATE_REVERSE, 0, 0, "");
        // A second reverse would produce the same name main_return, and the server refuses it; it
        // does not replace the existing copy.
        assertEquals("A route named main_return already exists.", w.lastChat());
    }

    @Test
    void armedInsertAppliesOnceAndOutOfRangeArmsAreIgnored() {
        // Arms are sent with send and not edit, so no screen is checked here. The arm takes effect
        // on the next place.
        send("main", ARM_INSERT, 0, 0, "");
        place(-5, 0);
        assertEquals(5, route("main").size());
        // Inserting at node 0 puts the new waypoint right after it, at index 1.
        assertEquals(new Vec3(-4.5, 64, 0.5), route("main").nodePosition(1));
        place(20, 20);
        assertEquals(6, route("main").size(), "the armed edit was used once; the next use appends");

        // With six nodes the indices run from 0 to 5. An arm on 6 is therefore out of range, and
        // the next placement appends as node 6.
        send("main", ARM_MOVE, 6, 0, "");
        place(30, 30);
        assertEquals(new Vec3(30.5, 64, 30.5), route("main").nodePosition(6), "an out-of-range arm is ignored");

        send("main", ARM_MOVE, 6, 0, "");
        // Deleting node 6 after arming it leaves the arm with no node. The placement then appends
        // as the seventh waypoint, counted from one in chat.
        edit(DELETE_NODE, 6, 0, "");
        place(40, 40);
        assertEquals("Waypoint 7 added to main.", w.lastChat(), "an arm whose node is gone is dropped");
    }

    @Test
    void exportAndImport() throws Exception {
        // Export writes the route to config/lanmenia/routes/<name>.json under the test folder and
        // leaves the stored route unchanged.
        Route exported = edit(EXPORT, 0, 0, "");
        Path file = folder.resolve("config/lanmenia/routes/main.json");
        assertTrue(Files.isRegularFile(file));
        assertEquals("Route main exported to main.json.", w.lastChat());

        assertTrue(edit(SET_PRIORITY, 0, 1, "").priority());
        // Import replaces the stored route with the file's copy, which undoes the priority set
        // after exporting.
        assertEquals(exported, edit(IMPORT, 0, 0, ""));
        assertEquals("Route main imported.", w.lastChat());

        // This is a JSON object whose nodes field is a string and not node entries. The import
        // fails, and the route, with its priority, stays as it was.
        Files.writeString(file, "{\"name\": \"main\", \"nodes\": \"none\"}");
        Route kept = edit(SET_PRIORITY, 0, 1, "");
        assertEquals(kept, edit(IMPORT, 0, 0, ""));
        assertEquals("Could not import route main: no readable file.", w.lastChat());
        // A missing file gets the same message as an unreadable one.
        Files.delete(file);
        assertEquals(kept, edit(IMPORT, 0, 0, ""));
        assertEquals("Could not import route main: no readable file.", w.lastChat());
    }
}
