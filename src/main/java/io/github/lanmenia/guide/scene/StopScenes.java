package io.github.lanmenia.guide.scene;

import io.github.lanmenia.guide.GuideScene;
import io.github.lanmenia.guide.SceneCanvas;

/** Pages about stops and signals — signs, lights, sensors and fuel. */
public final class StopScenes {

    private static final float HALF = (float) (Math.PI / 2);

    private StopScenes() {
    }

    /** Landscape with two crossing roads and their centre dashes. */
    private static void crossroads(SceneCanvas c) {
        Props.landscape(c);
        c.line(-4, 52, 180, 52, 18, Props.KERB);
        c.line(88, -4, 88, 108, 18, Props.KERB);
        c.line(-4, 52, 180, 52, 16, Props.ROAD);
        c.line(88, -4, 88, 108, 16, Props.ROAD);
        Props.dashes(c, -4, 52, 74, 52, 1, Props.DASH);
        Props.dashes(c, 102, 52, 180, 52, 1, Props.DASH);
        Props.dashes(c, 88, -4, 88, 38, 1, Props.DASH);
        Props.dashes(c, 88, 66, 88, 108, 1, Props.DASH);
    }

    /** A stop sign makes the car wait for crossing traffic; a yield sign lets it roll through. */
    public static GuideScene junction() {
        return new LambdaScene(260, new int[]{0, 56, 150}, (c, t) -> {
            crossroads(c);
            // stop line
            c.fill(74, 52, 1.5f, 8, 0xFFFFFFFF);
            boolean stopSignShown = t < 150;
            if (stopSignShown) {
                Props.stopSign(c, 69, 68);
                // wait progress bar under the sign
                c.fill(64, 74, 10, 2, 0xFF404040);
                c.fill(64, 74, 10 * Anim.ramp(t, 28, 90), 2, 0xFFFFDD33);
            } else {
                Props.yieldSign(c, 69, 68);
            }
            // While the stop sign shows, the car holds at x 68 from tick 28 to 90, the span the
            // wait bar fills over.
            float ax = stopSignShown ? Anim.track(t, 0, -14, 28, 68, 90, 68, 130, 200)
                    : Anim.linear(t, 150, -14, 180, 50, 205, 82, 240, 200);
            Props.car(c, ax, 56, 0, Props.CAR_BLUE);
            if (stopSignShown) {
                // The crossing car reaches the junction during the wait, which is why the stopped
                // car has a reason to hold.
                float by = Anim.linear(t, 52, -14, 108, 120);
                Props.car(c, 84, by, HALF, Props.CAR_RED);
            }
        });
    }

    /** A lever powers the signal: red while powered, green again once the power drops. */
    public static GuideScene light() {
        // wire from the lever down to the signal
        float[] wire = {150, 24, 150, 40, 104, 40, 104, 48};
        // Total length of the wire polyline: 16 + 46 + 8 = 70, so lit 1 powers it end to end.
        float len = 70;
        return new LambdaScene(250, new int[]{0, 62, 150}, (c, t) -> {
            Props.landscape(c);
            Props.road(c, -10, 64, 190, 64, 16);
            c.fill(100, 64, 1.5f, 8, 0xFFFFFFFF);
            float lit = t < 150 ? Anim.ramp(t, 70, 92) : 1 - Anim.ramp(t, 150, 172);
            boolean held = t >= 70 && t < 150;
            float drawn = lit * len;
            wireLine(c, wire, drawn);
            Props.lever(c, 150, 20, held);
            // unpowered shows green, powered shows red
            Props.trafficLight(c, 104, 50, lit >= 0.999f ? 0 : 2);

            // the first car passes before power; the second waits at the red
            Props.waypoint(c, 100, 68, Props.NODE_LIGHT);
            float fx = Anim.linear(t, 0, -16, 95, 200);
            Props.car(c, fx, 68, 0, Props.CAR_BLUE);
            float d = Anim.track(t, 60, -16, 118, 92, 176, 92, 232, 200);
            if (t >= 60) {
                Props.car(c, d, 68, 0, Props.CAR_RED);
            }
        });
    }

    /** A redstone path in two colours: the whole route dark, then power sweeps along it. */
    private static void wireLine(SceneCanvas c, float[] pts, float lit) {
        float run = 0;
        for (int i = 0; i + 3 < pts.length; i += 2) {
            float x1 = pts[i], y1 = pts[i + 1], x2 = pts[i + 2], y2 = pts[i + 3];
            float seg = (float) Math.hypot(x2 - x1, y2 - y1);
            Props.redstone(c, x1, y1, x2, y2, false);
            // Clamps the lit part of each segment to 0..seg, so power fills segments in order:
            // with seg lengths 16, 46, 8 and lit 30, the first is full and the second is 14/46
            // lit.
            float part = Math.max(0, Math.min(seg, lit - run));
            if (part > 0) {
                // Only reached when part > 0, which needs seg > 0, so a zero-length segment never
                // divides by zero.
                float f = part / seg;
                Props.redstone(c, x1, y1, Anim.lerp(x1, x2, f), Anim.lerp(y1, y2, f), true);
            }
            run += seg;
        }
    }

    /** Two fixed-time phases; the lights change on their own. */
    public static GuideScene timed() {
        return new LambdaScene(240, new int[]{0, 60}, (c, t) -> {
            crossroads(c);
            // 120-tick cycle: A is red 0–50, amber 50–60, green 60–120; B is green for the first
            // 60 ticks, then red 60–110 and amber 110–120, so the two are never green at the same
            // time.
            float k = t % 120;
            int leftColor = k < 50 ? 2 : k < 60 ? 1 : 0;
            int rightColor = k < 60 ? 0 : k < 110 ? 2 : 1;
            Props.trafficLight(c, 64, 70, leftColor);
            Props.tag(c, "A", 64, 82, 0xFF3866B8);
            Props.trafficLight(c, 76, 28, rightColor);
            Props.tag(c, "B", 60, 24, 0xFFB86A38);
            Props.car(c, Anim.linear(t, 0, -16, 70, 194), 56, 0, Props.CAR_BLUE);
            Props.car(c, 84, Anim.track(t, 10, -16, 36, 32, 62, 32, 115, 200), HALF, Props.CAR_GREEN);
            Props.car(c, Anim.track(t, 75, -16, 100, 68, 123, 68, 185, 200), 56, 0, Props.CAR_RED);
            Props.car(c, 84, Anim.track(t, 150, -16, 170, 32, 182, 32, 232, 200), HALF, Props.CAR_WHITE);
        });
    }

    /** A stop sensor powers its wire while a bus waits at the stop. */
    public static GuideScene sensor() {
        float[] wire = {96, 44, 96, 36, 142, 36, 142, 34};
        // Total length of the sensor wire: 8 + 46 + 2 = 56.
        float len = 56;
        return new LambdaScene(300, new int[]{0, 90, 205}, (c, t) -> {
            Props.landscape(c);
            Props.road(c, -30, 66, 210, 66, 16);
            c.fill(118, 6, 50, 28, 0xFF8A7A66);
            c.fill(118, 6, 50, 3, 0xFF6A5A46);
            // the door slides open while powered
            float open = Anim.ease(t, 150, 165) * (t < 215 ? 1 : 1 - Anim.ease(t, 215, 230));
            c.fill(134, 22, 16, 12, 0xFF2A2018);
            c.fill(134, 22, 16 * (1 - 0.8f * open), 12, 0xFF9A6A3A);
            Props.busStopSign(c, 76, 52);
            Props.waypoint(c, 88, 70, Props.NODE_BUS);
            c.ring(96, 44, 22, 1, Anim.fade(0xFFFFFFFF, 0.35f));

            boolean docked = t >= 135 && t < 205;
            float lit = t < 205 ? Anim.ramp(t, 135, 152) : 1 - Anim.ramp(t, 205, 222);
            float drawn = lit * len;
            wireLine(c, wire, drawn);
            c.fill(91, 40, 10, 10, 0xFF3A3A3A);
            // Stays red while docked or while any power remains, so the block does not flash grey
            // as the wire drains.
            c.fill(92, 41, 8, 8, docked || lit > 0 ? 0xFFE04040 : 0xFF7A7A7A);
            c.fill(94, 43, 4, 4, lit > 0.5f ? 0xFFFFE070 : 0xFF2A2A2A);
            String dock = c.tr("block.lanmenia.stop_sensor");
            c.text(dock, 88 - c.textWidth(dock), 41, 0xFFFFFFFF);

            // bus pulls in, waits at the stop, leaves
            Props.car(c, Anim.linear(t, 0, -16, 70, 194), 70, 0, Props.CAR_BLUE);
            float bs = Anim.track(t, 84, -30, 134, 88, 205, 88, 262, 240);
            if (t >= 84) {
                Props.bus(c, bs, 70, 0);
            }
        });
    }

    /** Fuel: the car stops at the pump and its tank fills. */
    public static GuideScene fuel() {
        return new LambdaScene(270, new int[]{0, 56, 130}, (c, t) -> {
            Props.landscape(c);
            Props.road(c, -30, 66, 210, 66, 16);
            Props.pump(c, 96, 44, 1);
            c.ring(96, 66, 36, 1, Anim.fade(Props.NODE_FUEL, 0.45f));
            Props.waypoint(c, 96, 66, Props.NODE_FUEL);

            float x = Anim.track(t, 0, -16, 46, 96, 124, 96, 176, 210);
            // Starts at 18% and reaches full at tick 118, while the car is stopped at the pump
            // (ticks 46–124).
            float fuel = 0.18f + 0.82f * Anim.ramp(t, 58, 118);
            Props.car(c, x, 70, 0, Props.CAR_BLUE);
            gauge(c, x, 56, fuel);
            if (t >= 58 && t < 120) { // fuel drops run down from the pump
                for (int dot = 0; dot < 3; dot++) {
                    // Each drop runs 15 units down from the pump and wraps; the offset of 5 spaces
                    // the three drops evenly.
                    float phase = (t * 0.7f + dot * 5) % 15;
                    c.disc(96, 50 + phase, 1.4f, 0xFFE9B93A);
                }
            }

            // a second car passes with a full tank
            if (t >= 185) {
                float x2 = Anim.linear(t, 185, -16, 262, 200);
                Props.car(c, x2, 70, 0, Props.CAR_RED);
                gauge(c, x2, 56, 1);
            }
        });
    }

    private static void gauge(SceneCanvas c, float x, float y, float v) {
        c.fill(x - 9, y - 1, 18, 5, 0xFF000000);
        c.fill(x - 8, y, 16, 3, 0xFF303030);
        // Bar width and colour both follow v, from red when empty to green when full.
        c.fill(x - 8, y, 16 * v, 3, Anim.mix(0xFFE04040, 0xFF40D060, v));
    }
}
