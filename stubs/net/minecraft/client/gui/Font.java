// Stand-in for Minecraft's Font (the host; no registry serves it): every character 6 px wide, lines split at spaces by width.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.util.FormattedCharSequence;

public class Font {
    public static final int CHAR_WIDTH = 6;

    /** One wrapped line as the host hands it back from split. */
    public record Line(String text) implements FormattedCharSequence {}

    public int width(String text) {
        int width = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            // A formatting code (section sign and its letter) takes no room.
            if (c == '\u00a7' && i + 1 < text.length()) i++;
            else if (!Character.isLowSurrogate(c)) width += CHAR_WIDTH;
        }
        return width;
    }

    public int width(Component text) {
        return width(text.getString());
    }

    /** Greedy word wrap: breaks at spaces, inside a word only when it alone is wider, and at every newline. */
    public List<FormattedCharSequence> split(Component text, int maxWidth) {
        List<FormattedCharSequence> lines = new ArrayList<>();
        int perLine = Math.max(1, maxWidth / CHAR_WIDTH);
        for (String paragraph : text.getString().split("\n", -1)) {
            StringBuilder line = new StringBuilder();
            for (String word : paragraph.split(" ", -1)) {
                String candidate = line.length() == 0 ? word : line + " " + word;
                if (width(candidate) <= maxWidth) {
                    line.setLength(0);
                    line.append(candidate);
                    continue;
                }
                if (line.length() > 0) lines.add(new Line(line.toString()));
                line.setLength(0);
                while (width(word) > maxWidth) {
                    lines.add(new Line(word.substring(0, perLine)));
                    word = word.substring(perLine);
                }
                line.append(word);
            }
            lines.add(new Line(line.toString()));
        }
        return lines;
    }

    /** The characters of a line from split, or the text of any other sequence. */
    static String plain(FormattedCharSequence text) {
        return text instanceof Line line ? line.text() : String.valueOf(text);
    }
}
