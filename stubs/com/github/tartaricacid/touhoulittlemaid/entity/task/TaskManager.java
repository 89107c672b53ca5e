// Stand-in for Touhou Little Maid's TaskManager (another mod; no registry serves it): only what LanmeNia uses.
package com.github.tartaricacid.touhoulittlemaid.entity.task;

import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Optional;

import net.minecraft.resources.ResourceLocation;

public final class TaskManager {
    private static final TaskManager INSTANCE = new TaskManager();
    private final Map<ResourceLocation, IMaidTask> tasks = new LinkedHashMap<>();

    /** The host's single manager, handed to each extension. */
    public static TaskManager get() {
        return INSTANCE;
    }

    public void add(IMaidTask task) {
        tasks.put(task.getUid(), task);
    }

    public Optional<IMaidTask> getTask(ResourceLocation uid) {
        return Optional.ofNullable(tasks.get(uid));
    }
}
