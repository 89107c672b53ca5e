package io.github.lanmenia.network;

import net.minecraft.network.FriendlyByteBuf;

/** Chosen maid route settings. */
public record MaidRouteActionPayload(int maidId, String route, int speedPercent, String destination) {
    /** Writes the maid route settings to the given buffer. */
    public void write(FriendlyByteBuf buffer) {
        // The read order must mirror this write order: id, route, speed, destination.
        buffer.m_130130_(maidId);
        buffer.m_130070_(route);
        buffer.m_130130_(speedPercent);
        buffer.m_130070_(destination);
    }

    /** Reads maid route settings from the given buffer. */
    public static MaidRouteActionPayload read(FriendlyByteBuf buffer) {
        return new MaidRouteActionPayload(buffer.m_130242_(), buffer.m_130277_(), buffer.m_130242_(), buffer.m_130277_());
    }
}
