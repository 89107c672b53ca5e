package io.github.lanmenia.route;

import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.mojang.serialization.JsonOps;

import io.github.lanmenia.LanmeNia;
import io.github.lanmenia.api.Route;

import java.io.IOException;
import java.io.Reader;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.DirectoryStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;

import net.minecraft.server.MinecraftServer;

/**
 * Moving routes between worlds: export to and import from JSON files in the
 * server's config folder.
 *
 * <p>One file per route, written with the route's own codec, so files can be
 * shared, kept in version control, or edited — with a logged error in the
 * event of failure to parse.</p>
 */
public final class RouteFiles {

    private RouteFiles() {}

    /** The export/import folder, created on first use. */
    public static Path folder(MinecraftServer server) throws IOException {
        Path folder = server.m_6237_().toPath().resolve("config").resolve(FOLDER);
        Files.createDirectories(folder);
        return folder;
    }

    /**
     * Write a route to {@code <name>.json}, overwriting any previous export;
     * empty when the folder cannot be written or the route does not encode.
     */
    public static Optional<Path> export(MinecraftServer server, Route route) {
        try {
            // The file name comes from the route name, so exporting a route with an equal name,
            // ignoring case, overwrites the earlier file.
            Path file = folder(server).resolve(fileName(route.name()));
            Optional<JsonElement> encoded = Route.CODEC.encodeStart(JsonOps.INSTANCE, route)
                    .resultOrPartial(error -> LanmeNia.LOGGER.error(
                            "Could not encode route {}: {}", route.name(), error));
            // A partial encoding still counts as encoded, with the error logged; only a complete
            // failure writes nothing.
            if (encoded.isEmpty()) {
                return Optional.empty();
            }
            try (Writer writer = Files.newBufferedWriter(file, StandardCharsets.UTF_8)) {
                new GsonBuilder().setPrettyPrinting().create().toJson(encoded.get(), writer);
            }
            LanmeNia.LOGGER.info("Route {} exported to {}", route.name(), file);
            return Optional.of(file);
        } catch (IOException | RuntimeException failure) {
            LanmeNia.LOGGER.error("Could not export route {}", route.name(), failure);
            return Optional.empty();
        }
    }

    /**
     * Read {@code <name>.json} from the folder. Empty for a missing or
     * oversized file, a parse failure, or a route whose name is not valid.
     */
    public static Optional<Route> importRoute(MinecraftServer server, String name) {
        try {
            Path file = folder(server).resolve(fileName(name));
            // The size limit is 4 MiB. Missing, non-regular or larger files give empty without
            // logging.
            if (!Files.isRegularFile(file) || Files.size(file) > MAX_FILE_BYTES) {
                return Optional.empty();
            }
            try (Reader reader = Files.newBufferedReader(file, StandardCharsets.UTF_8)) {
                var decoded = Route.CODEC.parse(JsonOps.INSTANCE, JsonParser.parseReader(reader))
                        .resultOrPartial(error -> LanmeNia.LOGGER.error(
                                "Route file {} is not readable: {}", file, error));
                // Route names come from the file contents, not the file name, and are checked here
                // because they can differ from what was asked for.
                return decoded.filter(route -> Route.isValidName(route.name()));
            }
        } catch (IOException | RuntimeException failure) {
            LanmeNia.LOGGER.error("Could not import route {}", name, failure);
            return Optional.empty();
        }
    }

    /** Route names on disk, for offering an import list. Empty rather than an error. */
    public static List<String> available(MinecraftServer server) {
        List<String> names = new ArrayList<>();
        try (DirectoryStream<Path> files = Files.newDirectoryStream(folder(server), "*.json")) {
            for (Path file : files) {
                String fileName = file.getFileName().toString();
                // The glob guarantees the ".json" suffix, so cutting its length off is safe. The
                // result is the lower-cased sanitised stem, which may not match the route's stored
                // name.
                names.add(fileName.substring(0, fileName.length() - FILE_EXTENSION.length()));
            }
        } catch (IOException | RuntimeException failure) {
            LanmeNia.LOGGER.error("Could not list route files", failure);
        }
        // A listing failure still returns whatever names were gathered before it, sorted without
        // regard to case.
        names.sort(String::compareToIgnoreCase);
        return names;
    }

    private static String fileName(String routeName) {
        // Lower-cased, so two routes such as Foo and FOO share an export file.
        return Route.sanitiseName(routeName.toLowerCase(Locale.ROOT)) + FILE_EXTENSION;
    }

    private static final String FOLDER = "lanmenia/routes";
    private static final String FILE_EXTENSION = ".json";
    private static final long MAX_FILE_BYTES = 4_194_304;
}
