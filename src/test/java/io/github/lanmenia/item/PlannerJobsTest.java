/*
 * Exercises the route planner item from the player's side. It covers selecting a driver and a
 * vehicle by interacting with entities, placing waypoints on blocks, recording a route by walking
 * or riding, and the server's answers to planner-screen actions. The player's chat is the main
 * output; last reads the newest message and red checks it is coloured red, as refusals here are.
 * sneakUse starts or stops recording, and walk moves the player a fixed step per tick so the
 * recorder sees the motion.
 */
package io.github.lanmenia.item;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.maxhenkel.car.entity.car.base.EntityCarFuelBase;

import io.github.lanmenia.TestWorld;
import io.github.lanmenia.api.Route;
import io.github.lanmenia.api.RouteNode;
import io.github.lanmenia.network.ModNetwork;
import io.github.lanmenia.network.PlannerActionPayload;
import io.github.lanmenia.network.PlannerActionPayload.Action;
import io.github.lanmenia.route.RouteRecorder;
import io.github.lanmenia.route.RouteStore;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The route planner in a player's hand, and the planner screen's refusals on the server. */
class PlannerJobsTest {
    /** Neither tagged nor an ambient driver type, nor a vehicle. */
    private static final EntityType<PathfinderMob> PIG = new EntityType<>(MobCategory.CREATURE, 0.9F, 0.9F);

    static {
        // The type is registered in the static block, before any test spawns one, so it has a
        // registry entry.
        BuiltInRegistries.f_256780_.register(new ResourceLocation("minecraft", "pig"), PIG);
    }

    @Test
    void selectsDriverAndVehicle(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        PathfinderMob zombie = w.zombie(2, 64, 0);
        EntityCarFuelBase car = w.car(4, 64, 0, 100);
        PathfinderMob pig = w.spawn(new PathfinderMob(PIG, w.level), 6, 64, 0);

        assertEquals(InteractionResult.SUCCESS, w.player.interactOn(zombie, InteractionHand.MAIN_HAND));
        assertTrue(w.lastChat().startsWith("Driver selected: "), w.lastChat());
        w.player.interactOn(car, InteractionHand.MAIN_HAND);
        assertTrue(w.lastChat().startsWith("Vehicle selected: "), w.lastChat());
        // The selection is stored on the planner stack under planner_selection and read back
        // through RoutePlannerItem.selection.
        assertNotNull(w.planner().m_41737_("planner_selection"));
        PlannerSelection selection = RoutePlannerItem.selection(w.planner());
        assertEquals(Optional.of(zombie.m_20148_()), selection.driver());
        assertEquals(Optional.of(car.m_20148_()), selection.vehicle());

        // The pig is neither a driver nor a vehicle, so it gets a red refusal and the stored
        // selection stays as it was.
        w.player.interactOn(pig, InteractionHand.MAIN_HAND);
        assertTrue(w.lastChat().endsWith(" cannot drive and cannot be driven."), w.lastChat());
        assertTrue(red(last(w)));
        assertEquals(selection, RoutePlannerItem.selection(w.planner()));
    }

    @Test
    void placesNodes(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        BlockPos ground = new BlockPos(5, 63, 5);
        assertEquals(InteractionResult.FAIL, useOn(w, ground));
        assertTrue(red(last(w)) && w.lastChat().startsWith("No route selected."), w.lastChat());

        // A stack naming a route the server does not have: the first node creates it.
        RoutePlannerItem.setSelection(w.planner(), PlannerSelection.EMPTY.withRoute("lane"));
        // The player's yaw at each use becomes the node's yaw: 90 for the first node, -45 for the
        // second.
        w.player.setYRot(90);
        // A use on ground at y 63 gives a node one block up at the block centre: (5, 63, 5)
        // becomes (5.5, 64, 5.5).
        assertEquals(InteractionResult.SUCCESS, useOn(w, ground));
        assertEquals("Waypoint 1 added to lane.", w.lastChat());
        w.player.setYRot(-45);
        useOn(w, new BlockPos(9, 63, 5));
        Route route = RouteStore.get(w.server).find("lane").orElseThrow();
        assertEquals(Level.OVERWORLD, route.dimension());
        assertEquals(List.of(RouteNode.of(new Vec3(5.5, 64, 5.5), 90), RouteNode.of(new Vec3(9.5, 64, 5.5), -45)),
                route.nodes());

        // Block placing is refused while recording; the second sneakUse stops the recording again.
        sneakUse(w);
        assertEquals(InteractionResult.FAIL, useOn(w, ground));
        assertEquals("You are recording a route. Stop recording first.", w.lastChat());
        sneakUse(w);

        ServerLevel nether = w.server.m_129880_(Level.NETHER);
        // In the nether, the use is refused because the route lies in the overworld, and the route
        // keeps its 2 nodes.
        w.level.removeEntity(w.player);
        nether.addFreshEntity(w.player);
        assertEquals(InteractionResult.FAIL, useOn(w, ground));
        assertEquals("That route lies in minecraft:overworld.", w.lastChat());
        assertEquals(2, RouteStore.get(w.server).find("lane").orElseThrow().size());
    }

    @Test
    void recordsAWalk(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        RoutePlannerItem.setSelection(w.planner(), PlannerSelection.EMPTY.withRoute("walk"));
        w.player.setPos(0, 64, 0);
        sneakUse(w);
        assertEquals("Recording route walk. Shift + use the planner again to stop.", w.lastChat());
        sneakUse(w);
        assertEquals("Recording stopped: too short to make a route.", w.lastChat());
        assertFalse(RouteStore.get(w.server).exists("walk"));

        sneakUse(w);
        walk(w, 0, 0.5, 20); // 10 blocks straight on: under the 16-block spacing
        assertEquals(1, RouteRecorder.get().recordedNodeCount(w.player));
        walk(w, 0.5, 0, 2); // a turn of 90 degrees: a node
        assertEquals(2, RouteRecorder.get().recordedNodeCount(w.player));
        walk(w, 0.5, 0, 6);
        sneakUse(w); // the last stretch ends in a node
        assertEquals("Route walk saved with 3 waypoints.", w.lastChat());
        assertFalse(RouteRecorder.get().isRecording(w.player));
        // 20 ticks of 0.5 in z take the player from (0, 0) to (0, 10). Then 2 ticks of 0.5 in x
        // reach (1, 10) and 6 more reach (4, 10). These are the three saved nodes.
        assertEquals(List.of(new Vec3(0, 64, 0), new Vec3(1, 64, 10), new Vec3(4, 64, 10)),
                RouteStore.get(w.server).find("walk").orElseThrow().nodes().stream().map(RouteNode::position).toList());
    }

    @Test
    void learnsSpeedLimitsWhenRiding(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        EntityCarFuelBase car = w.car(0, 64, 0, 500);
        w.player.m_7998_(car, true);
        RoutePlannerItem.setSelection(w.planner(), PlannerSelection.EMPTY.withRoute("drive"));
        // Recording starts while the player is seated in the car, so the car's speed is what gets
        // learnt.
        sneakUse(w);
        car.setStarted(true);
        car.setForward(true);
        car.setSpeed(0.5F);
        w.tick(32); // 16 blocks at 0.5 a tick
        car.setSpeed(0.25F);
        w.tick(64); // 16 blocks at half that
        sneakUse(w);
        Route route = RouteStore.get(w.server).find("drive").orElseThrow();
        // Dropping from 0.5 to 0.25 is a factor of 0.5, and it lands on the node that ends the
        // slower stretch.
        assertEquals(List.of(Optional.empty(), Optional.empty(), Optional.of(0.5)),
                route.nodes().stream().map(RouteNode::speedFactor).toList());
    }

    @Test
    void plannerActionRefusals(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        send(Action.CREATE_ROUTE, "");
        assertEquals("A route name is 1 to 48 letters, digits, _ or -.", w.lastChat());
        assertTrue(red(last(w)));
        send(Action.SELECT_ROUTE, "ghost");
        assertEquals(Optional.empty(), RoutePlannerItem.selection(w.planner()).route());
        send(Action.DELETE_ROUTE, "ghost");
        assertEquals("There is no route named ghost.", w.lastChat());
        send(Action.START, "");
        assertTrue(red(last(w)) && w.lastChat().startsWith("No route selected."), w.lastChat());
        send(Action.STOP, "");
        assertEquals("That driver is not driving.", w.lastChat());
    }

    private static void send(Action action, String route) {
        // Every action is sent with 0.7 and false as its last two fields; no test here varies
        // them.
        ModNetwork.sendToServer(new PlannerActionPayload(action, route, 0.7F, false));
    }

    private static InteractionResult useOn(TestWorld w, BlockPos pos) {
        return w.player.useItemOn(pos, Direction.UP, InteractionHand.MAIN_HAND);
    }

    private static void sneakUse(TestWorld w) {
        w.player.setShiftKeyDown(true);
        // Sneak is cleared after the use so that later plain uses are not read as sneaking.
        w.player.useItem(InteractionHand.MAIN_HAND);
        w.player.setShiftKeyDown(false);
    }

    /** Moves the player by (dx, dz) each tick for {@code ticks} ticks. */
    static void walk(TestWorld w, double dx, double dz, int ticks) {
        for (int i = 0; i < ticks; i++) {
            Vec3 at = w.player.m_20182_();
            w.player.setPos(at.f_82479_ + dx, at.f_82480_, at.f_82481_ + dz);
            w.tick(1);
        }
    }

    private static Component last(TestWorld w) {
        // This throws if the player has no messages yet.
        return w.player.messages.get(w.player.messages.size() - 1);
    }

    static boolean red(Component message) {
        // A message with no colour counts as not red, because Integer.equals returns false for
        // null.
        return Integer.valueOf(ChatFormatting.RED.getColor()).equals(message.getStyle().color());
    }
}
