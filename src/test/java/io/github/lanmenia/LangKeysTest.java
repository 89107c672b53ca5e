package io.github.lanmenia;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import io.github.lanmenia.api.NodeKind;
import io.github.lanmenia.api.RouteMode;
import io.github.lanmenia.api.SignalPhase;
import io.github.lanmenia.driver.DriverState;
import io.github.lanmenia.guide.GuideContent;
import io.github.lanmenia.route.RouteCheck;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import org.junit.jupiter.api.Test;

/** Every translation key the mod's code uses, literal or built, is in en_us.json. */
class LangKeysTest {

    /**
     * Matches a quoted string that starts with one of the mod's prefixes and ends on a letter,
     * digit or underscore. A literal ending in a dot, such as a prefix joined to a value at
     * runtime, is left out. That is why built keys are added by hand below.
     */
    private static final Pattern LITERAL = Pattern.compile(
            "\"((?:lanmenia|item\\.lanmenia|block\\.lanmenia|itemGroup|task\\.lanmenia)\\.[a-z0-9_.]*[a-z0-9_])\"");

    @Test
    void everyKeyIsTranslated() throws Exception {
        JsonObject lang;
        try (InputStream in = LangKeysTest.class.getResourceAsStream("/assets/lanmenia/lang/en_us.json")) {
            assertNotNull(in, "en_us.json is on the classpath");
            lang = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
        TreeSet<String> keys = new TreeSet<>();
        for (DriverState state : DriverState.values()) keys.add(state.translationKey());
        for (RouteMode mode : RouteMode.values()) keys.add(mode.translationKey());
        for (NodeKind kind : NodeKind.values()) {
            keys.add(kind.translationKey());
            keys.add(kind.translationKey() + "_tooltip");
        }
        for (SignalPhase phase : SignalPhase.values()) {
            keys.add(phase.translationKey());
            keys.add(phase.translationKey() + "_tooltip");
        }
        for (RouteCheck.Kind kind : RouteCheck.Kind.values()) keys.add(kind.translationKey());
        for (GuideContent.Chapter chapter : GuideContent.chapters()) {
            keys.add(chapter.titleKey());
            for (GuideContent.Page page : chapter.pages()) {
                keys.add(page.titleKey());
                keys.add(page.bodyKey());
                // Each scene step n, from 1 to the number of step starts, needs its own key. A
                // page without a scene needs none.
                int steps = page.scene() == null ? 0 : page.scene().get().stepStarts().length;
                for (int step = 1; step <= steps; step++) keys.add(page.stepKey(step));
            }
        }
        // MaidScenes.bus builds these from a local array of stop names.
        for (String stop : List.of("market", "farm", "harbour")) keys.add("lanmenia.guide.sample." + stop);
        // A relative path, so the test must run with the project root as working directory.
        try (Stream<Path> files = Files.walk(Path.of("src/main/java"))) {
            for (Path file : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".java"))::iterator) {
                Matcher m = LITERAL.matcher(Files.readString(file));
                while (m.find()) keys.add(m.group(1));
            }
        }
        List<String> missing = new ArrayList<>();
        // keys is a TreeSet, so each missing key is reported once, in sorted order.
        for (String key : keys) if (!lang.has(key)) missing.add(key);
        assertTrue(missing.isEmpty(), "missing from en_us.json: " + missing);
    }
}
