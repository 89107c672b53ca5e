// Stand-in for Touhou Little Maid's TaskDataRegister (another mod; no registry serves it): only what LanmeNia uses.
package com.github.tartaricacid.touhoulittlemaid.entity.data;

import com.github.tartaricacid.touhoulittlemaid.api.entity.data.TaskDataKey;
import com.mojang.serialization.Codec;

import net.minecraft.resources.ResourceLocation;

public final class TaskDataRegister {
    private static final TaskDataRegister INSTANCE = new TaskDataRegister();

    /** The host's single register, handed to each extension. */
    public static TaskDataRegister get() {
        return INSTANCE;
    }

    /** A key under which maids keep a value, stored through the codec. */
    public <T> TaskDataKey<T> register(ResourceLocation id, Codec<T> codec) {
        return new TaskDataKey<>(id, codec);
    }
}
