// Stand-in for Minecraft's InteractionResult (the host; no registry serves it): only what LanmeNia and the other stand-ins call.
package net.minecraft.world;

public enum InteractionResult {
    /**
     * There is no CONSUME_PARTIAL here, unlike the game.
     */
    SUCCESS, CONSUME, PASS, FAIL;

    /** SUCCESS (the hand swings) on the client, CONSUME on the server. */
    public static InteractionResult m_19078_(boolean clientSide) {
        return clientSide ? SUCCESS : CONSUME;
    }
}
