package io.github.lanmenia.server;

import io.github.lanmenia.LanmeNia;
import io.github.lanmenia.api.LanmeNiaApi;
import io.github.lanmenia.api.VehicleAdapter;
import io.github.lanmenia.driver.DriverManager;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.Optional;

import net.minecraft.server.MinecraftServer;
import net.minecraft.world.entity.Entity;

/**
 * Releases vehicle controls that were left applied with no driver in charge.
 *
 * <p>When an entity joins a server level a check is scheduled a short while later. If the entity
 * is still alive, is not part of a driving session and has a vehicle adapter, the adapter is told
 * to release any controls it finds abandoned.
 */
public final class AbandonedControls {

    /** Delay between an entity joining and its check, in game ticks. */
    private static final int DELAY_TICKS = 40;

    /** Upper bound on queued checks; entities joining beyond it are not checked. */
    private static final int MAX_PENDING = 512;

    /**
     * A queued check keeps only the entity and the game tick at which it falls due.
     */
    private record Pending(Entity entity, long due) {}

    /**
     * Entries are added in join order with the same delay, so their due times never decrease and
     * the head is always the earliest.
     */
    private static final Deque<Pending> PENDING = new ArrayDeque<>();

    private AbandonedControls() {}

    /**
     * Joins past MAX_PENDING are dropped rather than queued, so a burst of spawns cannot grow the
     * queue without bound.
     */
    public static void onJoin(Entity entity, long gameTime) {
        if (PENDING.size() < MAX_PENDING) PENDING.addLast(new Pending(entity, gameTime + DELAY_TICKS));
    }

    public static void tick(MinecraftServer server) {
        long gameTime = server.m_129783_().m_46467_();
        // Stops at the first entry not yet due; every entry behind it is due no earlier, so none
        // is skipped.
        while (!PENDING.isEmpty() && PENDING.peekFirst().due() <= gameTime) {
            check(PENDING.removeFirst().entity());
        }
    }

    /**
     * Drops every queued check without running it, so no entity from a stopped server is looked at
     * later.
     */
    public static void clear() { PENDING.clear(); }

    private static void check(Entity entity) {
        // Gone already, or driving in a session: nothing to release.
        if (entity == null || !entity.m_6084_() || entity.m_213877_()) return;
        // A vehicle driven in a session has its controls set by its driver, so they are never
        // treated as abandoned.
        if (DriverManager.get().isSessionEntity(entity)) return;

        Optional<VehicleAdapter> vehicle = LanmeNiaApi.findVehicleAdapter(entity);
        if (vehicle.isEmpty()) return;
        // The adapter decides what counts as abandoned controls for its vehicle.
        LanmeNia.debug(
                "Looking over {} for controls left applied", vehicle.get().displayName().getString());
        vehicle.get().releaseAbandonedControls();
    }
}
