// Stand-in for Minecraft's Language (the host; no registry serves it): only what LanmeNia calls.
package net.minecraft.locale;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

/** The loaded en_us translations of every loaded mod. */
public final class Language {
    private static final Language INSTANCE = new Language();

    private final Map<String, String> entries = new HashMap<>();

    public static Language getInstance() { return INSTANCE; }

    /** The translation of {@code key}, or the key itself when there is none. */
    public String getOrDefault(String key) { return entries.getOrDefault(key, key); }

    /** Reads /assets/<modId>/lang/en_us.json from the classpath, if the mod has one. */
    public static void loadModLanguage(String modId) {
        try (InputStream in = Language.class.getResourceAsStream("/assets/" + modId + "/lang/en_us.json")) {
            if (in == null) return;
            Map<String, String> read = new Gson().fromJson(new InputStreamReader(in, StandardCharsets.UTF_8),
                    new TypeToken<Map<String, String>>() {}.getType());
            if (read != null) INSTANCE.entries.putAll(read);
        } catch (java.io.IOException e) {
            throw new java.io.UncheckedIOException(e);
        }
    }
}
