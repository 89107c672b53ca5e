package io.github.lanmenia.network;

import java.util.UUID;

import net.minecraft.network.FriendlyByteBuf;

/**
 * One active driver for the dispatcher board — a single line on the screen. Facts only; the
 * state travels as a translation key.
 */
public record DispatcherRow(
        UUID driver,
        String driverName,
        String vehicleName,
        String route,
        String state,
        String progress,
        int fuel,
        int passengers,
        int speed,
        boolean mine
) {

    /** Reads a row from the given buffer. */
    public static DispatcherRow read(FriendlyByteBuf buffer) {
        // Field order here must match write exactly. Fuel comes back shifted down by one, so a
        // sent 0 reads as -1, meaning no gauge.
        return new DispatcherRow(
                buffer.m_130259_(),
                buffer.m_130277_(),
                buffer.m_130277_(),
                buffer.m_130277_(),
                buffer.m_130277_(),
                buffer.m_130277_(),
                buffer.m_130242_() - 1,
                buffer.m_130242_(),
                buffer.m_130242_(),
                buffer.readBoolean());
    }

    /** Writes {@code fuel + 1} as a varint: {@code 0} means no fuel gauge. */
    public void write(FriendlyByteBuf buffer) {
        buffer.m_130077_(driver());
        buffer.m_130070_(driverName());
        buffer.m_130070_(vehicleName());
        buffer.m_130070_(route());
        buffer.m_130070_(state());
        buffer.m_130070_(progress());
        // Fuel is -1 when the vehicle has no tank, and a varint cannot hold that cheaply, so it is
        // shifted. For example, 37 percent goes as 38 and -1 goes as 0.
        buffer.m_130130_(fuel() + 1);
        buffer.m_130130_(passengers());
        buffer.m_130130_(speed());
        buffer.writeBoolean(mine());
    }
}
