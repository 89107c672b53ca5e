// Stand-in for Minecraft's DimensionDataStorage (the host; no registry serves it): a level's saved data by name, saved as NBT files.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.world.level.saveddata.SavedData;

public class DimensionDataStorage {
    private final Map<String, SavedData> cache = new HashMap<>();
    private final Path folder;

    /** Saved data kept in {@code folder}, one "<name>.dat" file each (the stand-in's NBT, Java-serialised). */
    public DimensionDataStorage(Path folder) {
        this.folder = folder;
    }

    /** The data loaded under {@code name}: from the cache, else read from its file, else new. */
    @SuppressWarnings("unchecked")
    public <T extends SavedData> T m_164861_(Function<CompoundTag, T> load, Supplier<T> create, String name) {
        SavedData data = cache.get(name);
        if (data == null) {
            Path file = file(name);
            if (Files.exists(file)) {
                try (ObjectInputStream in = new ObjectInputStream(Files.newInputStream(file))) {
                    data = load.apply((CompoundTag) in.readObject());
                } catch (IOException | ClassNotFoundException e) {
                    // An unreadable file throws; Minecraft logs it and makes new data.
                    throw new IllegalStateException("Cannot read " + file, e);
                }
            } else {
                data = create.get();
            }
            cache.put(name, data);
        }
        return (T) data;
    }

    /** Writes every changed data to its file. */
    public void save() {
        cache.forEach((name, data) -> {
            if (!data.isDirty()) return;
            try {
                Files.createDirectories(folder);
                try (ObjectOutputStream out = new ObjectOutputStream(Files.newOutputStream(file(name)))) {
                    out.writeObject(data.m_7176_(new CompoundTag()));
                }
            } catch (IOException e) {
                // Throws and leaves the rest unsaved; Minecraft logs and goes on.
                throw new UncheckedIOException(e);
            }
            data.setDirty(false);
        });
    }

    private Path file(String name) {
        return folder.resolve(name + ".dat");
    }
}
