// Stand-in for Minecraft's Mob (the host; no registry serves it): only what LanmeNia and the other stand-ins call.
package net.minecraft.world.entity;

import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.level.Level;

public class Mob extends LivingEntity {
    private final PathNavigation navigation = new PathNavigation(this);
    private boolean noAi;

    public Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
    }

    /** Its AI runs (here: its navigation moves it) unless NoAI is set. */
    @Override
    public void tick() {
        super.tick();
        if (!noAi) navigation.tick();
    }

    public PathNavigation m_21573_() { return navigation; }

    public boolean m_21525_() { return noAi; }

    public void m_21557_(boolean noAi) { this.noAi = noAi; }
}
