/*
 * Every 10 ticks, this goes over every stored route that has a timed traffic light and whose
 * dimension has players. It walks the route's driven line and, for each timed light that is loaded
 * and within 48 blocks of a player, spawns two dust particles 2.6 blocks above it. The colour
 * comes from TrafficSignals.isGreen, fed the level's game time and the configured cycle and
 * clearance converted to ticks.
 */
package io.github.lanmenia.server;

import io.github.lanmenia.api.NodeKind;
import io.github.lanmenia.api.Route;
import io.github.lanmenia.api.RouteNode;
import io.github.lanmenia.config.LanmeNiaConfig;
import io.github.lanmenia.navigation.TrafficSignals;
import io.github.lanmenia.route.RouteStore;

import net.minecraft.core.BlockPos;
import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * Makes the timed lights legible: shows each timed traffic light's current state as red or green
 * dust above it, for players nearby.
 */
public final class SignalDisplay {

    private static final int INTERVAL_TICKS = 10;
    private static final double VIEW_DISTANCE = 48;
    /** Height of the dust above the light's node. */
    private static final double HEAD_HEIGHT = 2.6;

    private static final DustParticleOptions RED = new DustParticleOptions(new Vector3f(1.0f, 0.12f, 0.1f), 1.6f);
    private static final DustParticleOptions GREEN = new DustParticleOptions(new Vector3f(0.1f, 1.0f, 0.25f), 1.6f);

    private SignalDisplay() {}

    public static void tick(MinecraftServer server) {
        if (server.m_129921_() % INTERVAL_TICKS != 0) return;

        var config = LanmeNiaConfig.SERVER;
        // The settings are in seconds and converted at 20 ticks per second, so a 30-second cycle
        // becomes 600 ticks.
        int cycleTicks = config.trafficLightCycleSeconds.get() * 20;
        int clearanceTicks = config.trafficLightClearanceSeconds.get() * 20;

        for (Route route : RouteStore.get(server).all()) {
            // This cheap scan of the raw nodes skips routes with no timed light before their
            // driven line is built or their level is looked up.
            if (!hasTimedLight(route)) continue;
            ServerLevel level = server.m_129880_(route.dimension());
            if (level == null || level.m_6907_().isEmpty()) continue;

            Route driven = route.drivenLine();
            // Each light's state is computed from its dimension's game time, so every light in
            // that level reads the same clock.
            long time = level.m_46467_();
            for (int i = 0; i < driven.size(); i++) {
                RouteNode node = driven.node(i);
                if (node.kind() != NodeKind.TRAFFIC_LIGHT || !node.signal().isTimed()) continue;
                Vec3 at = node.position();
                // Unloaded positions are skipped rather than loaded, and a light with no player
                // within view distance spawns nothing.
                if (!level.m_46749_(BlockPos.m_274446_(at))) continue;
                if (!level.m_45914_(at.f_82479_, at.f_82480_, at.f_82481_, VIEW_DISTANCE)) continue;

                boolean green = TrafficSignals.isGreen(node.signal(), time, cycleTicks, clearanceTicks);
                level.m_8767_(green ? GREEN : RED, at.f_82479_, at.f_82480_ + HEAD_HEIGHT, at.f_82481_,
                        2, 0.08, 0.08, 0.08, 0.0);
            }
        }
    }

    private static boolean hasTimedLight(Route route) {
        for (RouteNode node : route.nodes()) {
            if (node.kind() == NodeKind.TRAFFIC_LIGHT && node.signal().isTimed()) return true;
        }
        return false;
    }
}
