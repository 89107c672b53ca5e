// Stand-in for Minecraft's InteractionHand (the host; no registry serves it): only what LanmeNia calls.
package net.minecraft.world;

public enum InteractionHand {
    /**
     * There is no OFF_HAND here, unlike the game.
     */
    MAIN_HAND
}
