// Stand-in for Touhou Little Maid's TaskDataKey (another mod; no registry serves it): only what LanmeNia uses.
package com.github.tartaricacid.touhoulittlemaid.api.entity.data;

import com.mojang.serialization.Codec;

import net.minecraft.resources.ResourceLocation;

public record TaskDataKey<T>(ResourceLocation id, Codec<T> codec) {
}
