// Stand-in for Minecraft's OwnableEntity (the host; no registry serves it): only what LanmeNia calls.
package net.minecraft.world.entity;

import java.util.UUID;

public interface OwnableEntity {
    UUID m_21805_();
}
