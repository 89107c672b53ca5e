package io.github.lanmenia.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/** A dispatcher action chosen from the board. {@code driver} names a session for the targeted actions. */
public record DispatcherActionPayload(Action action, UUID driver) {

    /**
     * REFRESH needs no driver; RECALL and SHOW_ROUTE name a session through the driver field.
     * Constants travel by ordinal, so reordering them breaks older peers.
     */
    public enum Action { REFRESH, RECALL, SHOW_ROUTE }

    public static DispatcherActionPayload refresh() {
        // The driver field must still be written, so refresh carries a placeholder UUID that is
        // never read.
        return new DispatcherActionPayload(Action.REFRESH, new UUID(0L, 0L));
    }

    public void write(FriendlyByteBuf buffer) {
        buffer.m_130068_(action);
        buffer.m_130077_(driver);
    }

    public static DispatcherActionPayload read(FriendlyByteBuf buffer) {
        return new DispatcherActionPayload(buffer.m_130066_(Action.class), buffer.m_130259_());
    }
}
