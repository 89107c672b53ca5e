package io.github.lanmenia.api;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * Which signal schedule gates release at a signal-kind node.
 */
public enum SignalPhase implements StringRepresentable {
    /** A plain redstone signal gates release. */
    REDSTONE,
    /** Timed phase A. */
    PHASE_A,
    /** Timed phase B. */
    PHASE_B,
    /** A redstone signal with inverted meaning. */
    REDSTONE_INVERTED;

    /**
     * Stored by lower-case name; missing values default to REDSTONE in RouteNode.
     */
    public static final Codec<SignalPhase> CODEC = StringRepresentable.m_216439_(SignalPhase::values);

    @Override
    public String m_7912_() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String translationKey() {
        return "lanmenia.signal_phase." + m_7912_();
    }

    /**
     * Is this one of the timed phases?
     *
     * @return true for the lettered phases
     */
    public boolean isTimed() {
        return this == PHASE_A || this == PHASE_B;
    }

    /** Does the redstone signal's meaning flip? */
    public boolean isInverted() {
        return this == REDSTONE_INVERTED;
    }
}
