package io.github.lanmenia.client;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;

import io.github.lanmenia.config.LanmeNiaClientConfig;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.LevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

/**
 * Draws the loaded route in the world: a line along the path, a box on every node, and arrowheads
 * showing direction of travel. Nodes are coloured by their kind, and junction nodes get a ring.
 *
 * <p>When no route is loaded or visualisation is disabled, {@link #render} returns before
 * looking at the world.
 */
public final class RouteOverlay {

    private static final float NODE_SIZE = 0.18F;
    private static final double ARROW_SIZE = 0.6;
    private static final double ARROW_SPACING = 4.0;
    private static final double JUNCTION_SIZE = 0.25;

    /**
     * RGB channels 0..255, passed to the vertex colour as ints and divided by 255 for box
     * outlines.
     */
    private static final int[] LINE_COLOUR = {0x33, 0xCC, 0xFF};
    private static final int[] NODE_COLOUR = {0xFF, 0xDD, 0x33};
    /** Indexed by the low byte of a node's kind. */
    private static final int[][] KIND_COLOUR = {
            NODE_COLOUR,
            {0xFF, 0x55, 0x44},
            {0xFF, 0x22, 0x22},
            {0x44, 0xFF, 0x66},
            {0x55, 0x99, 0xFF},
            {0xFF, 0xAA, 0x22},
            {0xCC, 0x66, 0xFF},
            {0xFF, 0xFF, 0xFF},
    };

    /**
     * An empty name together with empty lists is the cleared state; hasRoute checks only the node
     * list.
     */
    private static String routeName = "";
    private static List<Vec3> nodes = List.of();
    private static List<Integer> kinds = List.of();

    private RouteOverlay() {}

    /**
     * Copies the lists, so later changes to the caller's lists do not affect what is drawn. kinds
     * may be shorter than nodes; missing entries use the default node colour.
     */
    public static void set(String name, List<Vec3> newNodes, List<Integer> newKinds) {
        routeName = name;
        nodes = new ArrayList<>(newNodes);
        kinds = new ArrayList<>(newKinds);
    }

    public static void clear() {
        routeName = "";
        nodes = List.of();
        kinds = List.of();
    }

    /** Colour for a node by its kind; unknown kinds fall back to the node colour. */
    private static int[] colourFor(int index) {
        if (index < 0 || index >= kinds.size()) return NODE_COLOUR;
        // Only the low byte selects the colour, so the junction bit 0x100 does not change it. For
        // example, kind 0x103 uses index 3, and kinds 8 to 255 fall back to NODE_COLOUR.
        int ordinal = kinds.get(index) & 0xFF;
        return ordinal < KIND_COLOUR.length ? KIND_COLOUR[ordinal] : NODE_COLOUR;
    }

    /** Whether the node has a non-zero kind (drawn in its kind colour). */
    private static boolean halts(int index) {
        return index >= 0 && index < kinds.size() && (kinds.get(index) & 0xFF) != 0;
    }

    /** Bit 8 of the kind marks a junction node. */
    private static boolean isJunction(int index) {
        return index >= 0 && index < kinds.size() && (kinds.get(index) & 0x100) != 0;
    }

    public static boolean hasRoute() {
        return !nodes.isEmpty();
    }

    public static String currentRoute() {
        return routeName;
    }

    public static void render(PoseStack poseStack, Vec3 cameraPosition) {
        if (nodes.isEmpty() || !LanmeNiaClientConfig.CLIENT.routeVisualization.get()) return;
        double range = LanmeNiaClientConfig.CLIENT.routeVisualizationRange.get();
        // Compared against squared distances so no square root is needed; a range of 64 gives
        // 4096.
        double rangeSquared = range * range;
        MultiBufferSource.BufferSource buffers = Minecraft.m_91087_().m_91269_().m_110104_();
        VertexConsumer consumer = buffers.m_6299_(RenderType.m_110504_());
        poseStack.m_85836_();
        // Shifts the world into camera-relative coordinates so node positions can be given in
        // world space.
        poseStack.m_85837_(-cameraPosition.f_82479_, -cameraPosition.f_82480_, -cameraPosition.f_82481_);
        PoseStack.Pose pose = poseStack.m_85850_();

        for (int i = 1; i < nodes.size(); i++) {
            Vec3 from = nodes.get(i - 1);
            Vec3 to = nodes.get(i);
            // A segment is dropped only when both ends are out of range, so a segment crossing the
            // range edge is still drawn in full.
            if (from.m_82557_(cameraPosition) > rangeSquared && to.m_82557_(cameraPosition) > rangeSquared) continue;
            // A segment into a node with a kind takes that node's colour, otherwise the line colour.
            int[] colour = halts(i) ? colourFor(i) : LINE_COLOUR;
            segment(consumer, pose, from, to, colour);
            arrowHeads(consumer, pose, from, to, colour);
        }

        for (int i = 0; i < nodes.size(); i++) {
            Vec3 node = nodes.get(i);
            if (node.m_82557_(cameraPosition) > rangeSquared) continue;
            int[] colour = colourFor(i);
            // The box is centred on the node horizontally but rises from its y, 0.36 high and 0.36
            // wide.
            AABB box = new AABB(node.f_82479_ - NODE_SIZE, node.f_82480_, node.f_82481_ - NODE_SIZE,
                    node.f_82479_ + NODE_SIZE, node.f_82480_ + 2 * NODE_SIZE, node.f_82481_ + NODE_SIZE);
            LevelRenderer.m_109646_(poseStack, consumer, box, colour[0] / 255f, colour[1] / 255f, colour[2] / 255f, 1.0f);
            if (isJunction(i)) {
                // Inflates the box by 0.25 on each horizontal side and 0.125 vertically, so a
                // white outline frames the coloured box.
                AABB ring = box.m_82377_(JUNCTION_SIZE, JUNCTION_SIZE / 2, JUNCTION_SIZE);
                LevelRenderer.m_109646_(poseStack, consumer, ring, 1f, 1f, 1f, 1f);
            }
        }

        // The pop must pair with the push above, otherwise the camera offset leaks into later
        // rendering.
        poseStack.m_85849_();
        // Flushes the line batch now, while the translated pose is still the one used for these
        // vertices.
        buffers.m_109912_(RenderType.m_110504_());
    }

    /**
     * Direction arrows along a travel segment: short chevrons with their tips on the path,
     * spaced evenly.
     */
    private static void arrowHeads(VertexConsumer consumer, PoseStack.Pose pose, Vec3 from, Vec3 to, int[] colour) {
        Vec3 delta = to.m_82546_(from);
        double length = delta.m_82553_();
        // Zero-length segments have no direction; normalising them would divide by almost zero.
        if (length < 1.0e-4) return;
        Vec3 forward = delta.m_82490_(1.0 / length);
        // Horizontal side vector for arrow wings, so the chevron stays readable from above.
        Vec3 side = new Vec3(-forward.f_82481_, 0.0, forward.f_82479_);
        // For example, a 10-block segment gets 2 arrows with tips at 2.5 and 7.5; segments shorter
        // than 4 blocks still get one, at their midpoint.
        int count = Math.max(1, (int) (length / ARROW_SPACING));
        for (int i = 0; i < count; i++) {
            Vec3 tip = from.m_82549_(forward.m_82490_(length * (i + 0.5) / count));
            Vec3 tail = tip.m_82546_(forward.m_82490_(ARROW_SIZE));
            // Each wing ends 0.36 to the side and 0.6 behind the tip.
            segment(consumer, pose, tail.m_82549_(side.m_82490_(ARROW_SIZE * 0.6)), tip, colour);
            segment(consumer, pose, tail.m_82546_(side.m_82490_(ARROW_SIZE * 0.6)), tip, colour);
        }
    }

    private static void segment(VertexConsumer consumer, PoseStack.Pose pose, Vec3 from, Vec3 to, int[] colour) {
        Vec3 direction = to.m_82546_(from);
        double length = direction.m_82553_();
        // A zero-length line gives no usable normal, so it is skipped.
        if (length < 1.0e-4) return;
        Vec3 normal = direction.m_82490_(1.0 / length);
        // Raised 0.08 above node y so the line does not z-fight with the ground surface.
        double lift = 0.08;
        consumer.m_252986_(pose.m_252922_(), (float) from.f_82479_, (float) (from.f_82480_ + lift), (float) from.f_82481_)
                .m_6122_(colour[0], colour[1], colour[2], 255)
                .m_252939_(pose.m_252943_(), (float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_)
                .m_5752_();
        consumer.m_252986_(pose.m_252922_(), (float) to.f_82479_, (float) (to.f_82480_ + lift), (float) to.f_82481_)
                .m_6122_(colour[0], colour[1], colour[2], 255)
                .m_252939_(pose.m_252943_(), (float) normal.f_82479_, (float) normal.f_82480_, (float) normal.f_82481_)
                .m_5752_();
    }
}
