package io.github.lanmenia.route;

import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Remembers which route and node a player's first click picked, keyed by
 * player, until the follow-up click consumes it. At most one edit per player
 * at a time; a new pick simply replaces the old one. Purely in memory.
 */
public final class PendingNodeEdits {

    public enum Kind {
        /** Move the picked node. */
        MOVE,

        /** Insert new nodes after the picked index. */
        INSERT_AFTER
    }

    public record Pending(String route, Kind kind, int index) {
    }

    private static final Map<UUID, Pending> ARMED = new ConcurrentHashMap<>();

    private PendingNodeEdits() {}

    public static void arm(UUID player, Pending pending) {
        // Replaces any earlier pick, so only the latest first click counts.
        ARMED.put(player, pending);
    }

    /** Consume and return the player's pending edit, if any. */
    public static Optional<Pending> take(UUID player) {
        // Removing rather than reading makes the edit single-use, so a second follow-up click
        // finds nothing and returns empty.
        return Optional.ofNullable(ARMED.remove(player));
    }

    public static void clear(UUID player) {
        ARMED.remove(player);
    }

}
