// Stand-in for Minecraft's PathfinderMob (the host; no registry serves it): a mob that walks where its navigation sends it.
package net.minecraft.world.entity;

import net.minecraft.world.level.Level;

public class PathfinderMob extends Mob {
    public PathfinderMob(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }
}
