package io.github.lanmenia.guide;

import java.util.ArrayList;
import java.util.List;

/** Inline markup for guide text: {@code **bold**}, {@code `code`}, and a colour run from
 *  {@code {rrggbb}} to {@code {/}}. Paragraphs are separated by {@code \n}. */
public final class GuideMarkup {

    /** A run of text and its style; a colour of -1 means the default colour. */
    public record Span(String text, boolean bold, boolean code, int colour) {}

    private GuideMarkup() {}

    /** Splits a body into columns at every line that is exactly "---", with trailing line breaks
     *  trimmed from each column. */
    public static List<String> columns(String body) {
        // An empty body still gives one column, an empty string.
        List<String> columns = new ArrayList<>();
        StringBuilder current = new StringBuilder();
        // A limit of -1 keeps trailing empty lines; trim drops them again at the end of each
        // column.
        for (String line : body.split("\n", -1)) {
            if (line.equals("---")) {
                // A leading or repeated "---" yields an empty column rather than being skipped.
                columns.add(trim(current));
                current = new StringBuilder();
            } else {
                current.append(line).append('\n');
            }
        }
        columns.add(trim(current));
        return columns;
    }

    private static String trim(StringBuilder text) {
        String s = text.toString();
        while (s.endsWith("\n")) s = s.substring(0, s.length() - 1);
        return s;
    }

    /** The text split into paragraphs by {@code \n}, each as its list of spans. */
    public static List<List<Span>> paragraphs(String text) {
        List<List<Span>> paragraphs = new ArrayList<>();
        // The -1 limit keeps empty lines, so "a\n\nb" gives three paragraphs, the middle one with
        // no spans.
        for (String line : text.split("\n", -1)) paragraphs.add(spans(line));
        return paragraphs;
    }

    /**
     * Markers toggle, so "**a** b" gives a bold "a" and a plain " b". An unmatched marker leaves
     * its style on to the end of the line. Styles never carry from one line to the next.
     */
    static List<Span> spans(String line) {
        List<Span> spans = new ArrayList<>();
        StringBuilder run = new StringBuilder();
        boolean bold = false, code = false;
        int colour = -1;
        for (int i = 0; i < line.length(); ) {
            char ch = line.charAt(i);
            // A single '*' is not a marker and stays in the text.
            if (ch == '*' && line.startsWith("**", i)) {
                flush(spans, run, bold, code, colour); bold = !bold; i += 2;
            } else if (ch == '`') {
                flush(spans, run, bold, code, colour); code = !code; i++;
            // "{/}" resets the colour; "{rrggbb}" starts a colour run.
            } else if (ch == '{' && line.startsWith("{/}", i)) {
                // "{/}" sets the colour to opaque white, 0xFFFFFFFF, which differs from the -1
                // given to text that has no colour run.
                flush(spans, run, bold, code, colour); colour = 0xFFFFFFFF; i += 3;
            } else if (ch == '{' && i + 7 < line.length()
                    && line.charAt(i + 7) == '}' && isHex(line, i + 1, i + 7)) {
                flush(spans, run, bold, code, colour);
                // The colour is forced opaque, so "{ff0000}" becomes 0xFFFF0000.
                colour = 0xFF000000 | Integer.parseInt(line.substring(i + 1, i + 7), 16);
                i += 8;
            } else {
                run.append(ch); i++;
            }
        }
        flush(spans, run, bold, code, colour);
        return spans;
    }

    private static boolean isHex(String text, int from, int to) {
        for (int i = from; i < to; i++) {
            if (Character.digit(text.charAt(i), 16) < 0) return false;
        }
        return true;
    }

    /**
     * Empty runs are never added, so two markers next to each other create no span.
     */
    private static void flush(List<Span> spans, StringBuilder run, boolean bold, boolean code, int colour) {
        if (run.length() > 0) {
            spans.add(new Span(run.toString(), bold, code, colour));
            run.setLength(0);
        }
    }

    /** The text with the codes removed, each paragraph ending in a line break. */
    public static String plain(String text) {
        // Every paragraph, including the last, ends in '\n', so "a" gives "a\n".
        StringBuilder out = new StringBuilder();
        for (List<Span> paragraph : paragraphs(text)) {
            for (Span span : paragraph) out.append(span.text());
            out.append('\n');
        }
        return out.toString();
    }
}
