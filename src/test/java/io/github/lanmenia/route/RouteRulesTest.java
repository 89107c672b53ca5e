/*
 * Checks three route utilities on routes built in memory, with no world: RouteCheck's problem
 * list, RouteShaping's corner smoothing and RouteNetwork's links between routes. The helpers make
 * one-way routes at height 64. The full RouteNode constructor is used where a kind, label, signal
 * or other height is needed. found flattens each reported problem to kind@node:detail, so a single
 * list comparison pins down the kinds, their order, the node each is reported at and its detail.
 * Each network test builds one RouteNetwork from several routes and asks which nodes of other
 * routes branch off a given node.
 */
package io.github.lanmenia.route;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lanmenia.api.NodeKind;
import io.github.lanmenia.api.Route;
import io.github.lanmenia.api.RouteMode;
import io.github.lanmenia.api.RouteNode;
import io.github.lanmenia.api.SignalPhase;
import io.github.lanmenia.route.RouteCheck.Kind;
import io.github.lanmenia.route.RouteNetwork.Branch;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** RouteCheck, RouteShaping and RouteNetwork (the editor's check and smooth; junctions). */
class RouteRulesTest {

    /**
     * Builds a node with a stop time of 0. A null label becomes an empty Optional.
     */
    private static RouteNode node(double x, double y, double z, NodeKind kind, String label, SignalPhase signal) {
        return new RouteNode(new Vec3(x, y, z), Optional.empty(), Optional.empty(), 2.5, 0, kind,
                Optional.ofNullable(label), signal);
    }

    private static RouteNode at(double x, double z) {
        return RouteNode.of(new Vec3(x, 64, z));
    }

    /** A route through the given (x, z) points at height 64. */
    private static Route route(String name, ResourceKey<Level> dimension, double... xz) {
        List<RouteNode> nodes = new ArrayList<>();
        for (int i = 0; i < xz.length; i += 2) nodes.add(at(xz[i], xz[i + 1]));
        // Every helper route is ONE_WAY with the same trailing values 0, 0, 24 and false; only the
        // name, dimension and points vary.
        return new Route(name, dimension, RouteMode.ONE_WAY, nodes, 0, 0, 24, false);
    }

    private static List<String> found(Route route, List<Route> others) {
        return RouteCheck.inspect(route, others).stream().map(p -> p.kind() + "@" + p.node() + ":" + p.detail()).toList();
    }

    @Test
    void checkReportsEachKindOfProblemAtItsNode() {
        // By index: a 50-block gap from node 0 to node 1, and node 2 only 0.2 past node 1. Stops
        // sit at 3 to 5, the last two named with only a case difference. The light is at 6, and
        // node 8 turns sharply back towards (1, 90). Node 10 is six blocks higher than node 9,
        // over 3 blocks.
        List<RouteNode> nodes = List.of(at(0, 0), at(0, 50), at(0, 50.2),
                node(0, 64, 60, NodeKind.BUS_STOP, null, SignalPhase.REDSTONE),
                node(0, 64, 70, NodeKind.BUS_STOP, "Market", SignalPhase.REDSTONE),
                node(0, 64, 80, NodeKind.BUS_STOP, "market", SignalPhase.REDSTONE),
                node(0, 64, 90, NodeKind.TRAFFIC_LIGHT, null, SignalPhase.PHASE_A),
                at(0, 95), at(0, 100), at(1, 90), node(1, 70, 87, NodeKind.PASS, null, SignalPhase.REDSTONE));
        Route route = new Route("bad", Level.OVERWORLD, RouteMode.ONE_WAY, nodes, 0, 6, 18, false);
        // Node numbers count from one: LONG_GAP@2 is the 50-block leg into index 1 and DUPLICATE@3
        // is index 2, while route-wide problems are reported at 0. "Market" and "market" clash,
        // and the later name is given. The hairpin is 174 because the leg into (0, 100) heads +Z
        // and the leg out to (1, 90) turns back by about 174.3 degrees.
        assertEquals(List.of("LONG_GAP@2:50", "DUPLICATE@3:", "UNNAMED_STOP@4:", "DUPLICATE_STOP_NAME@6:market",
                "HAIRPIN@9:174", "STEEP@11:6", "LIGHTS_ONE_PHASE@0:A", "NO_DEPOT_OUT_OF_HOURS@0:"), found(route, List.of()));
        // The first problem from the one-argument inspect is a warning, while TOO_SHORT below is a
        // fault.
        assertEquals(RouteCheck.Severity.WARNING, RouteCheck.inspect(route).get(0).severity());

        // The other phase on another route of the same dimension completes the lights; another dimension does not.
        Route phaseB = route("cross", Level.OVERWORLD, 0, 0).withNodes(List.of(node(5, 64, 5, NodeKind.TRAFFIC_LIGHT, null, SignalPhase.PHASE_B)));
        // Having the inspected route itself among the others does no harm; the PHASE_B light on
        // cross is enough.
        assertFalse(found(route, List.of(route, phaseB)).contains("LIGHTS_ONE_PHASE@0:A"));
        // A route named bad is not counted as another route, so its PHASE_B light does not
        // complete the lights.
        assertTrue(found(route, List.of(phaseB.withName("bad").withNodes(phaseB.nodes()))).contains("LIGHTS_ONE_PHASE@0:A"));
        Route elsewhere = new Route("cross", Level.NETHER, RouteMode.ONE_WAY, phaseB.nodes(), 0, 0, 24, false);
        assertTrue(found(route, List.of(elsewhere)).contains("LIGHTS_ONE_PHASE@0:A"));

        // A single node gives only TOO_SHORT, with detail 1, and no gap or lights problems.
        assertEquals(List.of("TOO_SHORT@0:1"), found(route("one", Level.OVERWORLD, 0, 0), List.of()));
        assertEquals(RouteCheck.Severity.FAULT, Kind.TOO_SHORT.severity());
        // Legs of 20 and about 18 blocks, with a turn of about 34 degrees between them, stay under
        // every limit.
        assertEquals(List.of(), found(route("fine", Level.OVERWORLD, 0, 0, 0, 20, 10, 35), List.of()));
    }

    @Test
    void smoothingRoundsOnlyTheCornersAndKeepsTheNodes() {
        // The bend at (0, 30) is under 4 degrees, so nothing counts as a corner and the very same
        // route object comes back.
        Route straight = route("s", Level.OVERWORLD, 0, 0, 0, 30, 2, 60);
        assertSame(straight, RouteShaping.smoothed(straight));
        assertFalse(RouteShaping.wouldChange(straight));
        // Two nodes have no inner node to round.
        Route two = route("t", Level.OVERWORLD, 0, 0, 30, 30);
        assertSame(two, RouteShaping.smoothed(two));

        RouteNode stop = node(0, 64, 12, NodeKind.BUS_STOP, "Corner", SignalPhase.REDSTONE);
        // The middle (0, 0) is replaced by the stop at (0, 12), which gives a right-angle turn at
        // the stop. The lane offset checks that smoothing carries it over.
        Route corner = route("c", Level.OVERWORLD, 0, 0, 0, 0, -40, 12);
        corner = corner.withNodes(List.of(corner.node(0), stop, corner.node(2))).withLaneOffset(1.0);
        assertTrue(RouteShaping.wouldChange(corner));
        Route smooth = RouteShaping.smoothed(corner);
        // 12 blocks give 4 points, the 40-block leg is capped at 6.
        assertEquals(3 + 4 + 6, smooth.size());
        // The original nodes stay at indices 0, 5 and 12, with 4 points inserted before the stop
        // and 6 after it.
        assertEquals(List.of(corner.node(0), stop, corner.node(2)), List.of(smooth.node(0), smooth.node(5), smooth.node(12)));
        assertEquals(List.of("c", 1.0), List.of(smooth.name(), smooth.laneOffset()));
        // Inserted points are plain pass-by nodes, in order along each leg.
        for (int i = 1; i <= 12; i++) {
            Vec3 p = smooth.nodePosition(i);
            Vec3 before = smooth.nodePosition(i - 1);
            // Along the first leg z grows towards the stop, and along the second x falls towards
            // (-40, 12), so the inserted points keep route order.
            assertTrue(i <= 5 ? p.f_82481_ > before.f_82481_ : p.f_82479_ < before.f_82479_, p + " after " + before);
            // Only the kept stop and end node may be other than PASS; node 0 is outside the loop.
            assertTrue(i == 5 || i == 12 || smooth.node(i).kind() == NodeKind.PASS);
        }
    }

    @Test
    void networkLinksNearbyNodesOfOtherRoutesGoingTheSameWayOrAcross() {
        // a runs along +Z at x 0, b crosses it along z 21, and D runs the same way as a close to
        // a's node 2 at (0, 20).
        Route a = route("a", Level.OVERWORLD, 0, 0, 0, 10, 0, 20, 0, 30);
        Route b = route("b", Level.OVERWORLD, -10, 21, 1, 21, 10, 21);
        Route d = route("D", Level.OVERWORLD, 2, 17, 1, 19.5, 1, 25);
        RouteNetwork network = RouteNetwork.build(List.of(a, b, d));
        // The lookup by "A" finds route a, so names match ignoring case. a's node 2 is about 1.1
        // blocks from D's (1, 19.5) and 1.4 from b's (1, 21).
        assertEquals(List.of(new Branch("D", 1), new Branch("b", 1)), network.branchesAt("A", 2));
        // From b's node 1 at (1, 21), a's node is nearer (about 1.41 blocks) than D's (1.5), yet D
        // comes first, so branches are not ordered by distance.
        assertEquals(List.of(new Branch("D", 1), new Branch("a", 2)), network.branchesAt("b", 1));
        assertTrue(network.isJunction("a", 2));
        assertFalse(network.isJunction("a", 0));
        // An index past the route's end and an unknown name both give an empty list; neither
        // fails.
        assertEquals(List.of(), network.branchesAt("a", 99));
        assertEquals(List.of(), network.branchesAt("nope", 0));

        // Not across the road's other direction, too high, or in another dimension.
        Route back = route("back", Level.OVERWORLD, 1, 30, 1, 20, 1, 10, 1, 0);
        Route bridge = route("bridge", Level.OVERWORLD, 0, 0).withNodes(List.of(
                node(-10, 67, 21, NodeKind.PASS, null, SignalPhase.REDSTONE), node(1, 67, 21, NodeKind.PASS, null, SignalPhase.REDSTONE)));
        Route nether = new Route("n", Level.NETHER, RouteMode.ONE_WAY, b.nodes(), 0, 0, 24, false);
        RouteNetwork none = RouteNetwork.build(List.of(a, back, bridge, nether));
        for (int i = 0; i < a.size(); i++) assertFalse(none.isJunction("a", i), "node " + i);

        // Either side of the origin's grid cells.
        RouteNetwork negative = RouteNetwork.build(List.of(route("w", Level.OVERWORLD, -1, -10, -1, -1, -1, 10),
                route("e", Level.OVERWORLD, 1, -10, 1, 1, 1, 10)));
        // w's (-1, -1) and e's (1, 1) lie about 2.8 blocks apart on opposite sides of both x 0 and
        // z 0, and they are still linked.
        assertEquals(List.of(new Branch("e", 1)), negative.branchesAt("w", 1));
    }
}
