// Stand-in for Touhou Little Maid's EntityMaid (another mod; no registry serves it): only what LanmeNia uses.
package com.github.tartaricacid.touhoulittlemaid.entity.passive;

import com.github.tartaricacid.touhoulittlemaid.api.entity.data.TaskDataKey;
import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.mojang.datafixers.util.Pair;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.nbt.Tag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobCategory;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.level.Level;

/**
 * A maid: task data stored as NBT through each key's codec; a current task whose brain behaviours she
 * tries to start each tick while working (a task set, her AI on, not in her sitting pose).
 */
public class EntityMaid extends TamableAnimal {
    public static final EntityType<EntityMaid> TYPE = new EntityType<>(MobCategory.CREATURE, 0.6F, 1.5F);

    private final CompoundTag taskData = new CompoundTag();
    private IMaidTask task;
    private final List<BehaviorControl<? super EntityMaid>> brainTasks = new ArrayList<>();
    private int containerCounter;

    public EntityMaid(EntityType<? extends EntityMaid> type, Level level) {
        super(type, level);
    }

    public EntityMaid(Level level) {
        this(TYPE, level);
    }

    public <T> T getData(TaskDataKey<T> key) {
        Tag tag = taskData.m_128423_(key.id().toString());
        return tag == null ? null : key.codec().parse(NbtOps.f_128958_, tag).result().orElse(null);
    }

    /** Stores the value encoded by the key's codec (syncing to clients is moot in one process). */
    public <T> void setAndSyncData(TaskDataKey<T> key, T value) {
        key.codec().encodeStart(NbtOps.f_128958_, value).result()
                .ifPresent(tag -> taskData.m_128365_(key.id().toString(), tag));
    }

    public boolean isMaidInSittingPose() {
        return isInSittingPose();
    }

    /** Switches task and rebuilds the brain from its behaviours, by priority. */
    public void setTask(IMaidTask task) {
        this.task = task;
        brainTasks.clear();
        if (task != null) {
            task.createBrainTasks(this).stream().sorted(Comparator.comparing(Pair::getFirst))
                    .forEach(entry -> brainTasks.add(entry.getSecond()));
        }
    }

    public boolean isWorking() {
        return task != null && !m_21525_() && !isMaidInSittingPose();
    }

    @Override
    public void tick() {
        super.tick();
        if (isWorking() && m_9236_() instanceof ServerLevel level) {
            // Every working tick, each behaviour gets tryStart whether or not it is already
            // running, and none is ticked or stopped here, unlike a Minecraft Brain.
            for (BehaviorControl<? super EntityMaid> behaviour : List.copyOf(brainTasks)) {
                behaviour.tryStart(level, this, level.m_46467_());
            }
        }
    }

    /** What the maid GUI's task config button does: opens the task's config menu for the player. */
    public void openTaskConfigGui(ServerPlayer player) {
        MenuProvider provider = task == null ? null : task.getTaskConfigGuiProvider(this);
        if (provider != null) {
            provider.m_7208_(++containerCounter, player.getInventory(), player);
        }
    }
}
