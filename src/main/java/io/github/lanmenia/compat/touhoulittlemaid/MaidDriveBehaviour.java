package io.github.lanmenia.compat.touhoulittlemaid;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.google.common.collect.ImmutableMap;

import io.github.lanmenia.LanmeNia;
import io.github.lanmenia.api.LanmeNiaApi;
import io.github.lanmenia.api.Route;
import io.github.lanmenia.api.RouteMode;
import io.github.lanmenia.api.RouteNode;
import io.github.lanmenia.api.VehicleAdapter;
import io.github.lanmenia.driver.DriverController;
import io.github.lanmenia.driver.DriverManager;
import io.github.lanmenia.route.RouteStore;

import java.util.ArrayList;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.ChatFormatting;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.ai.behavior.Behavior;
import net.minecraft.world.phys.AABB;

/**
 * The maid driving the vehicle.
 *
 * <p>A brain behaviour that starts the maid on her assigned route in the nearest free vehicle.
 */
public final class MaidDriveBehaviour extends Behavior<EntityMaid> {

    /** How often, in ticks, the maid checks whether to start driving. */
    private static final int CHECK_INTERVAL_TICKS = 40;

    /** After a failed start, back off before trying again. */
    private static final int RETRY_INTERVAL_TICKS = 200;

    /** How far a maid will reach for a cart. */
    private static final double SEARCH_RADIUS = 16.0D;

    /**
     * Counts down once per start check. A start check runs only once this reaches zero, then it is
     * reset to 40 ticks, or to 200 after a failed start.
     */
    private int cooldown;

    /** The last failure reported to the owner, so a refusal that repeats is not a chat line every ten seconds. */
    private String reportedFailure = "";

    public MaidDriveBehaviour() {
        super(ImmutableMap.of());
    }

    /**
     * The start condition. Awake, not already driving, and assigned a route.
     */
    @Override
    protected boolean m_6114_(ServerLevel level, EntityMaid maid) {
        // The counter is decremented before the test, so a new behaviour checks on its first call
        // (0 becomes -1).
        if (--cooldown > 0) {
            return false;
        }
        cooldown = CHECK_INTERVAL_TICKS;

        // A sleeping maid does not start driving.
        if (maid.m_5803_()) {
            return false;
        }
        if (DriverManager.get().session(maid.m_20148_()).isPresent()) {
            return false;
        }
        // This check only needs a route name; whether the route still exists is resolved when she
        // starts.
        return TaskDriving.settings(maid).hasRoute();
    }

    @Override
    protected void m_6735_(ServerLevel level, EntityMaid maid, long gameTime) {
        final MaidDriveSettings settings = TaskDriving.settings(maid);
        final Optional<Route> route = RouteStore.get(level).find(settings.routeName());

        if (route.isEmpty()) {
            // The route was deleted; forget it.
            TaskDriving.setSettings(maid, settings.withRoute(""));
            return;
        }
        // Outside the route's service hours she waits for the next check and does not start.
        if (!route.get().inService(level.m_46468_())) {
            return;
        }

        Route effective = route.get();
        if (settings.hasDestination()) {
            final Optional<Route> leg = legTo(effective, settings.destination());
            if (leg.isEmpty()) {
                // The stop was renamed or deleted; forget it.
                TaskDriving.setSettings(maid, settings.withDestination(""));
                return;
            }
            effective = leg.get();
        }

        final Entity vehicle = findFreeVehicle(level, maid);
        if (vehicle == null) {
            return;
        }

        // The session is started on behalf of the maid's owner, which may be null for a maid with
        // no owner.
        final DriverManager.StartResult result = DriverManager.get().start(maid.m_21805_(), maid, vehicle, effective, settings.speedCap());
        if (result.success()) {
            // A success clears the remembered failure, so the same refusal later is reported
            // again.
            reportedFailure = "";
            LanmeNia.LOGGER.info("Maid {} started the driving job on route {}{}", maid.m_5446_().getString(), effective.name(),
                    settings.hasDestination() ? " towards " + settings.destination() : "");
            return;
        }

        // A failed start backs off for 200 ticks, not the usual 40.
        cooldown = RETRY_INTERVAL_TICKS;

        // Tell the owner once per distinct failure reason.
        final String reason = result.message().getString();
        // Compares the rendered text, so the same reason shown with different arguments counts as
        // a new failure.
        if (!reason.equals(reportedFailure)) {
            reportedFailure = reason;
            tellOwner(level, maid, result.message());
        }
        LanmeNia.debug("Maid {} could not start the driving job: {}", maid.m_5446_().getString(), reason);
    }

    /**
     * Sent only when the owner is online on this server; otherwise it is dropped.
     */
    private static void tellOwner(ServerLevel level, EntityMaid maid, Component message) {
        final UUID owner = maid.m_21805_();
        if (owner == null) {
            return;
        }
        final ServerPlayer player = level.m_7654_().m_6846_().m_11259_(owner);
        if (player == null) {
            return;
        }
        player.m_213846_(Component.m_237110_("lanmenia.message.maid_cannot_drive", maid.m_5446_(), message)
                .m_130940_(ChatFormatting.RED));
    }

    /** The route up to and including the stop named {@code destination}, driven one way. */
    private static Optional<Route> legTo(Route route, String destination) {
        for (int i = 0; i < route.size(); i++) {
            final RouteNode node = route.node(i);
            // Only nameable nodes count as stops, and the match ignores case. The first matching
            // node wins.
            if (!node.kind().isNameable() || !destination.equalsIgnoreCase(node.labelOrEmpty())) {
                continue;
            }
            if (i < 1) {
                // A stop at the first node leaves no leg to drive.
                return Optional.empty();
            }
            // The copy keeps nodes 0 through i. For a stop at node 3, the leg is nodes 0-3, driven
            // one way.
            return Optional.of(route.withNodes(new ArrayList<>(route.nodes().subList(0, i + 1))).withMode(RouteMode.ONE_WAY));
        }
        return Optional.empty();
    }

    /**
     * Picks the nearest entity within 16 blocks that has a vehicle adapter, carries no player, and
     * is not driven in another session.
     */
    private static Entity findFreeVehicle(ServerLevel level, EntityMaid maid) {
        final AABB box = maid.m_20191_().m_82400_(SEARCH_RADIUS);
        Entity best = null;
        double bestDistance = Double.MAX_VALUE;
        for (Entity candidate : level.m_45933_(maid, box)) {
            final Optional<VehicleAdapter> adapter = LanmeNiaApi.findVehicleAdapter(candidate);
            if (adapter.isEmpty() || adapter.get().hasPlayerAboard() || isTaken(candidate)) {
                continue;
            }
            // Squared distance is enough, since only the order of the candidates is compared.
            final double distance = candidate.m_20280_(maid);
            if (distance < bestDistance) {
                bestDistance = distance;
                best = candidate;
            }
        }
        return best;
    }

    /**
     * Compares by identity against every active session, so the cost grows with the number of
     * sessions.
     */
    private static boolean isTaken(Entity candidate) {
        for (DriverController controller : DriverManager.get().sessions()) {
            if (controller.vehicle().vehicleEntity() == candidate) {
                return true;
            }
        }
        return false;
    }
}
