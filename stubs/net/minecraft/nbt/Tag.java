// Stand-in for Minecraft's NBT Tag (the host; no registry serves it): only what LanmeNia and the stand-ins call.
package net.minecraft.nbt;

public interface Tag {
    /** A deep copy. */
    Tag copy();
}
