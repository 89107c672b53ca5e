package io.github.lanmenia.guide.scene;

import io.github.lanmenia.guide.SceneCanvas;

import java.util.Locale;

/** Drawing vocabulary shared by the guide scenes: pixel-art world objects. */
public final class Props {
    // Palette.
    public static final int GRASS = 0xFF6AA84F;
    public static final int GRASS_DARK = 0xFF619E48;
    public static final int ROAD = 0xFF50545C;
    public static final int ROAD_EDGE = 0xFF3F434A;
    public static final int KERB = 0xFF9A9CA3;
    public static final int DASH = 0xFFE9E5C9;
    public static final int ROUTE = 0xFF33CCFF;
    public static final int NODE_PASS = 0xFFFFDD33;
    public static final int NODE_TIMED = 0xFFFF5544;
    public static final int NODE_STOP = 0xFFFF2222;
    public static final int NODE_LIGHT = 0xFF44FF66;
    public static final int NODE_BUS = 0xFF5599FF;
    public static final int NODE_YIELD = 0xFFFFAA22;
    public static final int NODE_FUEL = 0xFFCC66FF;
    public static final int NODE_DEPOT = 0xFFFFFFFF;
    public static final int PANEL = 0xFFC6C6C6;
    public static final int PANEL_DARK = 0xFF555555;
    public static final int PANEL_LIGHT = 0xFFFFFFFF;
    public static final int BUTTON = 0xFF8B8B8B;
    public static final int BUTTON_LIT = 0xFF6D7DB5;
    public static final int INK = 0xFF2B1E10;
    public static final int WHITE = 0xFFFFFFFF;
    public static final int BLACK = 0xFF000000;
    public static final int CAR_BLUE = 0xFF3E7FD8;
    public static final int CAR_RED = 0xFFD8493E;
    public static final int CAR_WHITE = 0xFFE6EAF0;
    public static final int CAR_GREEN = 0xFF4FA860;
    public static final int BUS_YELLOW = 0xFFE9B93A;
    public static final int GLASS = 0xFF9ED6F2;
    public static final int TYRE = 0xFF1C1C20;

    private Props() {
    }

    /** A small round tree with a shaded crown. */
    public static void tree(SceneCanvas c, float x, float y) {
        c.disc(x + 1, y + 1.5f, 6f, 0x33000000); // shadow
        c.disc(x, y, 5.5f, 0xFF2F6B2C);
        c.disc(x - 1, y - 1, 3.5f, 0xFF3F8A3A);
    }

    /** Fill the backdrop with tiled grass. */
    public static void landscape(SceneCanvas c) {
        c.fill(0, 0, c.width(), c.height(), GRASS);
        // A loose checker of slightly darker tiles.
        for (int y = 0; y < c.height(); y += 8) {
            // Rows alternate their starting column between 0 and 8, and tiles step by 16, so dark
            // tiles form a checker. Row y=8 starts at x=8; row y=16 starts at x=0 again.
            for (int x = (y / 8 & 1) * 8; x < c.width(); x += 16) {
                c.fill(x, y, 8, 8, GRASS_DARK);
            }
        }
    }

    /** A straight city road with kerbs and dashed lane marks. */
    public static void road(SceneCanvas c, float x1, float y1, float x2, float y2, float width) {
        // Drawing the kerb two units wider first and the road on top leaves a one-unit kerb edge
        // on each side.
        c.line(x1, y1, x2, y2, width + 2f, KERB);
        c.line(x1, y1, x2, y2, width, ROAD);
        dashes(c, x1, y1, x2, y2, 1f, DASH);
    }

    /** Dash segments along a straight line, on top of whatever is drawn there. */
    public static void dashes(SceneCanvas c, float x1, float y1, float x2, float y2,
                              float thickness, int argb) {
        float dx = x2 - x1;
        float dy = y2 - y1;
        float length = (float) Math.sqrt(dx * dx + dy * dy);
        // Segments shorter than one unit are skipped, which also keeps the division by length
        // below away from zero.
        if (length < 1f) return;
        float ux = dx / length;
        float uy = dy / length;
        // One 4-unit dash every 8 units; the last dash is cut at the segment end so it never
        // overshoots the endpoint.
        for (float d = 0; d < length; d += 8f) {
            float end = Math.min(d + 4f, length);
            c.line(x1 + ux * d, y1 + uy * d, x1 + ux * end, y1 + uy * end, thickness, argb);
        }
    }

    /** A road laid along a whole path. */
    public static void road(SceneCanvas c, Path path, float width) {
        // Three passes instead of one: every kerb is drawn before any asphalt, so at a joint the
        // next segment's kerb never paints over the previous segment's road surface.
        for (int i = 0; i + 1 < path.size(); i++) {
            c.line(path.x(i), path.y(i), path.x(i + 1), path.y(i + 1), width + 2f, KERB);
        }
        for (int i = 0; i + 1 < path.size(); i++) {
            c.line(path.x(i), path.y(i), path.x(i + 1), path.y(i + 1), width, ROAD);
        }
        for (int i = 0; i + 1 < path.size(); i++) {
            dashes(c, path.x(i), path.y(i), path.x(i + 1), path.y(i + 1), 1f, DASH);
        }
    }

    /** The route line along a path, drawn up to a travelled distance. */
    public static void routeLine(SceneCanvas c, Path path, float distance, int argb) {
        // The distance is capped at the path length, so a large distance draws the whole path and
        // nothing past it. Zero or negative draws nothing.
        float remaining = Math.min(distance, path.length());
        for (int i = 0; i + 1 < path.size() && remaining > 0; i++) {
            float segment = path.distanceTo(i + 1) - path.distanceTo(i);
            float used = Math.min(segment, remaining);
            // A zero-length segment gives t = 0 instead of dividing by zero; it uses none of the
            // remaining distance.
            float t = segment <= 0 ? 0f : used / segment;
            // Each segment is drawn from its start to the point t of the way along, so the last
            // drawn segment stops partway at the travelled distance.
            c.line(path.x(i), path.y(i), Anim.lerp(path.x(i), path.x(i + 1), t),
                    Anim.lerp(path.y(i), path.y(i + 1), t), 1.5f, argb);
            remaining -= used;
        }
    }

    /** A waypoint: a black ring with a coloured centre. */
    public static void waypoint(SceneCanvas c, float x, float y, int argb) {
        c.disc(x, y, 3f, BLACK);
        c.disc(x, y, 2f, argb);
    }

    /** Chevrons spaced along a path between two distances. */
    public static void chevrons(SceneCanvas c, Path path, float from, float to, int argb) {
        // Chevrons start at from and repeat every 14 units up to to, capped at the path length; if
        // from is past that limit none are drawn.
        for (float d = from; d <= Math.min(to, path.length()); d += 14f) {
            float x = path.xAt(d);
            float y = path.yAt(d);
            float heading = path.headingAt(d);
            // push and pop bracket the translate and rotate, so the chevron's local frame does not
            // leak into later drawing.
            c.push();
            c.translate(x, y);
            c.rotate(heading);
            // The two strokes meet at (1, 0), so the chevron points along the path heading.
            c.line(-2f, -2f, 1f, 0f, 1f, argb);
            c.line(-2f, 2f, 1f, 0f, 1f, argb);
            c.pop();
        }
    }

    /** A car seen from above, nose to +x. */
    public static void car(SceneCanvas c, float x, float y, float heading, int body) {
        // The car is drawn in a local frame with its nose along +x; heading turns that frame.
        c.push();
        c.translate(x, y);
        c.rotate(heading);
        // The shadowed flank is half a pixel taller on each side than the body, so it shows as a
        // one-pixel darker rim above and below.
        c.fill(-8, -4, 16, 8, shade(body, 0.7f));   // shadowed flank
        c.fill(-8, -3.5f, 16, 7, body);             // body
        c.fill(-3, -3, 7, 6, shade(body, 0.8f));    // roof
        c.fill(3, -3, 2.5f, 6, GLASS);              // windshield
        c.fill(-5, -3, 1.5f, 6, GLASS);             // rear window
        c.fill(-7, -5, 3, 1.5f, TYRE);              // wheels
        c.fill(-7, 3.5f, 3, 1.5f, TYRE);
        c.fill(3.5f, -5, 3, 1.5f, TYRE);
        c.fill(3.5f, 3.5f, 3, 1.5f, TYRE);
        c.fill(7.5f, -3, 1, 1.5f, 0xFFFFF1A8);      // headlights
        c.fill(7.5f, 1.5f, 1, 1.5f, 0xFFFFF1A8);
        c.pop();
    }

    /** A long public bus, also nose to +x. */
    public static void bus(SceneCanvas c, float x, float y, float heading) {
        c.push();
        c.translate(x, y);
        c.rotate(heading);
        c.fill(-15, -5, 30, 10, shade(BUS_YELLOW, 0.7f));
        c.fill(-15, -4.5f, 30, 9, BUS_YELLOW);
        for (int i = 0; i < 5; i++) {               // windows
            c.fill(-12 + i * 5, -3.5f, 3.5f, 2, GLASS);
            c.fill(-12 + i * 5, 1.5f, 3.5f, 2, GLASS);
        }
        c.fill(11, -4, 3, 8, GLASS);                // nose window
        c.fill(-13, -6.5f, 4, 1.5f, TYRE);          // wheels
        c.fill(-13, 5, 4, 1.5f, TYRE);
        c.fill(8, -6.5f, 4, 1.5f, TYRE);
        c.fill(8, 5, 4, 1.5f, TYRE);
        c.fill(14.5f, -3.5f, 1, 1.5f, 0xFFFFF1A8);
        c.fill(14.5f, 2, 1, 1.5f, 0xFFFFF1A8);
        c.pop();
    }

    /** A two-lamp beacon that alternates by tick. */
    public static void beacon(SceneCanvas c, float x, float y, float tick) {
        // Both lamps swap together: when the red lamp is bright the blue one is dim, and the other
        // way round.
        boolean first = Anim.blink(tick, 4);
        // Two-lobe beacon: red and blue, swapping.
        c.disc(x - 2, y, 2f, first ? 0xFFFF3030 : 0xFF661010);
        c.disc(x + 2, y, 2f, first ? 0xFF102066 : 0xFF3060FF);
    }

    // ---------------------------------------------------------------- actors

    /** A pixel person seen from above: shadow, body, head with a hair brim. */
    public static void person(SceneCanvas c, float x, float y, int clothes, int hair) {
        c.disc(x, y + 0.5f, 3.2f, shade(clothes, 0.75f));
        c.disc(x, y, 2.8f, clothes);
        c.disc(x, y - 0.5f, 2.1f, 0xFFF2CBA5);
        c.fill(x - 2.1f, y - 2.6f, 4.2f, 2.2f, hair);
    }

    /** The maid: uniform with an apron and a cap brim. */
    public static void maid(SceneCanvas c, float x, float y) {
        person(c, x, y, 0xFF30344A, 0xFF8A5A2B);
        c.fill(x - 1.5f, y + 0.5f, 3f, 2f, 0xFFF4F4F4);     // apron
        c.fill(x - 3f, y - 3.2f, 6f, 1f, 0xFFF4F4F4);       // cap brim
    }

    /** A villager. */
    public static void villager(SceneCanvas c, float x, float y) {
        person(c, x, y, 0xFF7A5C3C, 0xFF4A3322);
        c.fill(x - 0.5f, y - 0.2f, 1f, 1.6f, 0xFFC99A74);   // nose
    }

    // ------------------------------------------------------------ UI & board

    /** A caption tag: text on a black-bordered plate, centred at cx. */
    public static void tag(SceneCanvas c, String text, float cx, float y, int background) {
        // Two pixels of padding on each side of the text; the black border adds one more pixel
        // around the plate.
        int w = c.textWidth(text) + 4;
        c.fill(cx - w / 2f - 1, y - 1, w + 2, 11, BLACK);
        c.fill(cx - w / 2f, y, w, 9, background);
        c.text(text, cx - w / 2f + 2, y + 1, WHITE);
    }

    /** The classic octagonal stop sign. */
    public static void stopSign(SceneCanvas c, float x, float y) {
        float r = 4.2f;
        // 0.41 is about tan(22.5 degrees), so k puts the corners of a regular octagon with
        // inradius r.
        float k = r * 0.41f;
        float[] xs = {x - k, x + k, x + r, x + r, x + k, x - k, x - r, x - r};
        float[] ys = {y - r, y - r, y - k, y + k, y + r, y + r, y + k, y - k};
        c.polygon(xs, ys, WHITE);
        // The red octagon is inset 0.8 units, leaving a thin white rim from the first polygon.
        float s = r - 0.8f;
        float j = s * 0.41f;
        float[] xs2 = {x - j, x + j, x + s, x + s, x + j, x - j, x - s, x - s};
        float[] ys2 = {y - s, y - s, y - j, y + j, y + s, y + s, y + j, y - j};
        c.polygon(xs2, ys2, 0xFFC81E1E);
        c.fill(x - 2, y - 0.6f, 4, 1.2f, WHITE);
    }

    /** The yield triangle. */
    public static void yieldSign(SceneCanvas c, float x, float y) {
        c.polygon(new float[] { x - 4.6f, x + 4.6f, x },
                new float[] { y - 3.6f, y - 3.6f, y + 4.4f }, 0xFFC81E1E);
        c.polygon(new float[] { x - 2.9f, x + 2.9f, x },
                new float[] { y - 2.4f, y - 2.4f, y + 2.4f }, WHITE);
    }

    /** A traffic light head, vertical; the active phase is 0 red, 1 amber, 2 green. */
    public static void trafficLight(SceneCanvas c, float x, float y, int state) {
        c.fill(x - 3, y - 8, 6, 16, BLACK);
        c.fill(x - 2, y - 7, 4, 14, 0xFF303030);
        // Any state outside 0 to 2 leaves all three lamps dim.
        c.disc(x, y - 4.5f, 1.6f, state == 0 ? 0xFFFF3030 : 0xFF551515);
        c.disc(x, y, 1.6f, state == 1 ? 0xFFFFC030 : 0xFF554015);
        c.disc(x, y + 4.5f, 1.6f, state == 2 ? 0xFF40FF60 : 0xFF155520);
    }

    /** A redstone lever seen from above. */
    public static void lever(SceneCanvas c, float x, float y, boolean on) {
        c.fill(x - 3, y - 2, 6, 4, 0xFF7F7F7F);
        c.fill(x - 2, y - 1, 4, 2, 0xFF5C5C5C);
        c.line(x, y, on ? x + 3 : x - 3, y - 3, 1.4f, on ? 0xFFFFD35A : 0xFFA07A2A);
    }

    /** A length of redstone dust; lit when powered. */
    public static void redstone(SceneCanvas c, float x1, float y1, float x2, float y2,
                                boolean powered) {
        c.line(x1, y1, x2, y2, 1.6f, powered ? 0xFFFF2020 : 0xFF6B1010);
    }

    /** A gas pump with a fuel level bar. */
    public static void pump(SceneCanvas c, float x, float y, float level) {
        c.fill(x - 3, y - 5, 6, 10, 0xFF4A4F57);
        c.fill(x - 2, y - 4, 4, 4, 0xFFD9D9D9);             // screen
        // The green bar's width is the level clamped to 0..1, so it fills the 4-unit screen at
        // most.
        c.fill(x - 2, y - 3, 4 * Anim.clamp01(level), 2, 0xFF3FB04F);
        c.fill(x - 2, y + 1, 4, 3, 0xFFB03A3A);             // hose plate
    }

    /** A bus stop sign: a pole with a blue plate. */
    public static void busStopSign(SceneCanvas c, float x, float y) {
        c.fill(x - 0.5f, y - 1, 1, 8, 0xFF707070);
        c.fill(x - 3, y - 5, 6, 5, NODE_BUS);
        c.fill(x - 2, y - 4, 4, 3, WHITE);
    }

    /** A grey panel with a light top-left edge and a dark shade. */
    public static void panel(SceneCanvas c, float x, float y, float w, float h) {
        c.fill(x, y, w, h, PANEL_DARK);
        // The light fill is one unit smaller, so the dark layer shows only along the right and
        // bottom edges; the panel fill then leaves a one-unit light edge at top and left.
        c.fill(x, y, w - 1, h - 1, PANEL_LIGHT);
        c.fill(x + 1, y + 1, w - 2, h - 2, PANEL);
    }

    /** A pixel button, optionally lit. */
    public static void button(SceneCanvas c, float x, float y, float w, float h,
                              String label, boolean lit) {
        c.fill(x, y, w, h, BLACK);
        c.fill(x + 1, y + 1, w - 2, h - 2, lit ? BUTTON_LIT : BUTTON);
        c.fill(x + 1, y + 1, w - 2, 1, lit ? 0xFF9BA9E0 : 0xFFC0C0C0);   // highlight
        c.fill(x + 1, y + h - 2, w - 2, 1, lit ? 0xFF4B5890 : PANEL_DARK); // shadow
        // The text is centred vertically on the assumption that a text line is 8 units high.
        c.textCentred(label, x + w / 2f, y + (h - 8) / 2f, WHITE);
    }

    /** A text box, with a thin insertion bar when the cursor is shown. */
    public static void editBox(SceneCanvas c, float x, float y, float w, float h,
                               String text, boolean cursor) {
        c.fill(x, y, w, h, 0xFFA0A0A0);
        c.fill(x + 1, y + 1, w - 2, h - 2, BLACK);
        c.text(text, x + 3, y + (h - 8) / 2f, WHITE);
        // The bar sits just after the text's width, so it marks the end of the text rather than a
        // movable position.
        if (cursor) c.fill(x + 3 + c.textWidth(text), y + 2, 1, h - 4, WHITE);
    }

    /** A mouse pointer arrow, with a fading click ring. */
    public static void pointer(SceneCanvas c, float x, float y, float clickAge) {
        // The ring only shows for click ages 0 to just under 10; it grows and fades out linearly
        // over that span. A negative age draws no ring.
        if (clickAge >= 0 && clickAge < 10) {
            c.ring(x, y, 2 + clickAge * 0.9f, 1f, Anim.fade(WHITE, 1f - clickAge / 10f));
        }
        c.polygon(new float[] { x, x + 5.5f, x + 3.2f, x + 2.4f },
                new float[] { y, y + 4.0f, y + 4.8f, y + 7.0f }, BLACK);
        c.polygon(new float[] { x + 0.8f, x + 4.0f, x + 2.6f },
                new float[] { y + 1.6f, y + 3.6f, y + 4.2f }, WHITE);
    }

    /** A mouse seen from above, with two buttons that can light up. */
    public static void mouse(SceneCanvas c, float x, float y, boolean leftLit, boolean rightLit) {
        c.fill(x - 5, y - 7, 10, 14, BLACK);
        c.fill(x - 4, y - 6, 8, 12, 0xFFD9D9D9);
        c.fill(x - 4, y - 6, 4, 6, leftLit ? 0xFFFFD35A : 0xFFB5B5B5);
        c.fill(x, y - 6, 4, 6, rightLit ? 0xFFFFD35A : 0xFFB5B5B5);
        c.fill(x - 0.5f, y - 6, 1, 6, BLACK);
    }

    /** A key cap with a legend on it. */
    public static void key(SceneCanvas c, float x, float y, String label, boolean down) {
        // Keys are at least 14 units wide so short legends still get a full-size cap.
        int w = Math.max(14, c.textWidth(label) + 6);
        c.fill(x, y, w, 12, BLACK);
        // A pressed key fills one unit lower and turns yellow, covering the bottom edge row that a
        // raised key leaves for its edge colour.
        c.fill(x + 1, y + 1, w - 2, down ? 10 : 9, down ? 0xFFFFD35A : 0xFFDADADA);
        c.fill(x + 1, y + 10, w - 2, 1, down ? 0xFFB08A20 : 0xFF9A9A9A);
        c.text(label, x + 3, y + 2, INK);
    }

    /** Formats a translated string with the given arguments. */
    public static String fmt(SceneCanvas c, String key, Object... args) {
        // Locale.ROOT keeps number formatting independent of the user's locale; only the pattern
        // comes from the translation.
        return String.format(Locale.ROOT, c.tr(key), args);
    }

    /**
     * Scales the red, green and blue channels by factor and keeps alpha; each channel is clamped
     * at 255, so factors above 1 brighten without wrapping. Example: 0xFF3E7FD8 at 0.7 gives
     * 0xFF2B5997.
     */
    public static int shade(int argb, float factor) {
        int r = Math.min(255, Math.round(((argb >> 16) & 0xFF) * factor));
        int g = Math.min(255, Math.round(((argb >> 8) & 0xFF) * factor));
        int b = Math.min(255, Math.round((argb & 0xFF) * factor));
        return (argb & 0xFF000000) | (r << 16) | (g << 8) | b;
    }
}
