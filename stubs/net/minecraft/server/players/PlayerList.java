// Stand-in for Minecraft's PlayerList (the host; no registry serves it): the players on the server; joining and respawning.
package net.minecraft.server.players;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerEvent;

public class PlayerList {
    private final MinecraftServer server;
    private final List<ServerPlayer> players = new ArrayList<>();
    /** What each player that logged out saved (Forge's persistent data), read back at its next login. */
    private final Map<UUID, CompoundTag> saved = new HashMap<>();

    public PlayerList(MinecraftServer server) {
        this.server = server;
    }

    public ServerPlayer m_11259_(UUID id) {
        for (ServerPlayer player : players) if (player.m_20148_().equals(id)) return player;
        return null;
    }

    /** A player logs in: it joins the list and its level, then Forge's PlayerLoggedInEvent is posted. */
    public void placeNewPlayer(ServerPlayer player) {
        CompoundTag data = saved.get(player.m_20148_());
        if (data != null) player.loadPersistentData(data.copy());
        players.add(player);
        player.m_9236_().addFreshEntity(player);
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.PlayerLoggedInEvent(player));
    }

    /** After a death: a new player with the same profile takes the old one's place; Forge's Clone event is posted. */
    public ServerPlayer respawn(ServerPlayer old) {
        ServerLevel level = old.m_284548_();
        ServerPlayer fresh = new ServerPlayer(server, level, old.m_36316_());
        MinecraftForge.EVENT_BUS.post(new PlayerEvent.Clone(fresh, old));
        old.m_146870_();
        players.set(players.indexOf(old), fresh);
        level.addFreshEntity(fresh);
        return fresh;
    }

    /** A player logs out: its data is saved and it leaves the list and its level. */
    public void remove(ServerPlayer player) {
        saved.put(player.m_20148_(), player.getPersistentData().copy());
        players.remove(player);
        player.m_146870_();
    }
}
