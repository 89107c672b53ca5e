// Stand-in for Minecraft's Behavior (the host; no registry serves it): a brain task that starts when its extra conditions hold.
package net.minecraft.world.entity.ai.behavior;

import java.util.Map;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.LivingEntity;

public abstract class Behavior<E extends LivingEntity> implements BehaviorControl<E> {
    /** The memory conditions are not modelled by the stand-in. */
    protected Behavior(Map<?, ?> entryCondition) {
    }

    protected boolean m_6114_(ServerLevel level, E entity) { return true; }

    protected void m_6735_(ServerLevel level, E entity, long gameTime) {
    }

    @Override
    public final boolean tryStart(ServerLevel level, E entity, long gameTime) {
        if (!m_6114_(level, entity)) return false;
        m_6735_(level, entity, gameTime);
        return true;
    }
}
