/*
 * Carries one route node to the editor: its position, kind and signal as enum ordinals, stop
 * ticks, label and speed percent, written and read in the same field order.
 */
package io.github.lanmenia.network;

import net.minecraft.network.FriendlyByteBuf;

/** One authored node as the route editor shows it. */
public record RouteEditorNode(
        double x,
        double y,
        double z,
        int kind,
        int stopTicks,
        String label,
        int speedPercent,
        int signal
) {

    /**
     * kind and signal are the ordinals sendRouteEditor takes from the node, and a speedPercent of
     * 0 there means the node has no speed factor.
     */
    public static RouteEditorNode read(FriendlyByteBuf buffer) {
        return new RouteEditorNode(
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.readDouble(),
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.m_130277_(),
                buffer.m_130242_(),
                buffer.m_130242_());
    }

    public void write(FriendlyByteBuf buffer) {
        buffer.writeDouble(x());
        buffer.writeDouble(y());
        buffer.writeDouble(z());
        buffer.m_130130_(kind());
        buffer.m_130130_(stopTicks());
        buffer.m_130070_(label());
        buffer.m_130130_(speedPercent());
        buffer.m_130130_(signal());
    }
}
