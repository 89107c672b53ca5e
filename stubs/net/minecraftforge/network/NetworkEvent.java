// Stand-in for Forge's NetworkEvent (the host; no registry serves it): only what LanmeNia calls.
package net.minecraftforge.network;

import net.minecraft.server.level.ServerPlayer;

public class NetworkEvent {
    public static class Context {
        private final ServerPlayer sender;

        public Context(ServerPlayer sender) {
            this.sender = sender;
        }

        /** The sending player, for messages to the server; null on the client. */
        public ServerPlayer getSender() {
            return sender;
        }
    }
}
