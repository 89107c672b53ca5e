package io.github.lanmenia.compat.touhoulittlemaid;

import com.github.tartaricacid.touhoulittlemaid.api.ILittleMaid;
import com.github.tartaricacid.touhoulittlemaid.api.LittleMaidExtension;
import com.github.tartaricacid.touhoulittlemaid.entity.data.TaskDataRegister;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;

/**
 * Touhou Little Maid extension: registers the driving task ({@link TaskDriving}) and its per-maid
 * settings ({@link MaidDriveSettings}).
 */
@LittleMaidExtension
public final class LanmeNiaMaidExtension implements ILittleMaid {

    @Override
    public void addMaidTask(TaskManager manager) {
        manager.add(new TaskDriving());
    }

    @Override
    public void registerTaskData(TaskDataRegister register) {
        TaskDriving.registerData(register);
    }
}
