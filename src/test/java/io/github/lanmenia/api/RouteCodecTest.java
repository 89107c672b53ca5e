/*
 * Round-trips routes, route nodes and planner selections through their codecs and checks the
 * decoding rules: absent optional fields take defaults, one bad value fails the whole parse, and
 * out-of-range numbers are clamped the same way the constructors clamp them. viaNbt and viaJson
 * encode and then parse again, the JSON path going through text so the check covers what a written
 * file holds. json parses raw text and returns the DataResult, so tests can inspect errors. NODE
 * and ROUTE are templates whose %s takes extra fields.
 */
package io.github.lanmenia.api;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.JsonOps;

import io.github.lanmenia.item.PlannerSelection;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;

/** Routes, nodes and planner selections through the codecs. */
class RouteCodecTest {

    private static <A> A viaNbt(Codec<A> codec, A value) {
        // orElseThrow fails the test at once if encoding or parsing gives an error instead of a
        // value.
        Tag tag = codec.encodeStart(NbtOps.f_128958_, value).result().orElseThrow();
        return codec.parse(NbtOps.f_128958_, tag).result().orElseThrow();
    }

    /** Through JSON text, as a route file is written and read. */
    private static <A> A viaJson(Codec<A> codec, A value) {
        JsonElement json = codec.encodeStart(JsonOps.INSTANCE, value).result().orElseThrow();
        // Going through toString and back makes the numbers survive as written text, not only as
        // in-memory JSON.
        return json(codec, json.toString()).result().orElseThrow();
    }

    private static <A> DataResult<A> json(Codec<A> codec, String text) {
        return codec.parse(JsonOps.INSTANCE, JsonParser.parseString(text));
    }

    /**
     * %s takes extra fields with a leading comma; with "" the node has only its required position.
     */
    private static final String NODE = "{\"position\":[1.5,64,-3]%s}";
    /**
     * The node's %s is filled with "" here, so ROUTE keeps a single %s for the route's own extra
     * fields.
     */
    private static final String ROUTE = "{\"name\":\"r\",\"dimension\":\"minecraft:overworld\",\"nodes\":[" + NODE.formatted("") + "]%s}";

    @Test
    void everyFieldComesBackEqualThroughNbtAndJson() {
        // Every optional is present and each field is off its default, so a field the codec
        // dropped would show as a mismatch.
        RouteNode full = new RouteNode(new Vec3(1.5, 64, -3.25), Optional.of(-90.5F), Optional.of(0.35), 4.0, 60,
                NodeKind.BUS_STOP, Optional.of("Market"), SignalPhase.PHASE_B);
        Route route = new Route("town_loop", Level.NETHER, RouteMode.BACK_AND_FORTH,
                List.of(full, RouteNode.of(new Vec3(10, 65, 0)), RouteNode.of(new Vec3(20, 65, 0), 180F)),
                -1.5, 22, 5, true);
        assertEquals(route, viaJson(Route.CODEC, route));

        PlannerSelection selection = new PlannerSelection(Optional.of(UUID.randomUUID()), Optional.of(UUID.randomUUID()),
                Optional.of("town_loop"), 0.45F, true);
        // EMPTY is tried too, so all-absent optionals round-trip as well as full ones.
        for (PlannerSelection s : List.of(selection, PlannerSelection.EMPTY)) {
            assertEquals(s, viaNbt(PlannerSelection.CODEC, s));
        }
        // An empty optional is left out of what is written.
        String written = RouteNode.CODEC.encodeStart(JsonOps.INSTANCE, RouteNode.of(Vec3.f_82478_)).result().orElseThrow().toString();
        assertFalse(written.contains("heading") || written.contains("label") || written.contains("speed_factor"), written);
    }

    @Test
    void absentFieldsGiveTheirDefaults() {
        Route route = json(Route.CODEC, ROUTE.formatted("")).result().orElseThrow();
        // The defaults this shows: mode ONE_WAY, lane offset 0, service from 0 to 24, and false
        // for the last flag.
        assertEquals(new Route("r", Level.OVERWORLD, RouteMode.ONE_WAY, List.of(RouteNode.of(new Vec3(1.5, 64, -3))),
                0, 0, 24, false), route);
        RouteNode node = route.node(0);
        assertEquals(RouteNode.DEFAULT_REACH_RADIUS, node.reachRadius());
        assertEquals(NodeKind.PASS, node.kind());
        assertEquals(SignalPhase.REDSTONE, node.signal());
        assertEquals(Optional.empty(), node.heading());
        assertEquals(PlannerSelection.EMPTY, json(PlannerSelection.CODEC, "{}").result().orElseThrow());
        // A missing required field is an error.
        assertTrue(json(Route.CODEC, "{\"name\":\"r\",\"nodes\":[]}").result().isEmpty());
    }

    @Test
    void aMalformedFieldIsAnErrorNotItsDefault() {
        // teleport is not a NodeKind name, so decoding fails instead of falling back to PASS.
        String bad = ",\"kind\":\"teleport\"";
        List<String> errors = new ArrayList<>();
        // resultOrPartial hands each error message to errors; exactly one, naming kind, is
        // expected.
        json(RouteNode.CODEC, NODE.formatted(bad)).resultOrPartial(errors::add);
        assertTrue(errors.size() == 1 && errors.get(0).contains("kind"), errors.toString());
        // The same bad kind put right after the node's position, inside the route's node, fails
        // the whole route.
        assertTrue(json(Route.CODEC, ROUTE.formatted("").replace("-3]", "-3]" + bad)).result().isEmpty(), "in a route's node");
        // A string where lane_offset wants a number is an error as well, not the default.
        assertTrue(json(Route.CODEC, ROUTE.formatted(",\"lane_offset\":\"left\"")).result().isEmpty());
    }

    @Test
    void decodedValuesAreClampedLikeConstructedOnes() {
        RouteNode node = json(RouteNode.CODEC, NODE.formatted(
                ",\"reach_radius\":100,\"speed_factor\":3,\"stop_ticks\":40,\"label\":\"  \"")).result().orElseThrow();
        assertEquals(RouteNode.MAX_REACH_RADIUS, node.reachRadius());
        assertEquals(Optional.of(1.0), node.speedFactor());
        assertEquals(NodeKind.TIMED_STOP, node.kind()); // a pass-by node with a pause is a timed stop
        assertEquals(Optional.empty(), node.label());
        RouteNode low = json(RouteNode.CODEC, NODE.formatted(",\"reach_radius\":0,\"speed_factor\":0,\"stop_ticks\":-5"))
                .result().orElseThrow();
        // On the low side, reach 0 rises to MIN_REACH_RADIUS, speed 0 to 0.05 and stop_ticks -5 to
        // 0.
        assertEquals(List.of(RouteNode.MIN_REACH_RADIUS, 0.05, 0.0), List.of(low.reachRadius(), low.speedFactor().get(), (double) low.stopTicks()));

        Route route = json(Route.CODEC, ROUTE.formatted(",\"lane_offset\":20,\"service_start\":30,\"service_end\":24"))
                .result().orElseThrow();
        assertEquals(Route.MAX_LANE_OFFSET, route.laneOffset());
        // Start 30 is pulled down to 23 while end 24 is kept, so the two hours have different
        // upper bounds.
        assertEquals(List.of(23, 24), List.of(route.serviceStart(), route.serviceEnd()));
        Route allDay = json(Route.CODEC, ROUTE.formatted(",\"service_start\":5,\"service_end\":5")).result().orElseThrow();
        // Equal start and end, 5 and 5, count as service all day.
        assertTrue(allDay.isAllDay());

        // Planner speed is kept in 0.1 to 1.0: 1.5 gives 1.0 and 0 gives 0.1.
        assertEquals(1.0F, json(PlannerSelection.CODEC, "{\"speed\":1.5}").result().orElseThrow().speed());
        assertEquals(0.1F, json(PlannerSelection.CODEC, "{\"speed\":0}").result().orElseThrow().speed());
    }
}
