package io.github.lanmenia.command;

import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.StringArgumentType;

import io.github.lanmenia.api.Route;
import io.github.lanmenia.network.ModNetwork;
import io.github.lanmenia.route.RouteStore;
import io.github.lanmenia.route.TestCircuit;

import java.util.List;
import java.util.Optional;

import net.minecraft.ChatFormatting;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

/**
 * {@code /lanmenia route show <name>}, {@code /lanmenia route hide} and
 * {@code /lanmenia route testcircuit <name>}. Each works on the player who typed it, the way the
 * planner's buttons do.
 */
public final class LanmeNiaCommand {

    private LanmeNiaCommand() {}

    public static void register(CommandDispatcher<CommandSourceStack> dispatcher) {
        // Every branch calls getPlayerOrException, so from the console or a command block these
        // commands fail rather than act. Names use StringArgumentType.word(), which takes a single
        // unquoted word.
        dispatcher.register(Commands.literal("lanmenia")
                .then(Commands.literal("route")
                        .then(Commands.literal("show")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(context -> show(context.getSource().getPlayerOrException(),
                                                StringArgumentType.getString(context, "name")))))
                        .then(Commands.literal("hide")
                                .executes(context -> hide(context.getSource().getPlayerOrException())))
                        .then(Commands.literal("testcircuit")
                                .then(Commands.argument("name", StringArgumentType.word())
                                        .executes(context -> testCircuit(context.getSource().getPlayerOrException(),
                                                StringArgumentType.getString(context, "name")))))));
    }

    /** Sends the route's overlay to the player, like the planner's Show. */
    private static int show(ServerPlayer player, String name) {
        Optional<Route> route = RouteStore.get(player.m_284548_()).find(name);
        if (route.isEmpty()) {
            fail(player, Component.m_237110_("lanmenia.error.no_such_route", name));
            return 0;
        }
        ModNetwork.sendRouteVisualization(player, route.get());
        return 1;
    }

    private static int hide(ServerPlayer player) {
        ModNetwork.clearRouteVisualization(player);
        return 1;
    }

    /** Builds the practice loop and its crossing around the player and saves both. */
    private static int testCircuit(ServerPlayer player, String requestedName) {
        // The typed name is sanitised before both checks and is the name saved, so the stored name
        // may differ from what was typed.
        String name = Route.sanitiseName(requestedName);
        // The crossing's name is the longer one, so it decides whether the name fits.
        if (!Route.isValidName(name) || !Route.isValidName(name + TestCircuit.CROSSING_SUFFIX)) {
            fail(player, Component.m_237110_("lanmenia.error.bad_route_name", Route.MAX_NAME_LENGTH));
            return 0;
        }
        RouteStore store = RouteStore.get(player.m_284548_());
        List<Route> routes = TestCircuit.build(name, player.m_284548_().m_46472_(), player.m_20182_());
        // Nothing is saved unless both names are free, so an existing route is never overwritten.
        for (Route route : routes) {
            if (store.exists(route.name())) {
                fail(player, Component.m_237110_("lanmenia.error.route_exists", route.name()));
                return 0;
            }
        }
        // Reached only when none of the names exist. Each saved route is announced on its own.
        for (Route route : routes) {
            store.put(route);
            player.m_213846_(Component.m_237110_("lanmenia.message.route_created", route.name()));
        }
        // The result is the number of routes saved. Every failure returns 0.
        return routes.size();
    }

    /**
     * Failures are red chat messages, not command exceptions, so the command returns normally with
     * 0.
     */
    private static void fail(ServerPlayer player, Component message) {
        player.m_213846_(message.m_6881_().m_130940_(ChatFormatting.RED));
    }
}
