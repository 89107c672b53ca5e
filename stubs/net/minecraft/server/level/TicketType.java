// Stand-in for Minecraft's TicketType (the host; no registry serves it): a kind of chunk ticket and how long one lasts.
package net.minecraft.server.level;

import java.util.Comparator;

public record TicketType<T>(String name, long timeout) {
    /** The comparator orders tickets of one chunk in the real host; here tickets are only counted. */
    public static <T> TicketType<T> m_9465_(String name, Comparator<T> comparator, int lifespan) {
        return new TicketType<>(name, lifespan);
    }
}
