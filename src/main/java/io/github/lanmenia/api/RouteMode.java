/*
 * Lists how a route continues after its last node; each constant's lowercase name is its codec and
 * translation key form.
 */
package io.github.lanmenia.api;

import com.mojang.serialization.Codec;

import java.util.Locale;

import net.minecraft.util.StringRepresentable;

/**
 * How a route continues after its last node.
 */
public enum RouteMode implements StringRepresentable {
    ONE_WAY,
    LOOP,
    BACK_AND_FORTH,
    OUT_AND_BACK,
    LOOP_ONCE,
    WANDER;

    /**
     * Saved data stores the lowercase names, e.g. LOOP_ONCE as "loop_once", so renaming a constant
     * breaks stored routes.
     */
    public static final Codec<RouteMode> CODEC = StringRepresentable.m_216439_(RouteMode::values);

    @Override
    public String m_7912_() {
        return name().toLowerCase(Locale.ROOT);
    }

    public String translationKey() {
        return "lanmenia.route_mode." + m_7912_();
    }
}
