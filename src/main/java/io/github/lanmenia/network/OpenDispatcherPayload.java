/*
 * Carries the dispatcher rows as a list, each row encoded and decoded by DispatcherRow in the same
 * field order.
 */
package io.github.lanmenia.network;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.FriendlyByteBuf;

/** Opens the dispatcher board with the current rows. */
public record OpenDispatcherPayload(List<DispatcherRow> rows) {

    public void write(FriendlyByteBuf buffer) {
        buffer.m_236828_(rows, (buf, row) -> row.write(buf));
    }

    public static OpenDispatcherPayload read(FriendlyByteBuf buffer) {
        return new OpenDispatcherPayload(buffer.m_236838_(ArrayList::new, DispatcherRow::read));
    }
}
