// Stand-in for Minecraft's CompoundTag (the host; no registry serves it): only what LanmeNia and the stand-ins call.
package net.minecraft.nbt;

import java.util.LinkedHashMap;
import java.util.Map;

public final class CompoundTag implements Tag {
    final Map<String, Tag> tags = new LinkedHashMap<>();

    /** The tag under {@code key}, or null. */
    public Tag m_128423_(String key) {
        return tags.get(key);
    }

    /**
     * Stores a null tag, where Minecraft's CompoundTag throws on one.
     */
    public Tag m_128365_(String key, Tag tag) {
        return tags.put(key, tag);
    }

    public boolean getBoolean(String key) {
        return tags.get(key) instanceof NumericTag n && n.value().byteValue() != 0;
    }

    public void putBoolean(String key, boolean value) {
        tags.put(key, new NumericTag((byte) (value ? 1 : 0)));
    }

    public CompoundTag copy() {
        CompoundTag copy = new CompoundTag();
        tags.forEach((k, v) -> copy.tags.put(k, v.copy()));
        return copy;
    }

    @Override
    public String toString() {
        return tags.toString();
    }
}
