package io.github.lanmenia.guide.scene;

import io.github.lanmenia.guide.GuideScene;
import io.github.lanmenia.guide.SceneCanvas;

/**
 * Guide scenes about traffic: keeping distance, driving in bad weather and
 * making way for an emergency vehicle.
 */
public final class TrafficScenes {
    private static final int FIRE_RED = 0xFFC8321E;

    private TrafficScenes() {}

    // Two brake lights at the rear of a vehicle, drawn only while braking.
    private static void brakeLights(SceneCanvas c, float x, float cy, boolean braking) {
        if (!braking) return;
        c.fill(x - 9, cy - 3.5f, 1.6f, 2.2f, 0xFFFF2020);
        c.fill(x - 9, cy + 1.3f, 1.6f, 2.2f, 0xFFFF2020);
    }

    /**
     * Smooth minimum of a and b: close to the smaller value when they are far apart and below both
     * when they are near, with k setting how wide the blend is. Subtracting m before exp keeps
     * both exponents at or below zero, so neither overflows. With a equal to b the result is a
     * minus k times ln 2.
     */
    private static float softMin(float a, float b, float k) {
        float m = Math.min(a, b);
        return m - k * (float) Math.log(Math.exp(-(a - m) / k) + Math.exp(-(b - m) / k));
    }

    // The lead bus's position over time.
    private static float busX(float t) {
        return Anim.track(t, 0, 56f, 92f, 150f, 190f, 150f, 262f, 300f);
    }

    // Central difference of busX.
    private static float speed(float t) {
        // Speed in units per tick, averaged over the two ticks around t.
        return (busX(t + 1f) - busX(t - 1f)) / 2f;
    }

    // The follower drives freely, but stays behind where the bus was 8 ticks
    // earlier, minus a gap that grows with the bus's speed then. softMin blends
    // the two limits so the motion stays smooth.
    private static float followerX(float t) {
        float behindTime = t - 8f;
        // A stopped or reversing bus gives a gap of 32, not less. At a speed of 1 per tick the gap
        // grows to 42.
        float gap = 32f + 10f * Math.max(0f, speed(behindTime));
        // The first term is the free run, starting at -34 and moving 1.9 per tick. The second is
        // the distance limit; at a 6-unit blend width the car eases onto the limit instead of
        // snapping to it.
        return softMin(-34f + 1.9f * t, busX(behindTime) - gap, 6f);
    }

    public static GuideScene follow() {
        return new LambdaScene(290, new int[] {0, 100, 190}, (c, t) -> {
            Props.landscape(c);
            Props.tree(c, 30, 20);
            Props.tree(c, 120, 90);
            Props.road(c, -30, 60, 210, 60, 18);
            c.fill(160, 60, 1.5f, 9, 0xFFFFFFFF);
            Props.stopSign(c, 166, 76);
            // the follower paces the bus from 8 ticks back, keeping a gap to it
            float lx = busX(t), fx = followerX(t);
            Props.bus(c, lx, 64, 0);
            // The lead bus is braking when its speed is lower than four ticks earlier. The 0.01
            // margin stops the lights flickering on rounding noise at constant speed.
            brakeLights(c, lx - 6, 64, speed(t) < speed(t - 4f) - 0.01f);
            Props.car(c, fx, 64, 0, Props.CAR_RED);
            // brake lights while the follower is slower than four ticks earlier
            float fSpeed = (followerX(t + 1f) - followerX(t - 1f)) / 2f;
            // Speed four ticks back, computed the same way as fSpeed so the two values are
            // comparable.
            float fPrev = (followerX(t - 3f) - followerX(t - 5f)) / 2f;
            brakeLights(c, fx, 64, fSpeed < fPrev - 0.01f);
            // gap shown as a line with a tick mark at each end
            float gs = fx + 8f, ge = lx - 15f;
            // The gap line is drawn only when it is longer than 3 and the bus has entered past x
            // 0.
            if (ge - gs > 3f && lx > 0f) {
                c.fill(gs, 77, ge - gs, 1, 0xFFFFFFFF);
                c.fill(gs, 75, 1, 5, 0xFFFFFFFF);
                c.fill(ge - 1, 75, 1, 5, 0xFFFFFFFF);
            }
        });
    }

    public static GuideScene weather() {
        return new LambdaScene(300, new int[] {0, 160}, (c, t) -> {
            Props.landscape(c);
            // darken the rainy lower half
            c.fill(0, 50, c.width(), 54, Anim.fade(0xFF304060, 0.25f));
            // two roads, each with a stop line
            Props.road(c, -10, 28, 190, 28, 16);
            Props.road(c, -10, 78, 190, 78, 16);
            c.fill(140, 28, 1.5f, 8, 0xFFFFFFFF);
            c.fill(140, 78, 1.5f, 8, 0xFFFFFFFF);
            // sun over the dry road, cloud over the wet one
            c.disc(14, 10, 4, 0xFFFFD84A);
            for (int i = 0; i < 8; i++) {
                double a = i * Math.PI / 4;
                c.fill((float) (14 + Math.cos(a) * 7) - 0.5f, (float) (10 + Math.sin(a) * 7) - 0.5f, 1.4f, 1.4f, 0xFFFFD84A);
            }
            c.disc(14, 56, 4, 0xFFD8DDE6);
            c.disc(20, 55, 5, 0xFFD8DDE6);
            c.disc(26, 57, 4, 0xFFD8DDE6);
            boolean tunnelPhase = t >= 160; // second part: the tunnel
            float topSpeed = 2.4f;
            if (!tunnelPhase) {
                // same speed and stop line; the wet car has to start braking
                // much earlier and has less grip
                float topX = braking(t, topSpeed, 96, 132, 118);
                Props.car(c, topX, 32, 0, Props.CAR_BLUE);
                brakeLights(c, topX, 32, brakingNow(t, topSpeed, 96, 132));
                grip(c, topX, 22, 1f);
                float botX = braking(t, topSpeed, 40, 132, 118);
                Props.car(c, botX, 82, 0, Props.CAR_BLUE);
                brakeLights(c, botX, 82, brakingNow(t, topSpeed, 40, 132));
                grip(c, botX, 72, 0.55f);
                // Amber marks where each car starts braking, shown once it has reached that point.
                // At speed 2.4 from -16 that is about tick 46 for 96 and tick 23 for 40.
                if (t > 46) c.fill(96, 24, 1, 8, 0xFFFFAA22);
                if (t > 23) c.fill(40, 74, 1, 8, 0xFFFFAA22);
                rain(c, t, 0, 0);
            } else {
                // bottom track into the tunnel: grip recovers inside
                float lt = t - 160;
                tunnel(c);
                float x = -16 + lt * 1.25f;
                // Goes from 0 to 1 over the 8 units around each tunnel mouth, so grip fades in and
                // out instead of jumping.
                float dry = inTunnel(x);
                Props.car(c, x, 82, 0, Props.CAR_BLUE);
                grip(c, x, 72, Anim.lerp(0.55f, 1f, dry));
                rain(c, t, 55, 111);
            }
        });
    }

    private static void tunnel(SceneCanvas c) {
        c.fill(55, 66, 56, 24, 0x7710141C);
        c.fill(53, 66, 3, 24, 0xFF4A4A52);
        c.fill(110, 66, 3, 24, 0xFF4A4A52);
    }

    private static float inTunnel(float x) {
        // Zero outside 52..114, one inside 60..106, and linear in the ramps between.
        return Anim.clamp01(Math.min((x - 52) / 8f, (114 - x) / 8f));
    }

    // Drive at constant speed until s, then decelerate uniformly to a stop at l;
    // move off again 20 ticks after releaseAt.
    private static float braking(float t, float v, float s, float l, float releaseAt) {
        float x0 = -16;
        float tArrive = (s - x0) / v;
        float slideDist = l - s;
        // Uniform deceleration to a stop covers half the distance that the starting speed would.
        // The time is therefore twice distance over speed. For 36 units at 2.4 that is 30 ticks.
        float tSlide = 2 * slideDist / v;
        float deccel = v / tSlide;
        if (t < tArrive) return x0 + v * t;
        float e = t - tArrive;
        float x = e < tSlide ? s + v * e - 0.5f * deccel * e * e : l;
        // car pulls away again after a pause
        if (t > releaseAt + 20) {
            float e2 = (t - releaseAt - 20);
            return l + 0.04f * e2 * e2;
        }
        return x;
    }

    private static boolean brakingNow(float t, float v, float s, float l) {
        // The start position -16 must match x0 in braking, or the lights go out of step with the
        // motion.
        float tArrive = (s - (-16)) / v;
        float tSlide = 2 * (l - s) / v;
        return t > tArrive && t < tArrive + tSlide;
    }

    private static void grip(SceneCanvas c, float cx, float y, float level) {
        // grip meter: frame, empty bar, filled part shaded from amber to green
        c.fill(cx - 9, y - 1, 18, 5, 0xFF000000);
        c.fill(cx - 8, y, 16, 3, 0xFF303030);
        // Level 0.5 is pure amber and 1 is pure green. Below 0.5 the mix factor goes negative.
        c.fill(cx - 8, y, 16 * level, 3, Anim.mix(0xFFE0B040, 0xFF40D060, (level - 0.5f) * 2));
    }

    private static void rain(SceneCanvas c, float t, float tunnelX0, float tunnelX1) {
        for (int k = 0; k < 44; k++) {
            // Each of the 44 drops gets its own offset from the multiplier 37, then wraps across
            // 190 units starting at -7.
            float x = (k * 37 + t * 1.4f) % 190 - 7;
            float y = 52 + (k * 53 + t * 3.4f) % 52;
            // Drops inside the tunnel box are skipped. Passing 0 and 0 as the bounds turns this
            // off, because tunnelX1 must be above 0.
            if (x > tunnelX0 && x < tunnelX1 && y > 64 && y < 92 && tunnelX1 > 0) continue;
            c.line(x, y, x - 1.5f, y + 4, 1, 0xAA9DB9FF);
        }
    }

    public static GuideScene emergency() {
        return new LambdaScene(260, new int[] {0, 56, 150}, (c, t) -> {
            Props.landscape(c);
            Props.tree(c, 30, 20);
            Props.tree(c, 130, 24);
            Props.tree(c, 70, 94);
            // road with edges and centre dashes
            c.fill(0, 46, c.width(), 28, Props.KERB);
            c.fill(0, 47, c.width(), 26, Props.ROAD);
            Props.dashes(c, 0, 60, GuideScene.WIDTH, 60, 1, Props.DASH);
            // the player - first driving, then pulled over to the side
            float px = Anim.linear(t, 0, 62f, 60f, 110f, 100f, 120f, 150f, 126f, 165f, 130f, 245f, 210f);
            float py = 67 + 4 * (Anim.ease(t, 80, 98) - Anim.ease(t, 140, 162));
            Props.car(c, px, py, 0, Props.CAR_BLUE);
            // the fire engine drives in from the left from t = 36
            float ax = Anim.linear(t, 36f, -34f, 200f, 260f);
            if (t >= 36) {
                fireEngine(c, ax, 60.5f);
                Props.beacon(c, ax + 4, 60.5f, t);
                // a ring that expands and fades out every 18 ticks
                float beat = t % 18f;
                c.ring(ax + 4, 60.5f, 6 + beat, 1f, Anim.fade(0xFFE9B93A, 1f - beat / 18f));
            }
            // the priority button: off, then clicked on by the pointer
            if (t < 56) {
                boolean on = t >= 24;
                // The button label switches to on at tick 24, while the pointer click runs from 22
                // to 34.
                String lbl = Props.fmt(c, "lanmenia.screen.editor_priority",
                    c.tr(on ? "lanmenia.screen.on" : "lanmenia.screen.off"));
                Props.button(c, 6, 4, c.textWidth(lbl) + 14, 12, lbl, on);
                Props.pointer(c, Anim.track(t, 0, 140f, 20f, 90f), Anim.track(t, 0, 50f, 20f, 12f),
                    t >= 22 && t < 34 ? t - 22 : -1);
            }
        });
    }

    private static void fireEngine(SceneCanvas c, float cx, float wy) {
        c.push();
        c.translate(cx, wy);
        // body, white stripe, ladders on the roof
        c.fill(-15, -5, 30, 10, Props.shade(FIRE_RED, 0.7f));
        c.fill(-15, -4.5f, 30, 9, FIRE_RED);
        c.fill(-14, -0.7f, 22, 1.4f, 0xFFFFFFFF);
        c.line(-13, -2.5f, 6, -2.5f, 1, 0xFFC9CED6); // ladders on the roof
        c.line(-13, 2.5f, 6, 2.5f, 1, 0xFFC9CED6);
        c.fill(9, -4, 5, 8, Props.GLASS); // cab window
        c.fill(-13, -6.5f, 4, 1.5f, Props.TYRE); // four wheels
        c.fill(-13, 5, 4, 1.5f, Props.TYRE);
        c.fill(8, -6.5f, 4, 1.5f, Props.TYRE);
        c.fill(8, 5, 4, 1.5f, Props.TYRE);
        c.pop();
    }
}
