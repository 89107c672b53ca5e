package io.github.lanmenia.driver;

import io.github.lanmenia.TestWorld;
import io.github.lanmenia.api.Route;
import io.github.lanmenia.api.RouteMode;
import io.github.lanmenia.api.RouteNode;
import io.github.lanmenia.network.ModNetwork;
import io.github.lanmenia.network.PlannerActionPayload;
import io.github.lanmenia.route.RouteStore;

import java.util.List;
import java.util.function.BooleanSupplier;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.phys.Vec3;

/**
 * Driving the way a player starts it: a route saved in the overworld's store, driver and vehicle
 * picked with the planner (player.interactOn), then the planner screen's SELECT_ROUTE and START
 * sent from the client through the network channel. Routes lie at height {@link #Y}.
 */
public final class Drive {
    /**
     * Cars and drivers in the tests are spawned at this same height.
     */
    public static final double Y = 64;

    private Drive() {}

    /** A pass-by node at (x, Y, z). */
    public static RouteNode node(double x, double z) {
        return RouteNode.of(new Vec3(x, Y, z));
    }

    /** Saves a route (as the planner or editor would have left it) and returns it. */
    public static Route route(TestWorld w, String name, RouteMode mode, RouteNode... nodes) {
        // Only the name, mode and nodes vary. The other fields are fixed, with the same values
        // refusedStarts uses for its nether route.
        Route route = new Route(name, w.level.m_46472_(), mode, List.of(nodes), 0, 0, 24, false);
        RouteStore.get(w.level).put(route);
        return route;
    }

    /** A planner screen button, sent from the client. */
    public static void press(PlannerActionPayload.Action action, String route) {
        ModNetwork.sendToServer(new PlannerActionPayload(action, route, 1.0F, false));
    }

    /** The planner's Create, then a node above each block (x, 63, z) by using the planner on it. */
    public static void plannerRoute(TestWorld w, String name, int[]... blocks) {
        press(PlannerActionPayload.Action.CREATE_ROUTE, name);
        for (int[] b : blocks) {
            // y 63 is the block just under route height Y = 64.
            w.player.useItemOn(new BlockPos(b[0], 63, b[1]), Direction.UP, InteractionHand.MAIN_HAND);
        }
    }

    /** Picks driver and vehicle with the planner, selects the route and presses Start at full speed. */
    public static void start(TestWorld w, Entity driver, Entity vehicle, String route) {
        start(w, driver, vehicle, route, 1.0F);
    }

    /** The same with the planner's speed slider at {@code speed} (0.1..1). */
    public static void start(TestWorld w, Entity driver, Entity vehicle, String route, float speed) {
        // The driver is picked before the vehicle, as a player using the planner would.
        w.player.interactOn(driver, InteractionHand.MAIN_HAND);
        w.player.interactOn(vehicle, InteractionHand.MAIN_HAND);
        press(PlannerActionPayload.Action.SELECT_ROUTE, route);
        // SET_SPEED goes before START so the session begins at that speed.
        ModNetwork.sendToServer(new PlannerActionPayload(PlannerActionPayload.Action.SET_SPEED, route, speed, false));
        press(PlannerActionPayload.Action.START, route);
    }

    /** The driver's session, or null. */
    public static DriverController session(Entity driver) {
        // Null once a session has ended or was never made. The tests use this to detect both
        // refusals and finished drives.
        return DriverManager.get().session(driver.m_20148_()).orElse(null);
    }

    /** Ticks the server until the condition holds; false if it still does not after {@code max} ticks. */
    public static boolean until(TestWorld w, int max, BooleanSupplier condition) {
        // The condition is checked before each tick, so one that already holds costs no tick. The
        // final check covers the state after the last tick.
        for (int i = 0; i < max && !condition.getAsBoolean(); i++) {
            w.tick(1);
        }
        return condition.getAsBoolean();
    }
}
