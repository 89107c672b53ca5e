// Stand-in for Minecraft's ServerPlayer (the host; no registry serves it): a player on the server, and the host's actions for it.
package net.minecraft.server.level;

import com.mojang.authlib.GameProfile;

import net.minecraft.client.Minecraft;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.network.ServerGamePacketListenerImpl;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;

public class ServerPlayer extends Player {
    public final MinecraftServer f_8924_;
    public final ServerGamePacketListenerImpl f_8906_ = new ServerGamePacketListenerImpl();

    public ServerPlayer(MinecraftServer server, ServerLevel level, GameProfile profile) {
        super(level, profile);
        this.f_8924_ = server;
    }

    public ServerLevel m_284548_() { return (ServerLevel) m_9236_(); }

    /** A right-click on an entity: Forge's EntityInteract goes first; nothing else happens here when no listener cancels it. */
    public InteractionResult interactOn(Entity target, InteractionHand hand) {
        PlayerInteractEvent.EntityInteract event = new PlayerInteractEvent.EntityInteract(this, hand, target);
        // Unlike the game, where an uncancelled event goes on to the target's own interaction,
        // this returns PASS.
        return MinecraftForge.EVENT_BUS.post(event) ? event.getCancellationResult() : InteractionResult.PASS;
    }

    /** A right-click in the air with what the hand holds: as in the game, the client's level runs the use too, then the server's. */
    public InteractionResult useItem(InteractionHand hand) {
        Minecraft client = Minecraft.getInstance();
        if (client.player == this && client.level != null && client.level.f_46443_) m_21120_(hand).use(client.level, this, hand);
        return m_21120_(hand).use(m_9236_(), this, hand).getResult();
    }

    /** A right-click on a face of a block with what the hand holds. */
    public InteractionResult useItemOn(BlockPos pos, Direction face, InteractionHand hand) {
        return m_21120_(hand).useOn(new UseOnContext(this, hand, pos, face));
    }
}
