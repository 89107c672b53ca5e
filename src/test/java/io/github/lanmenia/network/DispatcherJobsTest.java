/*
 * Drives the dispatcher's recall action end to end in a TestWorld. Each test gets a fresh world
 * with a four-point planner route "bus" and starts a driver on it through the planner's START
 * payload. It then sends RECALL payloads as different players. The board helper swaps the client's
 * player for a moment so a payload goes out as someone else, and it checks that the dispatcher
 * screen came back. Whether a session still exists is read straight from DriverManager, so each
 * recall's effect is checked on the server and not only through chat.
 */
package io.github.lanmenia.network;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lanmenia.TestWorld;
import io.github.lanmenia.driver.Drive;
import io.github.lanmenia.client.screen.DispatcherScreen;
import io.github.lanmenia.config.LanmeNiaConfig;
import io.github.lanmenia.driver.DriverManager;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.client.Minecraft;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.TamableAnimal;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Recall's ownership rule, for a session started from the planner (the board itself: DispatcherScreenTest). */
class DispatcherJobsTest {
    @TempDir
    Path folder;
    private TestWorld w;

    @BeforeEach
    void setUp() {
        w = new TestWorld(folder);
        Drive.plannerRoute(w, "bus", new int[][] {{0, 0}, {0, 10}, {0, 20}, {0, 30}});
    }

    /** Selects the driver and a half-fuelled car with the planner and presses Start. */
    private UUID start(Entity driver) {
        // The player picks the driver first and then the car at (0, 64, 3). The START payload
        // carries only the route name and two values, so it depends on these two selections made
        // just before.
        w.player.interactOn(driver, InteractionHand.MAIN_HAND);
        w.player.interactOn(w.car(0, 64, 3, 2500), InteractionHand.MAIN_HAND);
        ModNetwork.sendToServer(new PlannerActionPayload(PlannerActionPayload.Action.START, "bus", 0.7f, false));
        assertTrue(w.lastChat().endsWith("is driving route bus."), w.lastChat());
        return driver.m_20148_();
    }

    /** Sends a dispatcher action as {@code as}'s client; the answer is the board. */
    private void board(ServerPlayer as, DispatcherActionPayload payload) {
        Minecraft client = Minecraft.getInstance();
        ServerPlayer own = client.player;
        // The payload is sent as whoever client.player is, so swapping it makes it arrive as the
        // given player. The finally puts the real player back even if sending throws, because the
        // later steps send as w.player.
        client.player = as;
        try {
            ModNetwork.sendToServer(payload);
        } finally {
            client.player = own;
        }
        assertInstanceOf(DispatcherScreen.class, client.f_91080_);
    }

    @Test
    void recallChecksOwnership() {
        TamableAnimal wolf = w.spawn(new TamableAnimal(TestWorld.WOLF, w.level), 3, 64, 0);
        wolf.setOwnerUUID(w.player.m_20148_());
        UUID driver = start(wolf);
        ServerPlayer alex = w.host.login("Alex");
        DispatcherActionPayload recall = new DispatcherActionPayload(DispatcherActionPayload.Action.RECALL, driver);

        board(alex, recall);
        // Alex is not the wolf's owner, so the recall is refused and the session stays.
        assertTrue(alex.messages.get(alex.messages.size() - 1).getString().startsWith("You do not own "));
        assertTrue(DriverManager.get().session(driver).isPresent());

        board(w.player, recall);
        assertTrue(DriverManager.get().session(driver).isEmpty());
        // A second recall after the session has ended answers that the driver is not driving; it
        // does not fail.
        board(w.player, recall);
        assertEquals("That driver is not driving.", w.lastChat());

        start(wolf);
        // start(wolf) gives back the same wolf's UUID, so the recall payload still names this
        // driver. With ownership not required, the same recall from Alex now ends the session.
        LanmeNiaConfig.SERVER.requireOwnership.set(false);
        board(alex, recall);
        assertTrue(DriverManager.get().session(driver).isEmpty(), "anyone may recall without the ownership rule");
    }
}
