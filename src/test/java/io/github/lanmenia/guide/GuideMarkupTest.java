package io.github.lanmenia.guide;

import static org.junit.jupiter.api.Assertions.assertEquals;

import io.github.lanmenia.guide.GuideMarkup.Span;

import java.util.List;

import org.junit.jupiter.api.Test;

/** The guide's text markup (the guide screen draws pages through it). */
class GuideMarkupTest {

    private static Span plain(String text) {
        // -1 means no colour. {rrggbb} becomes a colour with full alpha, so {ff0000} gives
        // 0xFFFF0000.
        return new Span(text, false, false, -1);
    }

    @Test
    void markersStyleRunsWithinALine() {
        // {/} ends the colour, but bold runs on to the closing **.
        assertEquals(List.of(List.of(plain("Hold "), new Span("sneak", true, false, -1), plain(" and "),
                new Span("use", false, true, -1), plain(": "), new Span("red ", false, false, 0xFFFF0000),
                new Span("bold", true, false, 0xFFFF0000), new Span(" back", true, false, -1))),
                GuideMarkup.paragraphs("Hold **sneak** and `use`: {ff0000}red **bold{/} back**"));
        // A lone '*', a short or non-hex brace and adjacent markers are plain text or nothing.
        assertEquals(List.of(List.of(plain("2*3 {12345} "), plain("{zzzzzz}"))), GuideMarkup.paragraphs("2*3 {12345} ****{zzzzzz}``"));
        // An unmatched marker runs to the end of its line only; empty lines are empty paragraphs.
        assertEquals(List.of(List.of(plain("a "), new Span("open", true, false, -1)), List.of(), List.of(plain("next"))),
                GuideMarkup.paragraphs("a **open\n\nnext"));
        assertEquals("sneak and use\nnext\n", GuideMarkup.plain("**sneak** and `use`\n{00ff00}next"));
    }

    @Test
    void columnsSplitAtDashLines() {
        // Trailing blank lines are dropped from the last column.
        assertEquals(List.of("left\ntext", "right"), GuideMarkup.columns("left\ntext\n---\nright\n\n"));
        // A dash line at the start or end gives an empty column on that side.
        assertEquals(List.of("", "x", ""), GuideMarkup.columns("---\nx\n---"));
        assertEquals(List.of(""), GuideMarkup.columns(""));
        // "---" splits only when it stands alone on a line.
        assertEquals(List.of("a --- b"), GuideMarkup.columns("a --- b"));
    }
}
