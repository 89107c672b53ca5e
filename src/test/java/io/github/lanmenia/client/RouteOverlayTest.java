package io.github.lanmenia.client;

import static io.github.lanmenia.client.Screens.click;
import static io.github.lanmenia.client.Screens.mc;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.mojang.blaze3d.vertex.BufferBuilder;

import io.github.lanmenia.TestWorld;
import io.github.lanmenia.api.NodeKind;
import io.github.lanmenia.api.Route;
import io.github.lanmenia.api.RouteNode;
import io.github.lanmenia.config.LanmeNiaClientConfig;
import io.github.lanmenia.route.RouteStore;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A shown route reaches the client's overlay, which draws it once per frame within range when enabled; hiding or leaving clears it. */
class RouteOverlayTest {

    private static Route route(TestWorld w, String name, RouteNode... nodes) {
        Route route = Route.empty(name, w.level.m_46472_()).withNodes(List.of(nodes));
        RouteStore.get(w.level).put(route);
        return route;
    }

    /** One frame with the camera at {@code at}: the line batches the level drew. */
    private static List<MultiBufferSource.BufferSource.Batch> frame(Vec3 at) {
        // The buffer source is shared between frames; clearing first keeps only this frame's
        // batches, and the copy outlives the next clear.
        MultiBufferSource.BufferSource buffers = mc().m_91269_().m_110104_();
        buffers.batches.clear();
        mc().camera.position = at;
        mc().renderFrame(0, 0);
        return List.copyOf(buffers.batches);
    }

    @Test
    void shownRouteIsDrawnUntilHidden(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        // "main" has a traffic light at its middle node, where "cross" passes within reach: a junction.
        route(w, "main", RouteNode.of(new Vec3(0, 64, 0)),
                RouteNode.of(new Vec3(0, 64, 10)).withKind(NodeKind.TRAFFIC_LIGHT), RouteNode.of(new Vec3(0, 64, 20)));
        // "cross" runs along z 11, one block from the traffic light at (0, 64, 10).
        route(w, "cross", RouteNode.of(new Vec3(-10, 64, 11)), RouteNode.of(new Vec3(1, 64, 11)), RouteNode.of(new Vec3(10, 64, 11)));
        // Picked and shown from the planner screen ("cross" comes first).
        w.player.useItem(InteractionHand.MAIN_HAND);
        click("Route: none");
        // Each click moves to the next route, none, then cross, then main, so main is the route
        // shown.
        click("Route: cross");
        click("Show route");

        List<MultiBufferSource.BufferSource.Batch> batches = frame(new Vec3(0, 64, 10));
        assertEquals(1, batches.size(), "drawn at one render stage only");
        List<BufferBuilder.Vertex> vertices = batches.get(0).vertices();
        // Camera-relative, lifted 0.08: the line starts at the first node, coloured as the traffic light it leads into.
        BufferBuilder.Vertex first = vertices.get(0);
        // The first node (0, 64, 0), seen from the camera at (0, 64, 10), lies at (0, 0.08, -10).
        assertEquals(0.0, first.x(), 1e-4);
        assertEquals(0.08, first.y(), 1e-4);
        assertEquals(-10.0, first.z(), 1e-4);
        assertEquals(0xFF44FF66, first.argb());
        // The junction ring (white) frames the middle node alone.
        List<BufferBuilder.Vertex> ring = vertices.stream().filter(v -> v.argb() == 0xFFFFFFFF).toList();
        assertEquals(24, ring.size());
        // All 24 ring vertices lie within 0.5 of the camera, which stands on the middle node.
        assertTrue(ring.stream().allMatch(v -> Math.abs(v.x()) < 0.5 && Math.abs(v.z()) < 0.5));

        // Range and switch from the client config.
        LanmeNiaClientConfig.CLIENT.routeVisualizationRange.set(16);
        // With range 16, a camera at z 40 is 20 from the nearest node (z 20) and draws nothing; at
        // z 30 it is 10 away and draws.
        assertTrue(frame(new Vec3(0, 64, 40)).isEmpty());
        assertFalse(frame(new Vec3(0, 64, 30)).isEmpty());
        LanmeNiaClientConfig.CLIENT.routeVisualization.set(false);
        assertTrue(frame(new Vec3(0, 64, 10)).isEmpty());
        LanmeNiaClientConfig.CLIENT.routeVisualization.set(true);

        click("Hide route");
        assertTrue(frame(new Vec3(0, 64, 10)).isEmpty());

        // Leaving the level clears it too.
        click("Show route");
        assertTrue(RouteOverlay.hasRoute());
        w.host.stopServer();
        assertFalse(RouteOverlay.hasRoute());
    }
}
