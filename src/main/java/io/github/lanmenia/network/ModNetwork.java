/*
 * Sets up one Forge channel, registers every payload with its direction, codec and main-thread
 * handler, and builds the server-to-client payloads from live route, driver and planner state.
 * Server-bound payloads go to a handler along with the sending player, while client-bound ones go
 * to ClientPayloadHandler. Each open or send method collects data from RouteStore, DriverManager
 * or the planner item, packs it into a payload record and sends it through sendToPlayer.
 * register() must run before any send, and the id counter it advances is the only mutable state
 * here.
 */
package io.github.lanmenia.network;

import io.github.lanmenia.LanmeNia;
import io.github.lanmenia.api.Route;
import io.github.lanmenia.client.ClientPayloadHandler;
import io.github.lanmenia.compat.touhoulittlemaid.MaidRouteRequests;
import io.github.lanmenia.driver.DriverController;
import io.github.lanmenia.driver.DriverManager;
import io.github.lanmenia.item.RoutePlannerItem;
import io.github.lanmenia.route.RouteCheck;
import io.github.lanmenia.route.RouteNetwork;
import io.github.lanmenia.route.RouteStore;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import java.util.function.Function;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.network.NetworkDirection;
import net.minecraftforge.network.NetworkRegistry;
import net.minecraftforge.network.PacketDistributor;
import net.minecraftforge.network.simple.SimpleChannel;

/** All Mob Drivers network payloads. */
public final class ModNetwork {
    private static final String PROTOCOL_VERSION = "1";

    private ModNetwork() {}
    /**
     * The client and server predicates both accept the matching version, an absent channel or a
     * vanilla peer, so a connection is not refused when the other side lacks this channel;
     * sendToPlayer then has to avoid sending to such a peer.
     */
    private static final SimpleChannel CHANNEL = NetworkRegistry.newSimpleChannel(
        LanmeNia.id("main"),
        () -> PROTOCOL_VERSION,
        version -> PROTOCOL_VERSION.equals(version)
            || NetworkRegistry.ABSENT.version().equals(version)
            || NetworkRegistry.ACCEPTVANILLA.equals(version),
        version -> PROTOCOL_VERSION.equals(version)
            || NetworkRegistry.ABSENT.version().equals(version)
            || NetworkRegistry.ACCEPTVANILLA.equals(version));
    /**
     * Advanced once per registration, so each packet's id is its position in register(); both
     * sides must register the same payloads in the same order or an id maps to the wrong codec.
     */
    private static int nextId;

    /** Registers all supported packets. */
    public static void register() {
        // The call order here fixes the packet ids: add new payloads at the end, because inserting
        // or moving one shifts the id of every payload after it.
        toServer(PlannerActionPayload.class, PlannerActionPayload::write, PlannerActionPayload::read, ServerPayloadHandler::handlePlannerAction);
        toServer(MaidRouteActionPayload.class, MaidRouteActionPayload::write, MaidRouteActionPayload::read,
            (payload, player) -> MaidRouteRequests.handle(payload, player));
        toClient(OpenPlannerScreenPayload.class, OpenPlannerScreenPayload::write, OpenPlannerScreenPayload::read,
            payload -> ClientPayloadHandler.openPlanner(payload));
        toClient(RouteVisualizationPayload.class, RouteVisualizationPayload::write, RouteVisualizationPayload::read,
            payload -> ClientPayloadHandler.showRoute(payload));
        toClient(OpenMaidRouteScreenPayload.class, OpenMaidRouteScreenPayload::write, OpenMaidRouteScreenPayload::read,
            payload -> ClientPayloadHandler.openMaidRoutes(payload));
        toServer(RouteEditActionPayload.class, RouteEditActionPayload::write, RouteEditActionPayload::read,
            ServerPayloadHandler::handleRouteEdit);
        toClient(OpenRouteEditorPayload.class, OpenRouteEditorPayload::write, OpenRouteEditorPayload::read,
            payload -> ClientPayloadHandler.openRouteEditor(payload));
        toServer(DispatcherActionPayload.class, DispatcherActionPayload::write, DispatcherActionPayload::read,
            ServerPayloadHandler::handleDispatcherAction);
        toClient(OpenDispatcherPayload.class, OpenDispatcherPayload::write, OpenDispatcherPayload::read,
            payload -> ClientPayloadHandler.openDispatcher(payload));
    }

    private static <T> void toServer(Class<T> type, BiConsumer<T, FriendlyByteBuf> encoder,
        Function<FriendlyByteBuf, T> decoder, BiConsumer<T, ServerPlayer> handler) {
        // Registers a client-to-server packet whose handler runs on the main thread and receives
        // the player who sent it.
        CHANNEL.messageBuilder(type, nextId++, NetworkDirection.PLAY_TO_SERVER)
            .encoder(encoder)
            .decoder(decoder)
            .consumerMainThread((payload, context) -> {
                var player = context.get().getSender();
                // With no sending player the payload is dropped and the handler is never called.
                if (player != null) {
                    handler.accept(payload, player);
                }
            })
            .add();
    }

    private static <T> void toClient(Class<T> type, BiConsumer<T, FriendlyByteBuf> encoder,
        Function<FriendlyByteBuf, T> decoder, Consumer<T> handler) {
        // Client-bound handlers get only the payload, also on the main thread, since there is no
        // sender to pass.
        CHANNEL.messageBuilder(type, nextId++, NetworkDirection.PLAY_TO_CLIENT)
            .encoder(encoder)
            .decoder(decoder)
            .consumerMainThread((payload, context) -> handler.accept(payload))
            .add();
    }

    /** Sends an already registered payload to the server. */
    public static void sendToServer(Object payload) {
        CHANNEL.sendToServer(payload);
    }

    /** Sends an already registered payload to a connected player. */
    public static void sendToPlayer(ServerPlayer player, Object payload) {
        // Sends nothing when the remote side does not report this channel, which the version
        // predicates allow, so a peer without the channel never receives an unknown packet.
        if (CHANNEL.isRemotePresent(player.f_8906_.f_9742_)) {
            CHANNEL.send(PacketDistributor.PLAYER.with(() -> player), payload);
        }
    }

    /** Sends the current maid route options and settings. */
    public static void openMaidRouteScreen(ServerPlayer player, int maidId, String selectedRoute, int speedPercent, String destination) {
        // Route names are sorted case-insensitively; the stop list comes from the selected route
        // and is empty when that name is not in the store.
        var store = RouteStore.get(player.m_284548_());
        List<String> routes = new ArrayList<>(store.names());
        routes.sort(String::compareToIgnoreCase);
        List<String> stops = store.find(selectedRoute).map(ModNetwork::namedStops).orElseGet(List::of);
        sendToPlayer(player, new OpenMaidRouteScreenPayload(maidId, routes, selectedRoute, speedPercent, stops, destination));
    }

    /** Sends the route-editor state to a player. */
    public static void sendRouteEditor(ServerPlayer player, Route route) {
        List<RouteEditorNode> rows = new ArrayList<>(route.size());
        for (int i = 0; i < route.size(); i++) {
            var node = route.node(i);
            var at = node.position();
            // A node without a speed factor sends 0; a factor of 0.75 becomes 75.
            int speedPercent = node.speedFactor()
                .map(factor -> (int) Math.round(factor * 100.0D)).orElse(0);
            rows.add(new RouteEditorNode(at.f_82479_, at.f_82480_, at.f_82481_, node.kind().ordinal(),
                node.stopTicks(), node.labelOrEmpty(), speedPercent, node.signal().ordinal()));
        }
        // Only the number of findings from RouteCheck, checked against all stored routes, is sent,
        // not the findings themselves.
        int warnings = RouteCheck.inspect(route, RouteStore.get(player.m_284548_()).all()).size();
        // The lane offset travels in rounded tenths: 1.25 becomes 12.5 and Math.round gives 13.
        sendToPlayer(player, new OpenRouteEditorPayload(route.name(), route.mode().m_7912_(), rows,
            (int) Math.round(route.laneOffset() * 10.0D), route.serviceStart(), route.serviceEnd(),
            route.priority(), warnings));
    }

    /** Sends the dispatcher board: every active session, facts only. */
    public static void openDispatcher(ServerPlayer player) {
        List<DispatcherRow> rows = new ArrayList<>();
        for (DriverController session : DriverManager.get().sessions()) {
            // An empty fuel fraction is sent as -1; a fraction of 0.456 becomes 46.
            var tank = session.vehicle().fuelFraction();
            // Speed is sent as an absolute value times 100, so a measured -0.3 shows as 30; the
            // last field is true only when the viewing player matches the session's owner.
            rows.add(new DispatcherRow(session.driver().id(),
                session.driver().displayName().getString(),
                session.vehicle().displayName().getString(),
                session.route().name(),
                session.state().translationKey(),
                session.progress(),
                tank.isPresent() ? (int) Math.round(tank.getAsDouble() * 100.0D) : -1,
                session.passengerCount(),
                (int) Math.round(Math.abs(session.measuredSpeed()) * 100.0D),
                player.m_20148_().equals(session.ownerId())));
        }
        sendToPlayer(player, new OpenDispatcherPayload(rows));
    }

    /** Closes an open route editor on the client. */
    public static void closeRouteEditor(ServerPlayer player) {
        sendToPlayer(player, OpenRouteEditorPayload.close());
    }

    /**
     * The route's labelled stops of a nameable kind, first occurrence only. The first node is left
     * out: a stop there leaves no leg to drive to it.
     */
    public static List<String> namedStops(Route route) {
        List<String> stops = new ArrayList<>();
        for (int i = 1; i < route.size(); i++) {
            var node = route.node(i);
            String label = node.labelOrEmpty();
            // Labels keep their first position: labels A, B, A on nodes 1 to 3 give [A, B], and
            // nodes that are unlabelled or of a non-nameable kind are skipped.
            if (node.kind().isNameable() && !label.isEmpty() && !stops.contains(label)) {
                stops.add(label);
            }
        }
        return stops;
    }

    /** Sends the routes and selected settings for the given planner. */
    public static void openPlannerScreen(ServerPlayer player, ItemStack planner) {
        var selection = RoutePlannerItem.selection(planner);
        ServerLevel level = player.m_284548_();
        String driverName = describeEntity(level, selection.driver());
        String vehicleName = describeEntity(level, selection.vehicle());
        // A session is looked up only when the planner holds a driver id; whether it is found also
        // sets the driving flag in the payload.
        var session = selection.driver().flatMap(id -> DriverManager.get().session(id));
        // With a session the status reads as the translated state followed by the progress in
        // parentheses; without one it is the translated idle key.
        String status = session
            .map(controller -> Component.m_237115_(controller.state().translationKey()).getString()
                + " (" + controller.progress() + ")")
            .orElseGet(() -> Component.m_237115_("lanmenia.state.idle").getString());
        List<String> routes = new ArrayList<>(RouteStore.get(level).names());
        routes.sort(String::compareToIgnoreCase);
        sendToPlayer(player, new OpenPlannerScreenPayload(routes, selection, driverName, vehicleName, status, session.isPresent()));
    }

    /** Sends one route definition for client-side preview. */
    public static void sendRouteVisualization(ServerPlayer player, Route source) {
        // Show the line actually being driven.
        Route route = source.drivenLine();
        RouteNetwork network = RouteNetwork.of(RouteStore.get(player.m_284548_()));
        List<Vec3> points = new ArrayList<>(route.size());
        List<Integer> kinds = new ArrayList<>(route.size());
        for (int i = 0; i < route.size(); i++) {
            var node = route.node(i);
            points.add(node.position());
            // Bit 8 marks a junction node; the low bits carry the node kind.
            int junction = network.isJunction(route.name(), i) ? 256 : 0;
            kinds.add(node.kind().ordinal() | junction);
        }
        sendToPlayer(player, new RouteVisualizationPayload(route.name(), points, kinds));
    }

    /** Clears client-side route preview. */
    public static void clearRouteVisualization(ServerPlayer player) {
        sendToPlayer(player, RouteVisualizationPayload.clear());
    }

    private static String describeEntity(ServerLevel level, Optional<UUID> id) {
        // Gives an empty string when the id is absent or the lookup yields null, because
        // Optional.map turns a null result into an empty Optional.
        return id.map(level::m_8791_).map(Entity::m_5446_).map(Component::getString).orElse("");
    }

    /**
     * Package-private pass-through to LanmeNia.debug.
     */
    static void log(String message, Object... args) {
        LanmeNia.debug(message, args);
    }
}
