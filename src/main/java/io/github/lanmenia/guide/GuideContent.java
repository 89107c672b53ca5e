/*
 * Defines the guide's fixed table of contents: eight chapters, each holding an ordered list of
 * pages, built once when the class is initialised and shared from then on. A page holds only an id
 * and an optional scene supplier, and its translation keys are derived from that id. Text-only
 * pages carry a null supplier, so anything that shows a page must check for null before calling
 * it. The all-pages view flattens the chapters in order into a fresh list.
 */
package io.github.lanmenia.guide;

import io.github.lanmenia.guide.scene.AwayScenes;
import io.github.lanmenia.guide.scene.CraftScene;
import io.github.lanmenia.guide.scene.FirstScenes;
import io.github.lanmenia.guide.scene.MaidScenes;
import io.github.lanmenia.guide.scene.RoadScenes;
import io.github.lanmenia.guide.scene.StopScenes;
import io.github.lanmenia.guide.scene.TrafficScenes;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

/** The chapters, and the pages within them, as data rather than screens. A page is a text plus,
 * optionally, a scene. */
public final class GuideContent {

    /** One page: a text and an optional diagram. The scene is a supplier so a diagram is built
     * only when asked for. */
    public record Page(String id, Supplier<GuideScene> scene) {
        /**
         * Translation key for the page's heading, built from its id; a page with id "first.craft"
         * looks up "lanmenia.guide.first.craft.title".
         */
        public String titleKey() { return "lanmenia.guide." + id + ".title"; }

        /**
         * Translation key for the page's main text; for id "maid.taxi" this is
         * "lanmenia.guide.maid.taxi.body".
         */
        public String bodyKey() { return "lanmenia.guide." + id + ".body"; }

        /** Translation key for the text of one step of this page's scene. */
        public String stepKey(int step) { return "lanmenia.guide." + id + ".step." + step; }
    }

    /**
     * The icon is an item id string, and the order of pages is the order they are listed in.
     */
    public record Chapter(String id, String icon, List<Page> pages) {
        /**
         * Chapter titles use their own "chapter." prefix, so "roads" becomes
         * "lanmenia.guide.chapter.roads" and cannot clash with page keys.
         */
        public String titleKey() { return "lanmenia.guide.chapter." + id; }
    }

    /**
     * Built once during class initialisation, so every call to chapters() returns this same
     * unmodifiable list.
     */
    private static final List<Chapter> CHAPTERS = build();

    private GuideContent() {}

    public static List<Chapter> chapters() { return CHAPTERS; }

    /**
     * Walks chapters, then pages, in order, giving 24 pages here. Each call returns a new
     * ArrayList, so a caller may change it without affecting CHAPTERS.
     */
    public static List<Page> allPages() {
        List<Page> all = new ArrayList<>();
        for (Chapter chapter : CHAPTERS) all.addAll(chapter.pages());
        return all;
    }

    private static List<Chapter> build() {
        List<Chapter> chapters = new ArrayList<>();

        // List.of rejects null elements but not null record components, so a Page with a null
        // scene is allowed.
        chapters.add(new Chapter("welcome", "lanmenia:guide_book", List.of(
                new Page("welcome.what", FirstScenes::overview),
                new Page("welcome.needs", null),
                new Page("welcome.book", () -> new CraftScene(
                        new String[]{null, null, null, "minecraft:book", "minecraft:compass", null, null, null, null},
                        new int[][]{{3}, {4}}, "lanmenia:guide_book", "item.lanmenia.guide_book")))));

        // Each inline lambda constructs a new CraftScene whenever its supplier is called, so
        // nothing is built until the page is shown.
        chapters.add(new Chapter("first", "lanmenia:route_planner", List.of(
                new Page("first.craft", () -> new CraftScene(
                        new String[]{null, "minecraft:paper", null, "minecraft:paper", "minecraft:compass", "minecraft:paper", null, "minecraft:redstone", null},
                        new int[][]{{1, 3, 5}, {4}, {7}}, "lanmenia:route_planner", "item.lanmenia.route_planner")),
                new Page("first.record", FirstScenes::record),
                new Page("first.assign", FirstScenes::assign))));

        chapters.add(new Chapter("maid", "minecraft:name_tag", List.of(
                new Page("maid.job", MaidScenes::job),
                new Page("maid.taxi", MaidScenes::bus))));

        chapters.add(new Chapter("stops", "minecraft:redstone_lamp", List.of(
                new Page("stops.kinds", null),
                new Page("stops.junction", StopScenes::junction),
                new Page("stops.light", StopScenes::light),
                new Page("stops.timed", StopScenes::timed),
                new Page("stops.sensorcraft", () -> new CraftScene(
                        new String[]{"minecraft:stone", "minecraft:stone", "minecraft:stone", "minecraft:redstone",
                                "minecraft:observer", "minecraft:redstone", "minecraft:stone", "minecraft:stone", "minecraft:stone"},
                        new int[][]{{0, 1, 2, 6, 7, 8}, {3, 5}, {4}},
                        "lanmenia:stop_sensor", "block.lanmenia.stop_sensor")),
                new Page("stops.sensor", StopScenes::sensor),
                new Page("stops.fuel", StopScenes::fuel))));

        chapters.add(new Chapter("roads", "minecraft:rail", List.of(
                new Page("roads.editor", RoadScenes::editor),
                new Page("roads.lane", RoadScenes::lane),
                new Page("roads.network", RoadScenes::network))));

        chapters.add(new Chapter("traffic", "minecraft:clock", List.of(
                new Page("traffic.follow", TrafficScenes::follow),
                new Page("traffic.weather", TrafficScenes::weather),
                new Page("traffic.emergency", TrafficScenes::emergency))));

        chapters.add(new Chapter("away", "minecraft:ender_eye", List.of(
                new Page("away.chunks", AwayScenes::chunks))));

        chapters.add(new Chapter("help", "minecraft:writable_book", List.of(
                // Text-only pages, without a scene.
                new Page("help.problems", null),
                new Page("help.commands", null))));

        // The outer list is copied into an unmodifiable one; the page lists are already
        // unmodifiable because they come from List.of.
        return List.copyOf(chapters);
    }
}
