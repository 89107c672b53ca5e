/*
 * Draws three animated road guide scenes: a route editor, lane choice with a reverse toggle, and a
 * car finding its way through a road grid. Each public factory returns a LambdaScene whose lambda
 * redraws the whole frame from the canvas and the tick t alone, so no state carries between
 * frames. The tick values in each scene's int array match thresholds the lambda tests, such as 72
 * and 150 in editor(). The editor draws bend through smooth, which runs smoothPass twice; lane()
 * turns Path objects into side-shifted polylines with offsetPath and draws them with polyline;
 * network() calls choices near each corner.
 */
package io.github.lanmenia.guide.scene;

import io.github.lanmenia.guide.GuideScene;
import io.github.lanmenia.guide.SceneCanvas;

import java.util.Arrays;

/** Pages about the road itself — routes and lanes. */
public final class RoadScenes {

    private RoadScenes() {
    }

    /** Five waypoints turn into an editable path, get smoothed, then fail the check with reasons. */
    public static GuideScene editor() {
        int n = 5;
        // Flat x,y pairs for the five waypoints: waypoint i sits at bend[2i], bend[2i+1], and
        // kinds and kindKeys are indexed in the same order.
        float[] bend = {120, 88, 126, 60, 146, 54, 150, 26, 168, 16};
        int[] kinds = {Props.NODE_DEPOT, Props.NODE_PASS, Props.NODE_BUS, Props.NODE_STOP, Props.NODE_PASS};
        return new LambdaScene(270, new int[]{0, 72, 150}, (c, t) -> {
            Props.landscape(c);
            c.fill(0, 0, c.width(), c.height(), 0xC0000000);

            // The editor panel on the left.
            Props.panel(c, 4, 2, 104, 98);
            c.text(Props.fmt(c, "lanmenia.screen.editor_title",
                            c.tr("lanmenia.guide.sample.route")), 9, 6, Props.INK);
            c.text(Props.fmt(c, "lanmenia.screen.editor_mode",
                            c.tr("lanmenia.route_mode.loop")), 9, 15, 0xFF555555);
            c.text(Props.fmt(c, "lanmenia.screen.editor_node", 2, 5), 9, 24, 0xFF555555);

            // Staged waypoint list.
            String[] kindKeys = {"depot", "pass", "bus_stop", "stop_sign", "pass"};
            int cursor = t < 72 ? Math.min(4, (int) (t / 14)) : 1;
            for (int i = 0; i < n; i++) {
                float y = 34 + i * 9;
                boolean current = i == cursor && t < 150;
                c.fill(8, y - 1, 96, 9, current ? 0xFF6D7DB5 : 0xFFB0B0B0);
                c.disc(12, y + 3.5f, 2, kinds[i]);
                c.text((i + 1) + " " + c.tr("lanmenia.node_kind." + kindKeys[i]),
                        17, y, current ? 0xFFFFFFFF : Props.INK);
            }

            // Editor buttons: smooth path, then the structured check.
            Props.button(c, 8, 82, 46, 14, c.tr("lanmenia.screen.editor_smooth"),
                    t >= 82 && t < 96);
            // The check button is pressed from 160 to 174, and from 190 its label reports 2,
            // matching the two waypoints ringed from tick 176.
            Props.button(c, 58, 82, 46, 14,
                    t >= 190
                            ? Props.fmt(c, "lanmenia.screen.editor_check_count", 2)
                            : c.tr("lanmenia.screen.editor_check"),
                    t >= 160 && t < 174);

            // The world view on the right.
            c.fill(112, 6, 60, 92, 0xFF3A3A3A);
            // smooth blends the original corners toward the cut curve, so the path visibly rounds
            // while this value rises.
            float smooth = Anim.ease(t, 92, 128);
            float[] curve = smooth(bend, smooth);
            // Steps over points rather than floats, joining each point to the next; the five
            // waypoints become 14 points, so 13 segments are drawn.
            for (int i = 0; i + 3 < curve.length; i += 2) {
                c.line(curve[i], curve[i + 1], curve[i + 2], curve[i + 3], 2, Props.ROUTE);
            }
            for (int i = 0; i < n; i++) {
                Props.waypoint(c, bend[2 * i], bend[2 * i + 1], kinds[i]);
            }
            if (smooth > 0.2f) {
                // Starting at the second point and stepping two points at a time marks points 1,
                // 3, 5, 7, 9 and 11 of the 14, and never either end.
                for (int i = 2; i + 1 < curve.length - 2; i += 4) {
                    c.disc(curve[i], curve[i + 1], 1.4f, Anim.fade(0xFFFFDD33, smooth));
                }
            }
            // Error markers on the two faulty waypoints.
            if (t >= 176) {
                float pulse = Anim.pulse(t);
                // Waypoints 2 and 3 are the bus stop and the stop sign; the "!" marks below read
                // the same pairs, bend[4..5] and bend[6..7].
                for (int i : new int[]{2, 3}) {
                    c.ring(bend[2 * i], bend[2 * i + 1], 5 + pulse * 2, 1.2f, 0xFFFF4040);
                }
                c.text("!", bend[4] + 8, bend[5] - 9, 0xFFFF6060);
                c.text("!", bend[6] + 7, bend[7] - 4, 0xFFFF6060);
            }

            // Cursor travels between the buttons and the world.
            float cx = t < 150
                    ? Anim.track(t, 0, 140, 60, 140, 80, 30)
                    : Anim.track(t, 150, 30, 160, 80);
            float cy = t < 150
                    ? Anim.track(t, 0, 60, 60, 60, 80, 90)
                    : Anim.track(t, 150, 90, 160, 90);
            // The third argument counts ticks since a click began, during 82–94 and 160–172, which
            // overlap the two button press windows; otherwise it is -1.
            Props.pointer(c, cx, cy,
                    t >= 82 && t < 94 ? t - 82 : t >= 160 && t < 172 ? t - 160 : -1);
        });
    }

    /** Corner-cutting smoothing in two passes; amount 0..1 blends toward the curve. */
    private static float[] smooth(float[] p, float amount) {
        float blend = 0.25f * amount; // 0 keeps the corner, becomes a quarter-chord at full
        float[] current = p;
        // Each pass turns n points into 2n-2, so five points become 8 and then 14.
        for (int pass = 0; pass < 2; pass++) {
            current = smoothPass(current, blend);
        }
        return current;
    }

    private static float[] smoothPass(float[] p, float t) {
        int n = p.length / 2;
        // Room for 2n points, two more than are ever written; copyOf trims the array to the k
        // floats actually filled.
        float[] out = new float[(2 + (n - 2) * 2 + 2) * 2];
        int k = 0;
        out[k++] = p[0];
        out[k++] = p[1];
        // For each segment a→b the cuts sit at fraction t and 1-t. With t=0.25, segment
        // (120,88)→(126,60) gets an end cut at (124.5,67). With t=0 both cuts land on the
        // vertices, so each interior corner appears twice and the shape is unchanged.
        for (int i = 0; i + 1 < n; i++) {
            float ax = p[2 * i], ay = p[2 * i + 1];
            float bx = p[2 * i + 2], by = p[2 * i + 3];
            if (i > 0) { // cut point near the segment start
                out[k++] = Anim.lerp(ax, bx, t);
                out[k++] = Anim.lerp(ay, by, t);
            }
            if (i + 2 < n) { // cut point near the segment end
                out[k++] = Anim.lerp(ax, bx, 1 - t);
                out[k++] = Anim.lerp(ay, by, 1 - t);
            }
        }
        // The last endpoint is copied unchanged, like the first, so the curve still starts and
        // ends on the original waypoints.
        out[k++] = p[p.length - 2];
        out[k++] = p[p.length - 1];
        return Arrays.copyOf(out, k);
    }

    /** Polyline of a road path shifted sideways by offset, sampled every 4 units. */
    private static float[] offsetPath(Path p, float offset) {
        // The cast truncates, so the last sample can fall up to 4 units short of the end: length
        // 150 gives 37 steps, 38 points and a last sample at 148.
        int steps = (int) (p.length() / 4f);
        float[] pts = new float[(steps + 1) * 2];
        for (int i = 0; i <= steps; i++) {
            float d = Math.min(p.length(), i * 4f);
            float h = p.smoothHeadingAt(d, 6);
            // (-sin h, cos h) is perpendicular to the direction (cos h, sin h), so the point moves
            // offset units off the centre line; lane() places its cars with the same formula so
            // they sit on these lines.
            pts[2 * i] = p.xAt(d) - (float) Math.sin(h) * offset;
            pts[2 * i + 1] = p.yAt(d) + (float) Math.cos(h) * offset;
        }
        return pts;
    }

    private static void polyline(SceneCanvas c, float[] pts, float w, int color, int upTo) {
        // upTo counts points, not floats; both callers pass pts.length / 2, so the whole line is
        // drawn.
        for (int i = 0; i + 3 < Math.min(pts.length, upTo * 2); i += 2) {
            c.line(pts[i], pts[i + 1], pts[i + 2], pts[i + 3], w, color);
        }
    }

    /** Lane picking and the reverse toggle — the route gets an offset right-hand path. */
    public static GuideScene lane() {
        // reverse lists the same vertices in the opposite order, so the same positive offset puts
        // its lane on the other side of the centre line.
        Path center = new Path(-12, 62, 50, 62, 86, 46, 126, 46, 190, 38);
        Path reverse = new Path(190, 38, 126, 46, 86, 46, 50, 62, -12, 62);
        // The 7-unit lane offset stays within the road's half-width of 12.
        float lane = 7f;
        float road = 24f;
        return new LambdaScene(300, new int[]{0, 76, 170}, (c, t) -> {
            Props.landscape(c);
            Props.tree(c, 40, 92);
            Props.tree(c, 150, 90);
            Props.tree(c, 100, 18);
            // road edge, surface, then centre dashes
            for (int i = 0; i + 1 < center.size(); i++) {
                // Kerb, surface and dashes are drawn in separate passes, so the 2-unit-wider kerb
                // leaves a 1-unit edge and never covers surface at the bends.
                c.line(center.x(i), center.y(i), center.x(i + 1), center.y(i + 1), road + 2, Props.KERB);
            }
            for (int i = 0; i + 1 < center.size(); i++) {
                c.line(center.x(i), center.y(i), center.x(i + 1), center.y(i + 1), road, Props.ROAD);
            }
            for (int i = 0; i + 1 < center.size(); i++) {
                Props.dashes(c, center.x(i), center.y(i), center.x(i + 1), center.y(i + 1), 1, Props.DASH);
            }

            // The right-hand lane line slides out and the car follows it.
            float lk = Anim.ease(t, 92, 116);
            // Scaling the offset by lk starts the line on the centre dashes and slides it out; the
            // car uses the same lane * lk, so it stays on the line.
            float[] shifted = offsetPath(center, lane * lk);
            polyline(c, shifted, 1.5f, Props.ROUTE, shifted.length / 2);
            float d = Anim.linear(t, 0, 0, 150, center.length() * 0.97f);
            float h = center.smoothHeadingAt(d, 8);
            Props.car(c, center.xAt(d) - (float) Math.sin(h) * (lane * lk),
                    center.yAt(d) + (float) Math.cos(h) * (lane * lk), h, Props.CAR_BLUE);

            // Button and pointer appear only between ticks 76 and 170, the second and third step
            // ticks.
            if (t >= 76 && t < 170) {
                String right = Props.fmt(c, "lanmenia.screen.editor_lane_right", 2);
                Props.button(c, 6, 4, c.textWidth(right) + 14, 12, right, t >= 90 && t < 130);
                Props.pointer(c, Anim.track(t, 76, 140, 90, 70),
                        Anim.track(t, 76, 70, 90, 12),
                        t >= 92 && t < 104 ? t - 92 : -1);
            }

            // Reverse: press it — a second car drives the reversed route in its own lane.
            if (t >= 170) {
                float[] l2 = offsetPath(reverse, lane);
                polyline(c, l2, 1.5f, 0xFFFFAA22, l2.length / 2);
                float d2 = Anim.linear(t, 190, 0, 285, reverse.length() * 0.97f);
                float h2 = reverse.smoothHeadingAt(d2, 8);
                Props.car(c, reverse.xAt(d2) - (float) Math.sin(h2) * lane,
                        reverse.yAt(d2) + (float) Math.cos(h2) * lane, h2, Props.CAR_RED);
                // the forward car drives its lane again
                float d3 = Anim.linear(t, 170, 0, 290, center.length() * 0.97f);
                float h3 = center.smoothHeadingAt(d3, 8);
                Props.car(c, center.xAt(d3) - (float) Math.sin(h3) * lane,
                        center.yAt(d3) + (float) Math.cos(h3) * lane, h3, Props.CAR_BLUE);
                String rev = c.tr("lanmenia.screen.editor_reverse");
                Props.button(c, 6, 4, c.textWidth(rev) + 14, 12, rev, t < 190);
                Props.pointer(c, Anim.track(t, 170, 120, 178, 40),
                        Anim.track(t, 170, 70, 178, 12),
                        t >= 180 && t < 192 ? t - 180 : -1);
            }
        });
    }

    /** A road grid with marked junctions, then a car finds its way through it by itself. */
    public static GuideScene network() {
        float[] rows = {30, 74};
        float[] cols = {50, 126};
        // Enters on row 30, goes round the whole block, then repeats the top row and right column
        // before leaving on row 74; vertices 1 to 7 all lie on junctions.
        Path order = new Path(-12, 30, 50, 30, 126, 30, 126, 74, 50, 74, 50, 30, 126, 30, 126, 74, 190, 74);
        return new LambdaScene(300, new int[]{0, 70}, (c, t) -> {
            Props.landscape(c);
            // road edges, surfaces, then lane lines
            for (float y : rows) {
                // Rows and columns are layered pass by pass, so no kerb band is drawn over road
                // surface where they cross.
                c.line(-10, y, 186, y, 12, Props.KERB);
            }
            for (float x : cols) {
                c.line(x, -10, x, 114, 12, Props.KERB);
            }
            for (float y : rows) {
                c.line(-10, y, 186, y, 10, Props.ROAD);
            }
            for (float x : cols) {
                c.line(x, -10, x, 114, 10, Props.ROAD);
            }
            for (float y : rows) {
                c.line(-10, y, 186, y, 1.5f, 0xFF33CCFF);
            }
            for (float x : cols) {
                c.line(x, -10, x, 114, 1.5f, 0xFFFF9A33);
            }
            // junction frames shrink and fade in around each intersection
            float glow = Anim.ease(t, 10, 40);
            for (float y : rows) {
                for (float x : cols) {
                    Props.waypoint(c, x - 3, y, Props.NODE_PASS);
                    Props.waypoint(c, x + 3, y + 3, Props.NODE_PASS);
                    // When glow is 0 each frame is 24 units wide; at 1 it shrinks to 14 and is
                    // fully faded in.
                    float s = 14 + (1 - glow) * 10;
                    int col = Anim.fade(0xFFFFFFFF, glow);
                    c.fill(x - s / 2, y - s / 2, s, 1, col);
                    c.fill(x - s / 2, y + s / 2 - 1, s, 1, col);
                    c.fill(x - s / 2, y - s / 2, 1, s, col);
                    c.fill(x + s / 2 - 1, y - s / 2, 1, s, col);
                }
            }
            // the car drives the route; choices show as it nears each corner
            if (t >= 70) {
                float d = Anim.linear(t, 70, 0, 290, order.length() * 0.98f);
                float px = order.xAt(d);
                float py = order.yAt(d);
                float h = order.smoothHeadingAt(d, 7);
                Props.car(c, px, py, h, Props.CAR_BLUE);
                // The first and last vertices are not corners. Choices show only while the car is
                // less than 26 units before a corner, and vanish once gap turns non-positive.
                for (int corner = 1; corner < order.size() - 1; corner++) {
                    float arrival = order.distanceTo(corner);
                    float gap = arrival - d;
                    if (gap > 0 && gap < 26) {
                        choices(c, order, corner, t);
                    }
                }
            }
        });
    }

    /** Turn choices at a corner: the taken branch in gold, the others faint white. */
    private static void choices(SceneCanvas c, Path p, int corner, float t) {
        // Ahead is the reverse of the unit back vector, and the two side branches are it rotated
        // either way. At (126,30), back is (-1,0) and follow is (0,1), so the offsets are (1,0),
        // (0,1) and (0,-1), and (0,1) is drawn gold.
        float x = p.x(corner);
        float y = p.y(corner);
        float followX = p.x(corner + 1) - x;
        float followY = p.y(corner + 1) - y;
        float followLen = (float) Math.hypot(followX, followY);
        followX /= followLen;
        followY /= followLen;
        float backX = p.x(corner - 1) - x;
        float backY = p.y(corner - 1) - y;
        float backLen = (float) Math.hypot(backX, backY);
        backX /= backLen;
        backY /= backLen;
        float[][] offsets = {{-backX, -backY}, {backY, -backX}, {-backY, backX}};
        for (float[] o : offsets) {
            // A tolerance of 0.1 per axis compares the unit vectors. The way back is never
            // offered, so a path that reverses at a corner shows no gold branch.
            boolean taken = Math.abs(o[0] - followX) < 0.1f && Math.abs(o[1] - followY) < 0.1f;
            int col = taken ? 0xFFFFDD33 : 0x88FFFFFF;
            // Each branch is a stub from 7 to 14 units out from the corner with a dot at its tip,
            // larger on the taken branch.
            c.line(x + o[0] * 7, y + o[1] * 7, x + o[0] * 14, y + o[1] * 14, 1.4f, col);
            c.disc(x + o[0] * 14, y + o[1] * 14, taken ? 2.2f : 1.6f, col);
        }
    }
}
