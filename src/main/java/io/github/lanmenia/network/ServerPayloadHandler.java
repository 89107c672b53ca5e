package io.github.lanmenia.network;

import io.github.lanmenia.api.NodeKind;
import io.github.lanmenia.api.Route;
import io.github.lanmenia.api.RouteMode;
import io.github.lanmenia.api.RouteNode;
import io.github.lanmenia.api.SignalPhase;
import io.github.lanmenia.config.LanmeNiaConfig;
import io.github.lanmenia.driver.DriverController;
import io.github.lanmenia.driver.DriverManager;
import io.github.lanmenia.init.ModItems;
import io.github.lanmenia.item.PlannerSelection;
import io.github.lanmenia.item.RoutePlannerItem;
import io.github.lanmenia.route.PendingNodeEdits;
import io.github.lanmenia.route.RouteCheck;
import io.github.lanmenia.route.RouteFiles;
import io.github.lanmenia.route.RouteShaping;
import io.github.lanmenia.route.RouteStore;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.UnaryOperator;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;

/**
 * Handles payloads on the logical server. Each handler guards its input: the client is never
 * trusted to send sensible indices, names or UUIDs.
 */
public final class ServerPayloadHandler {

    private ServerPayloadHandler() {}

    public static void handlePlannerAction(PlannerActionPayload payload, ServerPlayer player) {
        ItemStack planner = findPlanner(player);
        // findPlanner falls back to ItemStack.f_41583_ when neither hand holds a planner, and this
        // check catches that.
        if (planner.m_41619_()) {
            return; // The item vanished between opening the GUI and the packet arriving.
        }
        PlannerSelection current = RoutePlannerItem.selection(planner);

        switch (payload.action()) {
            case SELECT_ROUTE -> {
                String route = payload.route();
                // Only accept names that exist server-side; a dropdown must not be able to
                // wedge a phantom string into the stack.
                if (route.isEmpty() || RouteStore.get(player.m_284548_()).exists(route)) {
                    // An empty string clears the selection instead of naming a route.
                    RoutePlannerItem.setSelection(planner,
                            current.withRoute(route.isEmpty() ? null : route));
                }
            }
            case SET_SPEED -> RoutePlannerItem.setSelection(planner,
                    current.withSpeed(payload.speed()));
            case SET_LOOP -> RoutePlannerItem.setSelection(planner,
                    current.withLoop(payload.loop()));
            case CREATE_ROUTE -> createRoute(player, planner, current, payload.route());
            case DELETE_ROUTE -> deleteRoute(player, planner, current, payload.route());
            case START -> start(player, planner);
            case STOP -> stop(player, current);
            case SHOW_ROUTE -> current.route()
                    .flatMap(name -> RouteStore.get(player.m_284548_()).find(name))
                    .ifPresent(route -> ModNetwork.sendRouteVisualization(player, route));
            case HIDE_ROUTE -> ModNetwork.clearRouteVisualization(player);
        }
        // Visualisation actions do not change anything the screen shows, so they skip the refresh.
        if (payload.action() != PlannerActionPayload.Action.HIDE_ROUTE
                && payload.action() != PlannerActionPayload.Action.SHOW_ROUTE) {
            // Reopen with fresh data so the screen reflects what actually happened.
            ModNetwork.openPlannerScreen(player, findPlanner(player));
        }
    }

    /** Upper bound for a stop dwell the GUI can request. */
    private static final int MAX_STOP_SECONDS = 600;

    private static final String RETURN_SUFFIX = "_return";

    /**
     * Apply one editor action, then re-send the editor over the result. The GUI receives the
     * route the server actually has, so a rejected or clamped value visibly snaps back.
     */
    public static void handleRouteEdit(RouteEditActionPayload payload, ServerPlayer player) {
        RouteStore store = RouteStore.get(player.m_284548_());
        Optional<Route> found = store.find(payload.route());
        if (found.isEmpty()) {
            // The route was deleted while this editor was open.
            ModNetwork.closeRouteEditor(player);
            return;
        }
        Route route = found.get();

        // Arming a node edit closes the editor, so nothing is saved or re-sent.
        if (payload.action() == RouteEditActionPayload.Action.ARM_MOVE
                || payload.action() == RouteEditActionPayload.Action.ARM_INSERT) {
            armNodeEdit(player, route, payload);
            return;
        }

        // A fresh screen starts from a clean slate.
        if (payload.action() == RouteEditActionPayload.Action.OPEN) {
            // Pending move or insert sessions for this player are dropped whenever the editor
            // opens.
            PendingNodeEdits.clear(player.m_20148_());
        }

        Route edited;
        switch (payload.action()) {
            case NUDGE_LANE ->
                    edited = route.withLaneOffset(route.laneOffset() + payload.amount() / 10.0);
            case SET_MODE -> edited = applyMode(route, payload.text());
            case SET_KIND -> edited = mapNode(route, payload.node(),
                    node -> node.withKind(kindOf(payload.amount(), node.kind())));
            case SET_STOP -> edited = mapNode(route, payload.node(), node ->
                    node.withStopTicks(Mth.m_14045_(payload.amount(),
                            0, MAX_STOP_SECONDS) * 20));
            case SET_LABEL -> edited = mapNode(route, payload.node(),
                    node -> node.withLabel(cleanLabel(payload.text())));
            case SMOOTH -> edited = RouteShaping.smoothed(route);
            case DELETE_NODE -> edited = removeNode(route, payload.node());
            case SET_SPEED_LIMIT -> edited = mapNode(route, payload.node(),
                    node -> node.withSpeedFactor(speedLimitOf(payload.amount())));
            case SET_SIGNAL -> edited = mapNode(route, payload.node(),
                    node -> node.withSignal(signalOf(payload.amount(), node.signal())));
            case SET_SERVICE_HOURS -> edited = route.withServiceHours(
                    payload.amount() / 100, payload.amount() % 100);
            case SET_PRIORITY -> edited = route.withPriority(payload.amount() != 0);
            case IMPORT -> edited = importOver(player, route);
            case CHECK -> {
                reportCheck(player, route);
                edited = route;
            }
            case EXPORT -> {
                exportRoute(player, route);
                edited = route;
            }
            case CREATE_REVERSE -> {
                createReverse(player, store, route);
                edited = route;
            }
            default -> edited = route; // OPEN: nothing to change.
        }

        // This is a reference comparison, not equals. Out-of-range indices, unknown modes, a
        // failed import and the read-only actions all hand back the same instance, so they skip
        // the store write.
        if (edited != route) {
            store.put(edited);
        }
        // This is sent even when nothing changed, so the client always redraws from the server's
        // copy.
        ModNetwork.sendRouteEditor(player, edited);
    }

    /** Run the safety check and report findings. Read-only - never alters the route. */
    private static void reportCheck(ServerPlayer player, Route route) {
        List<RouteCheck.Problem> problems =
                RouteCheck.inspect(route, RouteStore.get(player.m_284548_()).all());
        if (problems.isEmpty()) {
            player.m_213846_(Component.m_237110_(
                    "lanmenia.message.check_clean", route.name())
                    .m_130940_(ChatFormatting.GREEN));
            return;
        }
        player.m_213846_(Component.m_237110_(
                "lanmenia.message.check_found", route.name(), problems.size()));
        for (RouteCheck.Problem problem : problems) {
            player.m_213846_(Component.m_237119_()
                    .m_7220_(problem.node() > 0
                            ? Component.m_237110_("lanmenia.message.check_at", problem.node())
                            : Component.m_237119_())
                    .m_7220_(Component.m_237110_(problem.kind().translationKey(), problem.detail()))
                    .m_130940_(problem.severity() == RouteCheck.Severity.FAULT
                            ? ChatFormatting.RED
                            : ChatFormatting.YELLOW));
        }
    }

    /** Export the route to a file and report where it went. */
    private static void exportRoute(ServerPlayer player, Route route) {
        Optional<Path> file = RouteFiles.export(player.f_8924_, route);
        if (file.isEmpty()) {
            fail(player, Component.m_237110_("lanmenia.error.export_failed", route.name()));
            return;
        }
        player.m_213846_(Component.m_237110_("lanmenia.message.exported",
                route.name(), file.get().getFileName().toString()));
    }

    /** Replace the working copy with the imported file of the same name. */
    private static Route importOver(ServerPlayer player, Route route) {
        Optional<Route> loaded = RouteFiles.importRoute(player.f_8924_, route.name());
        if (loaded.isEmpty()) {
            fail(player, Component.m_237110_("lanmenia.error.import_failed", route.name()));
            return route;
        }
        player.m_213846_(Component.m_237110_("lanmenia.message.imported", route.name()));
        // Keep the name of the open route: importing means "reload this", not "swap yourself".
        return loaded.get().withName(route.name());
    }

    /** Save a mirrored copy as {@code <name>_return}. */
    private static void createReverse(ServerPlayer player, RouteStore store, Route route) {
        // The name is sanitised first, then validated, because appending the suffix can push a
        // legal name past MAX_NAME_LENGTH.
        String name = Route.sanitiseName(route.name() + RETURN_SUFFIX);
        if (!Route.isValidName(name)) {
            // The combined name may outgrow the limit; report it instead of saving.
            fail(player, Component.m_237110_("lanmenia.error.bad_route_name", Route.MAX_NAME_LENGTH));
            return;
        }
        if (store.exists(name)) {
            fail(player, Component.m_237110_("lanmenia.error.route_exists", name));
            return;
        }
        // Name checks run before the driveability check, so a clash is reported even for a short
        // route.
        if (!route.isDriveable()) {
            fail(player, Component.m_237115_("lanmenia.error.route_too_short"));
            return;
        }
        store.put(route.reversed(name));
        player.m_213846_(Component.m_237110_("lanmenia.message.reverse_created", name));
    }

    /**
     * Start a placement session and close the editor: the move or insert happens in the world
     * with the screen closed.
     */
    private static void armNodeEdit(ServerPlayer player, Route route,
                                    RouteEditActionPayload payload) {
        // An invalid index is dropped silently: the editor stays open and nothing is sent back.
        if (payload.node() < 0 || payload.node() >= route.size()) {
            return;
        }
        boolean move = payload.action() == RouteEditActionPayload.Action.ARM_MOVE;
        PendingNodeEdits.arm(player.m_20148_(), new PendingNodeEdits.Pending(
                route.name(),
                move ? PendingNodeEdits.Kind.MOVE : PendingNodeEdits.Kind.INSERT_AFTER,
                payload.node()));
        ModNetwork.closeRouteEditor(player);
        player.m_213846_(Component.m_237110_(
                move ? "lanmenia.message.arm_move" : "lanmenia.message.arm_insert",
                payload.node() + 1));
    }

    /**
     * Apply {@code change} to one node, or hand the route back untouched when the index is
     * out of range.
     */
    private static Route mapNode(Route route, int index,
                                 UnaryOperator<RouteNode> change) {
        // Handing back the same instance lets handleRouteEdit skip saving.
        if (index < 0 || index >= route.size()) {
            return route;
        }
        List<RouteNode> nodes =
                new ArrayList<>(route.nodes());
        // Changes are made on a copy, and only the new route carries them.
        nodes.set(index, change.apply(nodes.get(index)));
        return route.withNodes(nodes);
    }

    private static Route removeNode(Route route, int index) {
        if (index < 0 || index >= route.size()) {
            return route;
        }
        List<RouteNode> nodes =
                new ArrayList<>(route.nodes());
        // This calls remove(int), so it removes by position, not by matching a node.
        nodes.remove(index);
        return route.withNodes(nodes);
    }

    /**
     * A percentage becomes a speed factor clamped to 5-95%, or "no limit" at either extreme.
     */
    private static Optional<Double> speedLimitOf(int percent) {
        // Zero, 100 and anything beyond either end clear the limit instead of being clamped.
        if (percent <= 0 || percent >= 100) {
            return Optional.empty();
        }
        // Values 1-4 round up to 0.05 and 96-99 down to 0.95; 50 gives 0.5.
        return Optional.of(Mth.m_14045_(percent, 5, 95) / 100.0);
    }

    /** Out-of-range ordinals from a stale client become "keep what is there", not a crash. */
    private static SignalPhase signalOf(int ordinal,
                                   SignalPhase fallback) {
        SignalPhase[] values =
                SignalPhase.values();
        // Any negative or too-large ordinal keeps the current phase.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : fallback;
    }

    private static NodeKind kindOf(int ordinal,
                                  NodeKind fallback) {
        NodeKind[] values =
                NodeKind.values();
        // Any negative or too-large ordinal keeps the current kind.
        return ordinal >= 0 && ordinal < values.length ? values[ordinal] : fallback;
    }

    /** Trim whitespace and cap the label at 32 characters; a blank label means none. */
    private static Optional<String> cleanLabel(String raw) {
        // A null label counts as blank, and so clears the label.
        String label = raw == null ? "" : raw.trim();
        // Trimming comes before the cap, so leading spaces do not use up the length.
        if (label.length() > RouteNode.MAX_LABEL_LENGTH) {
            label = label.substring(0, RouteNode.MAX_LABEL_LENGTH);
        }
        return label.isEmpty() ? Optional.empty() : Optional.of(label);
    }

    private static Route applyMode(Route route, String name) {
        for (RouteMode candidate : RouteMode.values()) {
            // The match ignores case. An unknown or null name leaves the route untouched, because
            // equalsIgnoreCase(null) is false.
            if (candidate.m_7912_().equalsIgnoreCase(name)) {
                return route.withMode(candidate);
            }
        }
        return route;
    }

    private static void createRoute(ServerPlayer player, ItemStack planner,
                                    PlannerSelection current, String requestedName) {
        String name = Route.sanitiseName(requestedName);
        if (!Route.isValidName(name)) {
            fail(player, Component.m_237110_("lanmenia.error.bad_route_name", Route.MAX_NAME_LENGTH));
            return;
        }
        RouteStore store = RouteStore.get(player.m_284548_());
        if (store.exists(name)) {
            fail(player, Component.m_237110_("lanmenia.error.route_exists", name));
            return;
        }
        store.put(Route.empty(name, player.m_284548_().m_46472_()));
        RoutePlannerItem.setSelection(planner, current.withRoute(name));
        player.m_213846_(Component.m_237110_("lanmenia.message.route_created", name));
    }

    private static void deleteRoute(ServerPlayer player, ItemStack planner,
                                    PlannerSelection current, String requestedName) {
        RouteStore store = RouteStore.get(player.m_284548_());
        // The requested name is not sanitised here. A name the store does not hold simply fails
        // the removal.
        if (!store.remove(requestedName)) {
            fail(player, Component.m_237110_("lanmenia.error.no_such_route", requestedName));
            return;
        }
        // A deleted route must not linger as the stack's selection, or "Drive" would point at
        // something that no longer exists.
        if (current.route().filter(requestedName::equals).isPresent()) {
            RoutePlannerItem.setSelection(planner, current.withRoute(null));
        }
        // The editor may have this route open; left alone it would keep offering actions
        // against a name the server no longer holds.
        ModNetwork.closeRouteEditor(player);
        player.m_213846_(Component.m_237110_("lanmenia.message.route_deleted", requestedName));
    }

    private static void start(ServerPlayer player, ItemStack planner) {
        // The selection is read again from the stack rather than taken from the caller's copy.
        PlannerSelection selection = RoutePlannerItem.selection(planner);
        ServerLevel level = player.m_284548_();

        Optional<Route> route = selection.route()
                .flatMap(name -> RouteStore.get(level).find(name));
        if (route.isEmpty()) {
            fail(player, Component.m_237115_("lanmenia.message.no_route_selected"));
            return;
        }

        Optional<LivingEntity> driver = selection.driver()
                .map(level::m_8791_)
                .filter(LivingEntity.class::isInstance)
                .map(LivingEntity.class::cast);
        if (driver.isEmpty()) {
            // The driver must still be loaded as a living entity.
            fail(player, Component.m_237115_("lanmenia.error.no_driver"));
            return;
        }

        // Unlike the driver, the vehicle may be any entity type.
        Optional<Entity> vehicle = selection.vehicle().map(level::m_8791_);
        if (vehicle.isEmpty()) {
            // If the recorded vehicle is no longer loaded there is nothing to drive.
            fail(player, Component.m_237115_("lanmenia.error.no_vehicle"));
            return;
        }

        // Looping applies only to this run; the stored route keeps its own mode.
        Route effective = selection.loop() ? route.get().withMode(RouteMode.LOOP) : route.get();
        DriverManager.StartResult result = DriverManager.get()
                .start(player.m_20148_(), driver.get(), vehicle.get(), effective, selection.speed());

        player.m_213846_(result.success()
                ? result.message()
                : result.message().m_6881_().m_130940_(ChatFormatting.RED));
    }

    /** Stops the driver bound to the planner stack, if it is driving. */
    private static void stop(ServerPlayer player, PlannerSelection current) {
        // The stop call runs inside the filter as a side effect. The Optional stays present only
        // when a driver is bound and the stop call returns true; a stack with no driver falls
        // through to "not driving".
        if (current.driver().filter(driver -> DriverManager.get().stop(driver, false)).isPresent()) {
            player.m_213846_(Component.m_237115_("lanmenia.message.stopped"));
            return;
        }
        fail(player, Component.m_237115_("lanmenia.message.not_driving"));
    }

    // --- Dispatcher screen ---

    public static void handleDispatcherAction(DispatcherActionPayload payload, ServerPlayer player) {
        switch (payload.action()) {
            case RECALL -> recall(player, payload.driver());
            case SHOW_ROUTE -> {
                DriverManager.get().session(payload.driver())
                        .ifPresent(session -> ModNetwork.sendRouteVisualization(player, session.route()));
            }
        }
        // The dispatcher reopens after both actions, including when recall failed.
        ModNetwork.openDispatcher(player); // Fresh snapshot either way.
    }

    private static void recall(ServerPlayer player, UUID driverUuid) {
        Optional<DriverController> session =
                DriverManager.get().session(driverUuid);
        if (session.isEmpty()) {
            fail(player, Component.m_237115_("lanmenia.message.not_driving"));
            return;
        }
        // Ownership is re-checked server-side: the snapshot the client acted on may already be
        // stale, and a forged UUID is as valid a packet as a genuine one.
        if (LanmeNiaConfig.SERVER.requireOwnership.get()
                && !session.get().driver().isControllableBy(player.m_20148_())) {
            fail(player, Component.m_237110_("lanmenia.error.not_owner",
                    session.get().driver().displayName()));
            return;
        }
        // The session was just found, so the stop result is not checked.
        DriverManager.get().stop(driverUuid, false);
        player.m_213846_(Component.m_237110_("lanmenia.message.recalled",
                session.get().driver().displayName()));
    }

    private static void fail(ServerPlayer player, Component message) {
        // Every failure goes through here, so all errors share the red styling.
        player.m_213846_(message.m_6881_().m_130940_(ChatFormatting.RED));
    }

    /** Find whichever hand holds the planner. */
    private static ItemStack findPlanner(ServerPlayer player) {
        for (InteractionHand hand : InteractionHand.values()) {
            ItemStack held = player.m_21120_(hand);
            if (held.m_150930_(ModItems.ROUTE_PLANNER.get())) {
                return held;
            }
        }
        return ItemStack.f_41583_;
    }
}
