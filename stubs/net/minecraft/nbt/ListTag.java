// Stand-in for Minecraft's ListTag (the host; no registry serves it): a list of tags.
package net.minecraft.nbt;

import java.util.AbstractList;
import java.util.ArrayList;
import java.util.List;

public final class ListTag extends AbstractList<Tag> implements Tag {
    private final List<Tag> items = new ArrayList<>();

    public Tag get(int index) {
        return items.get(index);
    }

    public int size() {
        return items.size();
    }

    /**
     * Mixed types pass; Minecraft's ListTag throws.
     */
    public void add(int index, Tag tag) {
        items.add(index, tag);
    }

    public ListTag copy() {
        ListTag copy = new ListTag();
        items.forEach(t -> copy.add(t.copy()));
        return copy;
    }
}
