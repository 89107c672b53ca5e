// Stand-in for Minecraft's PathNavigation (the host; no registry serves it): walks its mob straight toward the target, no pathfinding.
package net.minecraft.world.entity.ai.navigation;

import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.Vec3;

public class PathNavigation {
    /** Blocks per tick at speed modifier 1. */
    public static final double BASE_SPEED = 0.25;

    private final Mob mob;
    private Vec3 target;
    private double speed;

    public PathNavigation(Mob mob) {
        this.mob = mob;
    }

    public boolean m_26519_(double x, double y, double z, double speed) {
        this.target = new Vec3(x, y, z);
        this.speed = speed;
        // This is always true here. The game returns false when it finds no path.
        return true;
    }

    /** One step toward the target, facing the way it walks; done on arrival. A riding mob does not walk. */
    public void tick() {
        if (target == null || mob.m_20159_()) return;
        Vec3 here = mob.m_20182_();
        Vec3 offset = target.m_82546_(here);
        double distance = offset.m_82553_();
        double step = BASE_SPEED * speed;
        if (distance <= step) {
            mob.setPos(target);
            target = null;
            return;
        }
        if (offset.f_82479_ != 0 || offset.f_82481_ != 0) {
            mob.setYRot((float) Math.toDegrees(Math.atan2(-offset.f_82479_, offset.f_82481_)));
        }
        mob.setPos(here.m_82549_(offset.m_82490_(step / distance)));
    }
}
