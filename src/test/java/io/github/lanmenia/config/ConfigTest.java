package io.github.lanmenia.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lanmenia.TestWorld;
import io.github.lanmenia.init.ModItems;
import io.github.lanmenia.item.PlannerSelection;
import io.github.lanmenia.item.RoutePlannerItem;
import io.github.lanmenia.route.RouteRecorder;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Server config values change what they govern; debug turns on the debug log. */
class ConfigTest {
    private static final LanmeNiaConfig CONFIG = LanmeNiaConfig.SERVER;

    @Test
    void valuesGovernTheirJobs(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);

        // Recording: a node every 2 blocks of a straight 10-block walk (16 by default: none).
        CONFIG.recordMinDistance.set(1.0);
        CONFIG.recordMaxDistance.set(2.0);
        // A sneak-use with the planner starts recording onto the selected route "cfg", and a
        // second sneak-use stops it.
        RoutePlannerItem.setSelection(w.planner(), PlannerSelection.EMPTY.withRoute("cfg"));
        w.player.setPos(0, 64, 0);
        sneakUse(w.player);
        // 20 steps of half a block, one per tick, make a 10-block walk.
        for (int i = 1; i <= 20; i++) {
            w.player.setPos(0, 64, i * 0.5);
            w.tick(1);
        }
        // Nodes at 0, 2, 4, 6, 8 and 10 blocks give six.
        assertEquals(6, RouteRecorder.get().recordedNodeCount(w.player));
        sneakUse(w.player);

        // Guide book off: a new player gets nothing.
        CONFIG.giveGuideBook.set(false);
        ServerPlayer bea = w.host.login("Bea");
        assertTrue(bea.messages.isEmpty());
        assertFalse(bea.getInventory().items.stream().anyMatch(stack -> stack.m_150930_(ModItems.GUIDE_BOOK.get())));

        // A 10 s light cycle with no clearance: phase A is red at game time 110 (green by default).
        CONFIG.trafficLightCycleSeconds.set(10);
        CONFIG.trafficLightClearanceSeconds.set(0);
        w.player.setPos(new Vec3(0, 64, 0));
        w.host.runCommand(w.player, "/lanmenia route testcircuit sig");
        // This lands on game time 109 wherever the server clock stands. The buffer is then
        // cleared, so only the particles from the tick to 110 are counted.
        w.tick(109 - w.server.m_129921_());
        w.level.particles.clear();
        w.tick(1);
        assertEquals(2, w.level.particles.size());
        // The test treats the first particle as phase A's lamp. A red component above 0.5 means
        // red.
        assertTrue(((DustParticleOptions) w.level.particles.get(0).particle()).color().x() > 0.5F, "phase A red");

        // Debug: off, nothing is logged; on, the recorder's debug line is.
        assertFalse(debugLog(w.player).contains("[debug]"));
        CONFIG.debug.set(true);
        assertTrue(debugLog(w.player).contains("[debug] Recording started for Steve on route cfg"));
    }

    /** Starts and stops a recording, returning what the log printed meanwhile. */
    private static String debugLog(ServerPlayer player) {
        // System.err is swapped for a buffer and restored in finally, so a failing use cannot
        // leave later output captured.
        PrintStream err = System.err;
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        System.setErr(new PrintStream(out, true, StandardCharsets.UTF_8));
        try {
            sneakUse(player);
            sneakUse(player);
        } finally {
            System.setErr(err);
        }
        return out.toString(StandardCharsets.UTF_8);
    }

    private static void sneakUse(ServerPlayer player) {
        // Shift is held only for the use. It is released afterward so that later moves are not
        // sneaking.
        player.setShiftKeyDown(true);
        player.useItem(InteractionHand.MAIN_HAND);
        player.setShiftKeyDown(false);
    }
}
