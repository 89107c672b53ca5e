/*
 * Carries one edit request from the route editor to the server, naming a route, an action, a node
 * index, an amount and a text. Which fields matter depends on the action; unused ones are zero or
 * empty, as open() shows.
 */
package io.github.lanmenia.network;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Edit-mode requests from the in-game route editor: one route name, one action, a node index,
 * an amount and a text.
 */
public record RouteEditActionPayload(String route, Action action, int node, int amount, String text) {

    /**
     * Both sides must share this enum exactly, since the action is decoded against Action.class.
     */
    public enum Action {
        OPEN,
        SET_KIND,
        SET_STOP,
        SET_LABEL,
        SET_MODE,
        DELETE_NODE,
        NUDGE_LANE,
        ARM_MOVE,
        ARM_INSERT,
        SET_SPEED_LIMIT,
        SET_SIGNAL,
        SET_SERVICE_HOURS,
        SET_PRIORITY,
        CREATE_REVERSE,
        SMOOTH,
        CHECK,
        EXPORT,
        IMPORT
    }

    /** A bare open request. */
    public static RouteEditActionPayload open(String route) {
        // Opening needs only the route name, so node and amount are zero and the text is empty.
        return new RouteEditActionPayload(route, Action.OPEN, 0, 0, "");
    }

    public void write(FriendlyByteBuf buffer) {
        buffer.m_130070_(route);
        buffer.m_130068_(action);
        buffer.m_130130_(node);
        buffer.m_130130_(amount);
        buffer.m_130070_(text);
    }

    /**
     * Reads in write's order: route, action, node, amount, then text.
     */
    public static RouteEditActionPayload read(FriendlyByteBuf buffer) {
        return new RouteEditActionPayload(buffer.m_130277_(), buffer.m_130066_(Action.class),
                buffer.m_130242_(), buffer.m_130242_(), buffer.m_130277_());
    }
}
