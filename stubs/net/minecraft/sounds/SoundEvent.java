// Stand-in for Minecraft's SoundEvent (the host; no registry serves it): only what LanmeNia calls.
package net.minecraft.sounds;

import net.minecraft.resources.ResourceLocation;

public record SoundEvent(ResourceLocation location) {
}
