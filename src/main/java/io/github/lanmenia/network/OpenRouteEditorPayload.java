/*
 * Sends the route editor's full state, its name, mode, node rows and route settings, or with
 * close() a payload that tells the client to shut the editor. write and read walk the fields in
 * one fixed order, with the node count written just before the nodes.
 */
package io.github.lanmenia.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/**
 * Opens the in-game route editor, or closes an open one when {@link #route} is empty.
 */
public record OpenRouteEditorPayload(
        String route,
        String mode,
        List<RouteEditorNode> nodes,
        int laneOffset,
        int serviceStart,
        int serviceEnd,
        boolean priority,
        int warnings
) {

    public static OpenRouteEditorPayload read(FriendlyByteBuf buffer) {
        String route = buffer.m_130277_();
        String mode = buffer.m_130277_();
        int count = buffer.m_130242_();
        // The initial capacity is capped at 256 so a large count cannot force a huge allocation up
        // front; the loop still reads all count nodes.
        List<RouteEditorNode> nodes = new ArrayList<>(Math.min(count, 256));
        for (int i = 0; i < count; i++) {
            nodes.add(RouteEditorNode.read(buffer));
        }
        return new OpenRouteEditorPayload(route, mode, nodes, buffer.m_130242_(), buffer.m_130242_(),
                buffer.m_130242_(), buffer.readBoolean(), buffer.m_130242_());
    }

    /**
     * Must mirror read: route, mode, node count, each node, then lane offset, service start,
     * service end, priority and warnings.
     */
    public void write(FriendlyByteBuf buffer) {
        buffer.m_130070_(route);
        buffer.m_130070_(mode);
        buffer.m_130130_(nodes.size());
        for (RouteEditorNode node : nodes) {
            node.write(buffer);
        }
        buffer.m_130130_(laneOffset);
        buffer.m_130130_(serviceStart);
        buffer.m_130130_(serviceEnd);
        buffer.writeBoolean(priority);
        buffer.m_130130_(warnings);
    }

    /** Tells the client to close an open editor. */
    public static OpenRouteEditorPayload close() {
        return new OpenRouteEditorPayload("", "", List.of(), 0, 0, 24, false, 0);
    }
}
