// Stand-in for Minecraft's ServerChunkCache (the host; no registry serves it): the chunk tickets of a level, kept with their expiry.
package net.minecraft.server.level;

import java.util.LinkedHashMap;
import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;

public class ServerChunkCache {
    /** Chunks within this many of a player are simulated; within VIEW_DISTANCE, loaded. */
    public static final int SIMULATION_DISTANCE = 8;
    public static final int VIEW_DISTANCE = 10;
    /** The overworld's spawn chunks around chunk 0,0 stay loaded and simulated. */
    public static final int SPAWN_RADIUS = 10;

    /** A region ticket: chunks within {@code distance} of {@code pos} are loaded, within distance - 2 simulated. */
    public record Ticket(TicketType<?> type, ChunkPos pos, int distance) {}

    private final ServerLevel level;
    private final Map<Ticket, Long> tickets = new LinkedHashMap<>();

    public ServerChunkCache(ServerLevel level) {
        this.level = level;
    }

    /** Adds a ticket, or renews the same one; it expires after its type's timeout (0: never). */
    public <T> void m_8387_(TicketType<T> type, ChunkPos pos, int distance, T value) {
        long expiry = type.timeout() > 0 ? level.m_46467_() + type.timeout() : Long.MAX_VALUE;
        // The value is not kept, so tickets differing only in value are one here; Minecraft keeps
        // them apart.
        tickets.put(new Ticket(type, pos, distance), expiry);
    }

    /** The live tickets with the game time each expires at. */
    public Map<Ticket, Long> tickets() { return tickets; }

    void removeExpired() { tickets.values().removeIf(expiry -> expiry <= level.m_46467_()); }

    public boolean isLoaded(ChunkPos chunk) { return covered(chunk, VIEW_DISTANCE, 0); }

    public boolean isEntityTicking(ChunkPos chunk) { return covered(chunk, SIMULATION_DISTANCE, 2); }

    private boolean covered(ChunkPos chunk, int playerDistance, int ticketMargin) {
        if (level.m_46472_().equals(Level.OVERWORLD) && chunk.distanceTo(new ChunkPos(0, 0)) <= SPAWN_RADIUS) return true;
        for (Ticket ticket : tickets.keySet()) {
            if (chunk.distanceTo(ticket.pos()) <= ticket.distance() - ticketMargin) return true;
        }
        for (Player player : level.m_6907_()) {
            if (chunk.distanceTo(new ChunkPos(BlockPos.m_274446_(player.m_20182_()))) <= playerDistance) return true;
        }
        return false;
    }
}
