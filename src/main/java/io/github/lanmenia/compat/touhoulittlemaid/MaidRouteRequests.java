package io.github.lanmenia.compat.touhoulittlemaid;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import io.github.lanmenia.driver.DriverManager;
import io.github.lanmenia.network.MaidRouteActionPayload;
import io.github.lanmenia.network.ModNetwork;
import io.github.lanmenia.route.RouteStore;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;

/**
 * Handles the drawer's choices server-side, and answers them with the drawer again.
 */
public final class MaidRouteRequests {

    private MaidRouteRequests() {}

    /**
     * Applies the drawer's choices for a maid in the player's level, then sends the resulting
     * settings back so the screen shows what was actually stored.
     */
    public static void handle(MaidRouteActionPayload message, ServerPlayer player) {
        final ServerLevel level = player.m_284548_();
        final Entity entity = level.m_6815_(message.maidId());
        if (!(entity instanceof EntityMaid maid)) {
            return;
        }
        // Only her owner tells her things; a maid with no owner takes instructions from anyone.
        if (maid.m_21805_() != null && !maid.m_21805_().equals(player.m_20148_())) {
            return;
        }

        // A route that no longer exists is stored as empty rather than refused.
        String routeName = message.route();
        if (!routeName.isEmpty() && !RouteStore.get(level).exists(routeName)) {
            routeName = "";
        }

        // The destination is kept only if it still names a stop on the route.
        final String requested = message.destination();
        String destination = "";
        if (!requested.isEmpty()) {
            // The stored stop keeps the case used on the route, not the request's case. With no
            // route, the destination is empty.
            destination = RouteStore.get(level).find(routeName)
                    .flatMap(route -> ModNetwork.namedStops(route).stream().filter(requested::equalsIgnoreCase).findFirst())
                    .orElse("");
        }

        final MaidDriveSettings settings = new MaidDriveSettings(routeName, message.speedPercent(), destination);
        TaskDriving.setSettings(maid, settings);

        // A running session is stopped so the new instructions take effect on her next start.
        if (DriverManager.get().session(maid.m_20148_()).isPresent()) {
            DriverManager.get().stop(maid.m_20148_(), true);
        }

        // Answers with the normalised settings, for example the speed after clamping and a stop
        // that was dropped.
        ModNetwork.openMaidRouteScreen(player, maid.m_19879_(), settings.routeName(), settings.speedPercent(), settings.destination());
    }
}
