// Stand-in for Minecraft's StringTag (the host; no registry serves it): an immutable string tag.
package net.minecraft.nbt;

public record StringTag(String value) implements Tag {
    public StringTag copy() {
        return this;
    }

    @Override
    public String toString() {
        return '"' + value + '"';
    }
}
