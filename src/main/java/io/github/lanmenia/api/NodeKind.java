package io.github.lanmenia.api;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * How the driver treats one route node. Every kind except {@link #PASS} halts the driver.
 */
public enum NodeKind implements StringRepresentable {
    /** Plain waypoint — the driver drives straight through. */
    PASS,
    /** Pause for the node's {@code stopTicks}, then continue. */
    TIMED_STOP,
    /** Junction with a stop sign: halt for {@link #STOP_SIGN_TICKS}, then continue. */
    STOP_SIGN,
    /** Signalled junction; release waits for the signal. */
    TRAFFIC_LIGHT,
    /** Public transport stop: pauses for {@code stopTicks} and can carry a name. */
    BUS_STOP,
    /** Give-way point: waits for the signal and is approached at reduced speed. */
    YIELD,
    /** Refuelling stop; release waits for the signal. */
    FUEL_STOP,
    /** Depot: a named, timed stop. */
    DEPOT;

    /**
     * Serialised by lower-case name, so renaming a constant breaks saved routes.
     */
    public static final Codec<NodeKind> CODEC = StringRepresentable.m_216439_(NodeKind::values);

    /** Standard stop-sign dwell, in ticks. */
    public static final int STOP_SIGN_TICKS = 40;

    @Override
    public String m_7912_() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String translationKey() {
        return "lanmenia.node_kind." + m_7912_();
    }

    /** Does the driver come to a halt here? */
    public boolean halts() {
        return this != PASS;
    }

    /** Does release depend on a signal? */
    public boolean waitsForSignal() {
        // Stop signs and timed kinds release on their own, without any signal.
        return this == TRAFFIC_LIGHT || this == YIELD || this == FUEL_STOP;
    }

    /** May the driver release on the amber phase? */
    public boolean mayRunOnAmber() {
        // Only traffic lights may go on amber; yield and fuel stops wait for a full release.
        return this == TRAFFIC_LIGHT;
    }

    /** Kinds that carry a name. */
    public boolean isNameable() {
        return this == BUS_STOP || this == DEPOT;
    }

    /** Kinds whose hold lasts the node's {@code stopTicks}. */
    public boolean isTimed() {
        return this == TIMED_STOP || this == BUS_STOP || this == DEPOT;
    }
}
