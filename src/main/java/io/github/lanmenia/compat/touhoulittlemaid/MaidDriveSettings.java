package io.github.lanmenia.compat.touhoulittlemaid;

import com.mojang.serialization.Codec;
import com.mojang.serialization.codecs.RecordCodecBuilder;

import io.github.lanmenia.codec.StrictCodecs;

import net.minecraft.util.Mth;

/**
 * What one maid has been told to do.
 *
 * <p>Saved with the maid through {@link #CODEC}.
 *
 * @param routeName   the route this maid runs; empty = not working it
 * @param speedPercent 10..100 of the cruise ceiling
 * @param destination the stop this maid is taking the loop TO, or empty = the whole loop
 */
public record MaidDriveSettings(String routeName, int speedPercent, String destination) {

    public static final int MIN_SPEED_PERCENT = 10;
    public static final int MAX_SPEED_PERCENT = 100;

    /** A maid nobody has told anything: not a driver. */
    public static final MaidDriveSettings UNSET = new MaidDriveSettings("", 100, "");

    /**
     * Each field falls back to its default when missing: empty route, speed 100, empty
     * destination.
     */
    public static final Codec<MaidDriveSettings> CODEC = RecordCodecBuilder.create(instance -> instance.group(
            StrictCodecs.optionalField(Codec.STRING, "route", "").forGetter(MaidDriveSettings::routeName),
            StrictCodecs.optionalField(Codec.INT, "speed", 100).forGetter(MaidDriveSettings::speedPercent),
            StrictCodecs.optionalField(Codec.STRING, "destination", "").forGetter(MaidDriveSettings::destination))
            .apply(instance, MaidDriveSettings::new));

    /**
     * Null names become empty, and speed is clamped, so 0 becomes 10 and 250 becomes 100. Every
     * instance, including decoded ones, holds these limits.
     */
    public MaidDriveSettings {
        routeName = routeName == null ? "" : routeName;
        destination = destination == null ? "" : destination;
        speedPercent = Mth.m_14045_(speedPercent, MIN_SPEED_PERCENT, MAX_SPEED_PERCENT);
    }

    /**
     * A route name of only whitespace counts as no route.
     */
    public boolean hasRoute() {
        return !routeName.isBlank();
    }

    public boolean hasDestination() {
        return !destination.isBlank();
    }

    /** The speed cap as a fraction: one is full speed. */
    public float speedCap() {
        // For example, 35 percent gives a cap of 0.35.
        return speedPercent / 100.0F;
    }

    public MaidDriveSettings withRoute(String route) {
        // Switching routes clears the destination: it names a stop on the old route.
        return new MaidDriveSettings(route, speedPercent, route.equals(routeName) ? destination : "");
    }

    public MaidDriveSettings withSpeed(int percent) {
        return new MaidDriveSettings(routeName, percent, destination);
    }

    public MaidDriveSettings withDestination(String stop) {
        return new MaidDriveSettings(routeName, speedPercent, stop);
    }
}
