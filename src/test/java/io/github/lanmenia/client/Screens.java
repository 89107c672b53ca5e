package io.github.lanmenia.client;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.screens.Screen;

/** Works the client's open screen as a player would: clicks widgets by their text, types, reads what is drawn. */
final class Screens {
    private Screens() {}

    static Minecraft mc() {
        return Minecraft.getInstance();
    }

    static Screen screen() {
        return mc().f_91080_;
    }

    /** The widgets whose text reads {@code text}, in the order the screen added them. */
    static List<AbstractWidget> widgets(String text) {
        assertNotNull(screen(), "no screen open");
        // Whole-text, exact match; an empty list when nothing matches.
        return screen().children().stream().filter(w -> w.getMessage().getString().equals(text)).toList();
    }

    static AbstractWidget widget(String text) {
        List<AbstractWidget> found = widgets(text);
        // On failure the message lists every widget text on the screen.
        assertTrue(!found.isEmpty(), () -> "no widget \"" + text + "\" on " + screen().getClass().getSimpleName()
                + ": " + screen().children().stream().map(w -> w.getMessage().getString()).toList());
        return found.get(0);
    }

    static void click(String text) {
        click(widget(text));
    }

    /** Presses and releases the left button at the widget's centre. */
    static void click(AbstractWidget widget) {
        // The centre is taken in doubles, so an odd size is not rounded: x 10 with width 21 gives
        // 20.5.
        clickAt(widget.getX() + widget.getWidth() / 2.0, widget.getY() + widget.getHeight() / 2.0);
    }

    static void clickAt(double x, double y) {
        Screen screen = screen();
        // Button 0 is the left button; press and release are both sent, as a player's click does.
        screen.mouseClicked(x, y, 0);
        screen.mouseReleased(x, y, 0);
    }

    /** Clicks where the open screen draws {@code text} (e.g. a row whose button has no label of its own). */
    static void clickText(String text) {
        GuiGraphics.DrawnText at = mc().renderFrame(0, 0).texts.stream().filter(t -> t.text().equals(text)).findFirst().orElseThrow();
        // One pixel inside the text's top-left corner, so the click lands on whatever draws it;
        // throws when the text is not drawn.
        clickAt(at.x() + 1, at.y() + 1);
    }

    /** Clicks into the box and types the text. */
    static void type(AbstractWidget box, String text) {
        // The box is clicked first so that the typed characters go to it.
        click(box);
        for (char c : text.toCharArray()) screen().charTyped(c, 0);
    }

    /** The strings the open screen draws in one frame. */
    static List<String> drawn() {
        // Every call renders a new frame, so each shows() reads the screen as it is at that
        // moment.
        return mc().renderFrame(0, 0).texts.stream().map(GuiGraphics.DrawnText::text).toList();
    }

    static boolean shows(String text) {
        return drawn().contains(text);
    }
}
