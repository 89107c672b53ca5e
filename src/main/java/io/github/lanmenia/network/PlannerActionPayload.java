package io.github.lanmenia.network;

import net.minecraft.network.FriendlyByteBuf;

/** A user action from the route planner GUI. */
public record PlannerActionPayload(Action action, String route, float speed, boolean loop) {
    /** Planner action choices chosen in the route planner screen. */
    public enum Action {
        /**
         * Actions are sent by ordinal, so new constants belong only at the end.
         */
        SELECT_ROUTE,
        SET_SPEED,
        SET_LOOP,
        START,
        STOP,
        SHOW_ROUTE,
        HIDE_ROUTE,
        CREATE_ROUTE,
        DELETE_ROUTE
    }

    /** Writes the planner action to the given buffer. */
    public void write(FriendlyByteBuf buffer) {
        buffer.m_130068_(action);
        buffer.m_130070_(route);
        // The speed and loop fields are always sent, even for actions that ignore them.
        buffer.writeFloat(speed);
        buffer.writeBoolean(loop);
    }

    /** Reads a planner action from the given buffer. */
    public static PlannerActionPayload read(FriendlyByteBuf buffer) {
        return new PlannerActionPayload(buffer.m_130066_(Action.class), buffer.m_130277_(), buffer.readFloat(), buffer.readBoolean());
    }
}
