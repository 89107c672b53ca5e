// Stand-in for Minecraft's Registry (the host; no registry serves it): only what LanmeNia calls.
package net.minecraft.core;

import net.minecraft.resources.ResourceLocation;

/** Ids to objects; the registries themselves live in core/registries. */
public interface Registry<T> {
    ResourceLocation m_7981_(T value);

    T get(ResourceLocation id);
}
