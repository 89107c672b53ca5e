// Stand-in for Minecraft's InteractionResultHolder (the host; no registry serves it): the result of a use.
package net.minecraft.world;

/** Nothing here reads the object a use hands back, so only the result is kept. */
public record InteractionResultHolder<T>(InteractionResult getResult) {
    public static <T> InteractionResultHolder<T> m_19092_(T object, boolean clientSide) {
        return new InteractionResultHolder<>(InteractionResult.m_19078_(clientSide));
    }

    public static <T> InteractionResultHolder<T> pass(T object) {
        return new InteractionResultHolder<>(InteractionResult.PASS);
    }
}
