// Stand-in for Minecraft's BehaviorControl (the host; no registry serves it): a brain task the host can try to start.
package net.minecraft.world.entity.ai.behavior;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public interface BehaviorControl<E extends LivingEntity> {
    /** Starts the task when its start conditions hold; true when it started. */
    boolean tryStart(ServerLevel level, E entity, long gameTime);
}
