/*
 * Logs one player in, respawns them, removes them and logs in again under the same name. Each time
 * it counts guide books and reads the chat, and only the first login may produce a book and the
 * message.
 */
package io.github.lanmenia.server;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.lanmenia.TestWorld;
import io.github.lanmenia.init.ModItems;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The guide book on a player's first login only, through respawn and a later login. */
class GuideGiftTest {

    @Test
    void bookOnFirstLoginOnly(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        ServerPlayer alex = w.host.login("Alex");
        assertEquals(1, books(alex));
        assertEquals(List.of("You have the Mob Drivers guide. Open it to learn how to let mobs drive for you."),
                chat(alex));

        // The player returned by respawn holds no book, so the gift is not repeated on respawn.
        ServerPlayer respawned = w.server.m_6846_().respawn(alex);
        assertEquals(0, books(respawned));
        // Removed before the second login under the same name.
        w.server.m_6846_().remove(respawned);
        ServerPlayer again = w.host.login("Alex");
        assertEquals(0, books(again));
        assertEquals(List.of(), chat(again));
    }

    static long books(ServerPlayer player) {
        // Counts matching stacks, not items, in both the inventory and player.dropped, so a book
        // that did not fit still counts.
        return player.getInventory().items.stream().filter(stack -> stack.m_150930_(ModItems.GUIDE_BOOK.get())).count()
                + player.dropped.stream().filter(stack -> stack.m_150930_(ModItems.GUIDE_BOOK.get())).count();
    }

    static List<String> chat(ServerPlayer player) {
        return player.messages.stream().map(Component::getString).toList();
    }
}
