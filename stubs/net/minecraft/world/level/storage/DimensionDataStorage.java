// Stand-in for Minecraft's DimensionDataStorage (the host; no registry serves it): a level's saved data by name, saved as NBT.
package net.minecraft.world.level.storage;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    /** What a save wrote, by name: the stand-in's data files. */
    public final Map<String, CompoundTag> saved = new HashMap<>();

    /** The data loaded under {@code name}: from the cache, else read from what was saved, else new. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            CompoundTag tag = saved.get(name);
            data = tag != null ? load.apply(tag) : create.get();
            cache.put(name, data);
        }
        return (T) data;
    }

    /** Writes every changed data to its NBT. */
    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            saved.put(name, data.m_7176_(new CompoundTag()));
            data.setDirty(false);
        });
    }

    /** Forgets the loaded data, as a restart does: the next lookup reads what was saved. */
    public void reload() { cache.clear(); }
}
