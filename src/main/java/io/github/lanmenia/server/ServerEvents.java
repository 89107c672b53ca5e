/*
 * Forge callbacks for the running server are turned into calls on the mod's managers and helpers,
 * which hold all the state. Each server tick ends with one pass over every ticking helper in a
 * fixed order. Stopping the server clears what those helpers keep between ticks. Entity joins feed
 * the delayed abandoned-controls check, logins and respawns go to the guide gift, and clicks with
 * the route planner record a driver or vehicle on the item.
 */
package io.github.lanmenia.server;

import io.github.lanmenia.LanmeNia;
import io.github.lanmenia.api.LanmeNiaApi;
import io.github.lanmenia.command.LanmeNiaCommand;
import io.github.lanmenia.driver.DriverManager;
import io.github.lanmenia.init.ModItems;
import io.github.lanmenia.item.RoutePlannerItem;
import io.github.lanmenia.route.RouteRecorder;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.LivingEntity;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.event.entity.EntityJoinLevelEvent;
import net.minecraftforge.event.entity.player.PlayerEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.event.server.ServerStoppingEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

/**
 * Server and item events, routed to the single {@link DriverManager} and {@link RouteRecorder}
 * owned by the running server. This layer only translates Forge callbacks into calls on them and
 * the other server-side helpers.
 */
public final class ServerEvents {

    private ServerEvents() {}

    @SubscribeEvent
    public static void onRegisterCommands(RegisterCommandsEvent event) {
        LanmeNiaCommand.register(event.getDispatcher());
    }

    @SubscribeEvent
    public static void onServerTick(TickEvent.ServerTickEvent event) {
        // Work runs only in the END phase, so each helper ticks once per server tick rather than
        // twice.
        if (event.phase != TickEvent.Phase.END) return;
        DriverManager.get().tick(event.getServer());
        RouteChunkHolder.tick(event.getServer());
        AbandonedControls.tick(event.getServer());
        RouteRecorder.get().tickAll(event.getServer());
        SignalDisplay.tick(event.getServer());
        // Ambient traffic runs after the driver manager, so any session it starts here is first
        // ticked by the manager on the next server tick.
        AmbientTraffic.tick(event.getServer());
    }

    @SubscribeEvent
    public static void onServerStopping(ServerStoppingEvent event) {
        DriverManager.get().stopAll(false);
        RouteRecorder.get().cancelAll();
        // The pending-check queue is static, so without this clear, entities from a stopped server
        // would still be queued if another server starts in the same process.
        AbandonedControls.clear();
    }

    @SubscribeEvent
    public static void onEntityJoinLevel(EntityJoinLevelEvent event) {
        // Only joins on the server side are queued, stamped with that level's game time, which
        // AbandonedControls uses to set the entity's check 40 ticks later.
        if (!event.getLevel().f_46443_) {
            AbandonedControls.onJoin(event.getEntity(), event.getLevel().m_46467_());
        }
    }

    @SubscribeEvent
    public static void onPlayerLoggedIn(PlayerEvent.PlayerLoggedInEvent event) {
        if (event.getEntity() instanceof ServerPlayer player) GuideGift.onLogin(player);
    }

    @SubscribeEvent
    public static void onPlayerClone(PlayerEvent.Clone event) {
        if (event.getOriginal() instanceof ServerPlayer original
                && event.getEntity() instanceof ServerPlayer respawned) {
            GuideGift.onClone(original, respawned);
        }
    }

    /** Selects drivers and vehicles for the {@link RoutePlannerItem}. */
    @SubscribeEvent
    public static void onEntityInteract(PlayerInteractEvent.EntityInteract event) {
        var stack = event.getItemStack();
        if (!stack.m_150930_(ModItems.ROUTE_PLANNER.get())) return;

        // Cancelling happens on both sides before the client returns, so neither side runs the
        // normal entity interaction; only the server changes the item's selection and sends
        // messages.
        event.setCanceled(true);
        event.setCancellationResult(InteractionResult.SUCCESS);
        if (event.getLevel().f_46443_) return;
        if (!(event.getEntity() instanceof ServerPlayer player)) return;

        var target = event.getTarget();
        var selection = RoutePlannerItem.selection(stack);

        // Drivers are checked before vehicles, so an entity that has both a driver adapter and a
        // vehicle adapter is always selected as the driver.
        if (target instanceof LivingEntity living
                && LanmeNiaApi.findDriverAdapter(living).isPresent()) {
            RoutePlannerItem.setSelection(stack, selection.withDriver(target.m_20148_()));
            var adapter = LanmeNiaApi.findDriverAdapter(living).get();
            player.m_213846_(Component.m_237110_("lanmenia.message.driver_selected", adapter.displayName()));
            return;
        }

        if (LanmeNiaApi.findVehicleAdapter(target).isPresent()) {
            var vehicle = LanmeNiaApi.findVehicleAdapter(target).get();
            RoutePlannerItem.setSelection(stack, selection.withVehicle(target.m_20148_()));
            player.m_213846_(Component.m_237110_("lanmenia.message.vehicle_selected", vehicle.displayName()));
            return;
        }

        // Neither a driver nor a vehicle: tell the player which entity was not supported.
        player.m_213846_(Component.m_237110_("lanmenia.message.unsupported_entity", target.m_5446_())
                .m_130940_(ChatFormatting.RED));
        // The entity type is logged alongside the name so a missing adapter can be traced to a
        // specific type.
        LanmeNia.debug("No adapter for {} ({})", target.m_7755_().getString(), target.m_6095_());
    }

}
