// Stand-in for Minecraft's ServerGamePacketListenerImpl (the host; no registry serves it): a player's link to its connection.
package net.minecraft.server.network;

import net.minecraft.network.Connection;

public class ServerGamePacketListenerImpl {
    public final Connection f_9742_ = new Connection();
}
