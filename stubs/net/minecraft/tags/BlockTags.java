// Stand-in for Minecraft's BlockTags (the host; no registry serves it): only what LanmeNia calls.
package net.minecraft.tags;

import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.Block;

public final class BlockTags {
    public static final TagKey<Block> f_13047_ = tag("ice");
    public static final TagKey<Block> f_13029_ = tag("sand");
    public static final TagKey<Block> f_144274_ = tag("dirt");

    private static TagKey<Block> tag(String path) {
        return TagKey.m_203882_(Registries.f_256747_, new ResourceLocation("minecraft", path));
    }
}
