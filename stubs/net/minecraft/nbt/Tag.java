// Stand-in for Minecraft's NBT Tag (the host; no registry serves it): only what LanmeNia and the stand-ins call.
package net.minecraft.nbt;

import java.io.Serializable;

/** Serializable, so that saved data can be written to a file. */
public interface Tag extends Serializable {
    /** A deep copy. */
    Tag copy();
}
