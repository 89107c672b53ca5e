// Stand-in for Minecraft's numeric tags (byte/int/long/float/double; the host; no registry serves it): one immutable tag keeping the number's own type.
package net.minecraft.nbt;

public record NumericTag(Number value) implements Tag {
    public NumericTag copy() {
        return this;
    }

    @Override
    public String toString() {
        return value.toString();
    }
}
