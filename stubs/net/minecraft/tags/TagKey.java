// Stand-in for Minecraft's TagKey (the host; no registry serves it): only what LanmeNia calls.
package net.minecraft.tags;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;

/** A tag's name; which entries it holds is up to whoever owns the tagged things. */
public record TagKey<T>(ResourceLocation location) {
    public static <T> TagKey<T> m_203882_(ResourceKey<? extends Registry<T>> registry, ResourceLocation location) {
        // This drops the registry, which the game's key keeps.
        return new TagKey<>(location);
    }
}
