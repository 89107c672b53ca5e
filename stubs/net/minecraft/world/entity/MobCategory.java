// Stand-in for Minecraft's MobCategory (the host; no registry serves it): the kinds of entity an EntityType belongs to.
package net.minecraft.world.entity;

public enum MobCategory {
    /**
     * The game has more categories, such as MONSTER.
     */
    CREATURE, MISC
}
