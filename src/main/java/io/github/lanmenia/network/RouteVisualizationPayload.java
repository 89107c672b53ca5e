package io.github.lanmenia.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.world.phys.Vec3;

/**
 * The route the client draws as an overlay. Each kind is a node kind's ordinal, plus 256 when the
 * node is a junction. Empty nodes hide the overlay.
 */
public record RouteVisualizationPayload(String name, List<Vec3> nodes, List<Integer> kinds) {

    /** Field order here must match read exactly; positions are raw doubles, kinds varints. */
    public void write(FriendlyByteBuf buffer) {
        buffer.m_130070_(name);
        // Nodes and kinds are sent as two lists, each with its own count. Nothing here checks that
        // they have the same length.
        buffer.m_236828_(nodes, (buf, node) -> {
            buf.writeDouble(node.f_82479_);
            buf.writeDouble(node.f_82480_);
            buf.writeDouble(node.f_82481_);
        });
        // A junction of ordinal 2 is sent as 258, which takes two varint bytes. Kinds below 128
        // take one.
        buffer.m_236828_(kinds, FriendlyByteBuf::m_130130_);
    }

    public static RouteVisualizationPayload read(FriendlyByteBuf buffer) {
        String name = buffer.m_130277_();
        List<Vec3> nodes = buffer.m_236838_(ArrayList::new,
                buf -> new Vec3(buf.readDouble(), buf.readDouble(), buf.readDouble()));
        List<Integer> kinds = buffer.m_236838_(ArrayList::new, FriendlyByteBuf::m_130242_);
        return new RouteVisualizationPayload(name, nodes, kinds);
    }

    /** Tells the client to hide the overlay. */
    public static RouteVisualizationPayload clear() {
        // It has no nodes, so the client hides the overlay.
        return new RouteVisualizationPayload("", List.of(), List.of());
    }
}
