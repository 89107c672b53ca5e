// Stand-in for Minecraft's BuiltInRegistries (the host; no registry serves it): ids to objects, filled by registration; tags read from the classpath.
package net.minecraft.core.registries;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.core.Registry;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.material.Fluid;

public final class BuiltInRegistries {
    private static final Map<ResourceLocation, MappedRegistry<?>> BY_KEY = new HashMap<>();

    public static final MappedRegistry<Block> BLOCK = create(Registries.f_256747_, "blocks");
    public static final MappedRegistry<Item> ITEM = create(Registries.f_256913_, "items");
    public static final MappedRegistry<EntityType<?>> f_256780_ = create(Registries.f_256939_, "entity_types");
    public static final MappedRegistry<Fluid> f_257020_ = create(new ResourceLocation("minecraft", "fluid"), "fluids");

    /** The built-in registry a registry key names, or null (creative tabs, block entity types, dimensions). */
    @SuppressWarnings("unchecked")
    public static <T> MappedRegistry<T> byKey(ResourceKey<? extends Registry<T>> key) {
        return (MappedRegistry<T>) BY_KEY.get(key.m_135782_());
    }

    private static <T> MappedRegistry<T> create(ResourceKey<? extends Registry<T>> key, String tagFolder) {
        return create(key.m_135782_(), tagFolder);
    }

    private static <T> MappedRegistry<T> create(ResourceLocation name, String tagFolder) {
        MappedRegistry<T> registry = new MappedRegistry<>(tagFolder);
        BY_KEY.put(name, registry);
        return registry;
    }

    public static final class MappedRegistry<T> implements Registry<T> {
        private final String tagFolder;
        private final Map<ResourceLocation, T> byId = new LinkedHashMap<>();
        private final Map<T, ResourceLocation> ids = new IdentityHashMap<>();
        private final Map<ResourceLocation, Set<ResourceLocation>> tags = new HashMap<>();

        private MappedRegistry(String tagFolder) {
            this.tagFolder = tagFolder;
        }

        public T register(ResourceLocation id, T value) {
            if (byId.containsKey(id) || ids.containsKey(value)) throw new IllegalStateException("Duplicate registration of " + id);
            byId.put(id, value);
            ids.put(value, id);
            return value;
        }

        /** The id of a registered value, or null. */
        @Override
        public ResourceLocation m_7981_(T value) {
            return ids.get(value);
        }

        /** The value registered under {@code id}, or null. */
        @Override
        public T get(ResourceLocation id) {
            return byId.get(id);
        }

        /** Whether a registered value is listed, directly or through nested tags, in data/<ns>/tags/<folder>/<path>.json. */
        public boolean isInTag(TagKey<T> tag, T value) {
            ResourceLocation id = ids.get(value);
            return id != null && members(tag.location(), new HashSet<>()).contains(id);
        }

        private Set<ResourceLocation> members(ResourceLocation tag, Set<ResourceLocation> visiting) {
            Set<ResourceLocation> cached = tags.get(tag);
            if (cached != null) return cached;
            if (!visiting.add(tag)) throw new IllegalStateException("Tag " + tag + " includes itself");
            Set<ResourceLocation> result = new LinkedHashSet<>();
            String path = "data/" + tag.m_135827_() + "/tags/" + tagFolder + "/" + tag.m_135815_() + ".json";
            try {
                Enumeration<URL> files = BuiltInRegistries.class.getClassLoader().getResources(path);
                for (URL url : Collections.list(files)) {
                    try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                        JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
                        if (json.has("replace") && json.get("replace").getAsBoolean()) result.clear();
                        for (JsonElement entry : json.getAsJsonArray("values")) {
                            String ref = entry.isJsonObject() ? entry.getAsJsonObject().get("id").getAsString() : entry.getAsString();
                            if (ref.startsWith("#")) result.addAll(members(new ResourceLocation(ref.substring(1)), visiting));
                            else result.add(new ResourceLocation(ref));
                        }
                    }
                }
            } catch (IOException e) {
                throw new UncheckedIOException("Reading tag " + path, e);
            }
            tags.put(tag, result);
            return result;
        }
    }
}
