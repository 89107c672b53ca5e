package io.github.lanmenia.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/** Opens the maid route screen with the current routes and settings. */
public record OpenMaidRouteScreenPayload(int maidId, List<String> routes, String selected, int speedPercent, List<String> stops, String destination) {
    /** Writes the maid route screen data to the given buffer. */
    public void write(FriendlyByteBuf buffer) {
        // Read must follow the same order: id, routes, selected, speed, stops, destination.
        buffer.m_130130_(maidId);
        buffer.m_236828_(routes, (buf, route) -> buf.m_130070_(route));
        buffer.m_130070_(selected);
        buffer.m_130130_(speedPercent);
        buffer.m_236828_(stops, (buf, stop) -> buf.m_130070_(stop));
        buffer.m_130070_(destination);
    }

    /** Reads maid route screen data from the given buffer. */
    public static OpenMaidRouteScreenPayload read(FriendlyByteBuf buffer) {
        // The string lists are read with the same length-prefixed form used by write.
        return new OpenMaidRouteScreenPayload(buffer.m_130242_(), buffer.m_236838_(ArrayList::new, FriendlyByteBuf::m_130277_),
            buffer.m_130277_(), buffer.m_130242_(),
            buffer.m_236838_(ArrayList::new, FriendlyByteBuf::m_130277_), buffer.m_130277_());
    }
}
