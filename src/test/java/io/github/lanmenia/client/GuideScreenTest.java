/*
 * Opens the guide by using the guide book and walks through it: the contents page lists every
 * chapter, a chapter link opens its first page, the arrow buttons and arrow keys turn pages, and
 * the scene on page 4 pauses, jumps to a step and replays. Buttons and step dots are hit at
 * absolute GUI coordinates built from BOOK_X and BOOK_Y, so a change to the book's size or layout
 * needs these offsets changed too. assertPage identifies a page by its title, its "n / total"
 * counter and the start of its body.
 */
package io.github.lanmenia.client;

import static io.github.lanmenia.client.Screens.clickAt;
import static io.github.lanmenia.client.Screens.clickText;
import static io.github.lanmenia.client.Screens.drawn;
import static io.github.lanmenia.client.Screens.mc;
import static io.github.lanmenia.client.Screens.screen;
import static io.github.lanmenia.client.Screens.shows;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertTrue;

import io.github.lanmenia.TestWorld;
import io.github.lanmenia.client.screen.GuideScreen;
import io.github.lanmenia.guide.GuideContent;
import io.github.lanmenia.init.ModItems;

import java.nio.file.Path;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.lwjgl.glfw.GLFW;

/** Using the guide book opens the guide; contents, chapters, page turns by button and key, and scene controls. */
class GuideScreenTest {
    /** The 392x216 book fits the 640x360 GUI unscaled, centred. */
    private static final int BOOK_X = (640 - 392) / 2;
    /**
     * 72 here, and BOOK_X is (640 - 392) / 2 = 124.
     */
    private static final int BOOK_Y = (360 - 216) / 2;
    /**
     * Taken from the content itself, so the counter check follows any change in the page count.
     */
    private static final int PAGES = GuideContent.allPages().size();

    private static String lang(String key) {
        // Resolves the key through the loaded language, giving the text the screen draws.
        return Component.translatable(key).getString();
    }

    /** The page's title, its number and the start of its text are drawn (wrapped lines joined back with spaces). */
    private static void assertPage(int index) {
        GuideContent.Page page = GuideContent.allPages().get(index);
        // Drawn lines are joined with spaces, so text wrapped over several lines can be matched as
        // one string.
        String shown = String.join(" ", drawn());
        assertTrue(shown.contains(lang(page.titleKey())) && shows((index + 1) + " / " + PAGES), shown);
        // The ** markers are removed before matching, as the drawn text has none.
        String body = lang(page.bodyKey()).replace("**", "");
        // Only the text up to the first space at index 20 or later is compared; a body with no
        // space from there on makes indexOf give -1 and substring throw.
        assertTrue(shown.contains(body.substring(0, body.indexOf(' ', 20))), shown);
    }

    private static void press(int key) {
        // Modifiers and scan code are both passed as 0.
        screen().keyPressed(key, 0, 0);
    }

    @Test
    void guideOpensAndTurnsPages(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        w.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.GUIDE_BOOK.get()));
        w.player.useItem(InteractionHand.MAIN_HAND);
        assertInstanceOf(GuideScreen.class, screen());

        clickText("Contents");
        List<String> contents = drawn();
        assertTrue(contents.contains("Mob Drivers Guide"));
        for (GuideContent.Chapter chapter : GuideContent.chapters()) assertTrue(contents.contains(lang(chapter.titleKey())), chapter.id());

        // "Your first route" opens on its first page, the planner's craft scene (page 4).
        clickText(lang("lanmenia.guide.chapter.first"));
        // Index 3 is the fourth page, the one counted as 4 / PAGES.
        assertPage(3);
        // The most recent sound played must be the page turn.
        assertEquals(SoundEvents.BOOK_PAGE_TURN, mc().getSoundManager().played.get(mc().getSoundManager().played.size() - 1).sound);
        // 352 + 13 and 190 + 7 from the book's corner, that is 489, 269 on screen.
        clickAt(BOOK_X + 352 + 13, BOOK_Y + 190 + 7);
        assertPage(4);
        // 14 + 13 and 190 + 7 from the corner, that is 151, 269.
        clickAt(BOOK_X + 14 + 13, BOOK_Y + 190 + 7);
        assertPage(3);
        press(GLFW.GLFW_KEY_RIGHT);
        assertPage(4);
        press(GLFW.GLFW_KEY_LEFT);
        assertPage(3);

        // The scene: caption of step 1, pause and play, a step dot jumps to its step, replay goes back.
        String captions = String.join(" ", drawn());
        assertTrue(captions.contains(lang("lanmenia.guide.first.craft.step.1")) && captions.contains("Pause"), captions);
        clickText("Pause");
        assertTrue(shows("Play"));
        clickText("Play");
        assertTrue(shows("Pause"));
        int dots = GuideContent.allPages().get(3).scene().get().stepStarts().length;
        // Centres a row dots * 10 - 4 wide in a 164-wide span starting at 210, then adds 2; with 5
        // dots, for example, 210 + (164 - 46) / 2 + 2 = 271.
        int firstDot = 210 + (164 - (dots * 10 - 4)) / 2 + 2;
        // Two 10-pixel steps past the first dot, plus 3, lands on the third dot, step 3.
        clickAt(BOOK_X + firstDot + 2 * 10 + 3, BOOK_Y + 174);
        // Space toggles playback, so afterwards the button reads Play next to step 3's caption.
        press(GLFW.GLFW_KEY_SPACE);
        captions = String.join(" ", drawn());
        assertTrue(captions.contains(lang("lanmenia.guide.first.craft.step.3")) && captions.contains("Play"), captions);
        clickText("Replay");
        captions = String.join(" ", drawn());
        assertTrue(captions.contains(lang("lanmenia.guide.first.craft.step.1")) && captions.contains("Pause"), captions);

        // Home goes back to the contents page.
        press(GLFW.GLFW_KEY_HOME);
        assertTrue(shows("Mob Drivers Guide") && shows(lang("lanmenia.guide.chapter.help")));
    }
}
