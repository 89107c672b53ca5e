// Stand-in for Touhou Little Maid's ILittleMaid (another mod; no registry serves it): only what LanmeNia uses.
package com.github.tartaricacid.touhoulittlemaid.api;

import com.github.tartaricacid.touhoulittlemaid.entity.data.TaskDataRegister;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;

public interface ILittleMaid {
    default void addMaidTask(TaskManager manager) {
    }

    default void registerTaskData(TaskDataRegister register) {
    }
}
