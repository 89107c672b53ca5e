/*
 * Builds two animated guide scenes, each drawn as a function of time t onto a SceneCanvas through
 * the Props and Anim helpers. job() shows a dimmed task screen, then a route picker, then the maid
 * walking to a car that drives off. bus() draws a road with three stops, runs a bus that drops one
 * villager at the farm, fades through black, and then shows the maid's taxi with its destination
 * panel. Each phase helper takes t, or a local time offset from its phase start, and keeps no
 * state of its own, so any frame can be drawn at any t in any order. The Path for each scene's
 * road is built once and shared by every call of that scene's lambda.
 */
package io.github.lanmenia.guide.scene;

import io.github.lanmenia.guide.GuideScene;
import io.github.lanmenia.guide.SceneCanvas;

/**
 * Scenes that show the <em>maid</em>: her task screen, her route picker, and
 * her walking and driving.
 */
public final class MaidScenes {

    /**
     * Holds only static factories, so it is never instantiated.
     */
    private MaidScenes() {
    }

    /**
     * The maid's task screen, then the route picker, then the maid walking to
     * a car and driving off along the road.
     */
    public static GuideScene job() {
        Path road = new Path(-10, 70, 190, 70);
        // The marks 0, 70 and 140 match the times at which the lambda switches from the task
        // screen to the picker and then to the world.
        return new LambdaScene(320, new int[]{0, 70, 140}, (c, t) -> {
            if (t < 140) {
                Props.landscape(c);
                // Alpha 0xB0 dims the landscape, so the panel reads as a screen laid over the
                // world.
                c.fill(0, 0, c.width(), c.height(), 0xB0000000);
                if (t < 70) {
                    maidScreen(c, t);
                } else {
                    pickerScreen(c, t);
                }
                // The return keeps the world from being drawn over either screen.
                return;
            }
            world(c, t, road);
        });
    }

    /**
     * The driving button lights from t 22 and the gear slot from t 56. The pointer's last argument
     * is the time since a click: t-22 from t 22 to t 33, t-56 from t 56 onward, and -1 otherwise.
     */
    private static void maidScreen(SceneCanvas c, float t) {
        Props.panel(c, 18, 8, 140, 88);
        c.text(c.tr("lanmenia.guide.sample.maid"), 24, 13, Props.INK);

        c.fill(24, 24, 40, 64, 0xFF373737);
        // The push/pop pair confines the 5x scale to the portrait, so the drawing after it is not
        // enlarged.
        c.push();
        c.translate(44, 62);
        c.scale(5);
        Props.maid(c, 0, 0);
        c.pop();

        c.text(c.tr("lanmenia.guide.maid.work"), 72, 25, 0xFF555555);
        boolean chosen = t >= 22;
        Props.button(c, 72, 36, 78, 14, c.tr("task.lanmenia.driving"), chosen);
        Props.button(c, 72, 54, 78, 14, c.tr("lanmenia.guide.maid.farm"), false);

        boolean gearLit = t >= 56;
        c.fill(72, 72, 18, 18, 0xFF000000);
        c.fill(73, 73, 16, 16, gearLit ? Props.BUTTON_LIT : Props.BUTTON);
        gear(c, 81, 81);

        float px = Anim.track(t, 0, 130, 20, 110, 22, 110, 50, 82);
        float py = Anim.track(t, 0, 80, 20, 43, 22, 43, 50, 82);
        Props.pointer(c, px, py, t >= 22 && t < 34 ? t - 22 : t >= 56 ? t - 56 : -1);
    }

    /**
     * Eight 2x2 teeth sit 5 units out at 45-degree steps. The -1 centres each tooth on its point,
     * and the grey hub is drawn last so it covers the disc's centre.
     */
    private static void gear(SceneCanvas c, float x, float y) {
        c.disc(x, y, 4.2f, 0xFFFFFFFF);
        for (int i = 0; i < 8; i++) {
            double angle = i * Math.PI / 4.0;
            c.fill((float) (x + Math.cos(angle) * 5) - 1, (float) (y + Math.sin(angle) * 5) - 1, 2, 2, 0xFFFFFFFF);
        }
        c.disc(x, y, 1.8f, 0xFF8B8B8B);
    }

    private static void pickerScreen(SceneCanvas c, float t) {
        // Picker timings restart at zero, so the first route lights at local 36, which is t 106.
        float local = t - 70;
        Props.panel(c, 18, 8, 140, 88);
        c.text(c.tr("lanmenia.screen.maid_routes"), 24, 13, Props.INK);
        c.text(c.tr("lanmenia.screen.maid_pick_route"), 24, 25, 0xFF555555);
        boolean picked = local >= 36;
        Props.button(c, 24, 36, 128, 13, c.tr("lanmenia.guide.sample.route"), picked);
        Props.button(c, 24, 51, 128, 13, c.tr("lanmenia.guide.sample.route2"), false);
        Props.button(c, 24, 66, 128, 13, c.tr("lanmenia.screen.maid_no_route"), false);

        float px = Anim.track(local, 0, 140, 34, 100, 36, 100);
        float py = Anim.track(local, 0, 84, 34, 42, 36, 42);
        Props.pointer(c, px, py, local >= 36 && local < 48 ? local - 36 : -1);
    }

    // ----- The maid driving -------------------------------------------------

    private static void world(SceneCanvas c, float t, Path road) {
        // The maid walks until local 85; from then on she is drawn at carX, so she rides with the
        // car.
        float local = t - 140;
        Props.landscape(c);
        Props.tree(c, 150, 24);
        Props.tree(c, 120, 90);
        Props.road(c, road, 14);

        float maidX = Anim.track(local, 50, 60, 85, 92);
        float maidY = Anim.track(local, 50, 44, 85, 70);
        boolean inside = local >= 85;
        // Raising the ramp to the power 1.8 gives a slow start: a ramp value of 0.5 gives about
        // 0.287, so x is about 94 + 136 * 0.287 = 133.
        float carX = inside ? Anim.lerp(94, 230, (float) Math.pow(Anim.ramp(local, 100, 180), 1.8)) : 94;

        if (inside) {
            Props.routeLine(c, road, 280, Props.ROUTE);
            Props.chevrons(c, road, 110, 280, Props.ROUTE);
        }

        // scan repeats every 36 frames. The ring's radius grows from 0 to 48 while its fade factor
        // falls from 1 to 0; at scan 18 the radius is 24 and the factor is 0.5.
        float scan = local % 36;
        c.ring(60, 44, 48, 1, 0xAAFFFFFF);
        if (local < 85) {
            c.ring(60, 44, scan * 48 / 36, 1, Anim.fade(0xFFFFDD33, 1 - scan / 36));
            c.line(60, 44, 108, 44, 1, 0x88FFFFFF);
            Props.tag(c, "16", 84, 32, 0xFF404040);
        }

        Props.car(c, carX, 70, 0, Props.CAR_BLUE);
        // The highlight ring stays on the car only from local 20 until the maid boards at 85.
        boolean found = local >= 20 && local < 85;
        if (found) {
            c.ring(94, 70, 13 + Anim.pulse(local) * 2, 1, 0xFFFFDD33);
        }

        Props.maid(c, inside ? carX : maidX, inside ? 70 : maidY);
    }

    // ----- Stopping a bus ---------------------------------------------------

    public static GuideScene bus() {
        Path road = new Path(-30, 66, 210, 66);
        return new LambdaScene(360, new int[]{0, 70, 215}, (c, t) -> {
            Props.landscape(c);
            Props.tree(c, 70, 18);
            Props.tree(c, 128, 94);
            Props.tree(c, 8, 94);
            Props.road(c, road, 14);

            // The labels appear one after another at t 8, 22 and 36 (8 + i*14).
            float[] stopsX = {36, 96, 146};
            String[] names = {"market", "farm", "harbour"};
            for (int i = 0; i < 3; i++) {
                Props.busStopSign(c, stopsX[i], 44);
                Props.waypoint(c, stopsX[i], 66, Props.NODE_BUS);
                if (t >= 8 + i * 14) {
                    Props.tag(c, c.tr("lanmenia.guide.sample." + names[i]), stopsX[i], 26, 0xFF3A62B0);
                }
            }

            if (t < 205) {
                firstHalf(c, t);
            } else if (t < 215) {
                // The black overlay's fade factor is 1 - |t-210|/5: 0 at t 205 and t 215, and full
                // at t 210, which hides the cut between the two halves.
                c.fill(0, 0, c.width(), c.height(), Anim.fade(0xFF000000, 1 - Math.abs(t - 210) / 5));
            }
            if (t >= 215) {
                taxi(c, t - 215);
            }
        });
    }

    /** The bus run: a stop at the market, then a stop at the farm. */
    private static void firstHalf(SceneCanvas c, float t) {
        // The repeated values 36 and 96 are the market and farm x positions from stopsX, where the
        // bus pauses.
        float busX = Anim.track(t,
            66, -20,
            100, 36, 128, 36,
            158, 96, 190, 96,
            204, 106
        );
        Props.bus(c, busX, 66, 0);

        // Below: one villager walks onto the bus at the market, rides to the
        // farm, and walks off again there.
        float onboard = 0;
        // onboard equals the walk progress, so the tag waits until the villager reaches the bus.
        // The villager is not drawn from t 112 to t 163, while riding and before stepping off.
        if (t < 112) {
            float walk = Anim.ease(t, 104, 112);
            Props.villager(c, Anim.lerp(42, 36, walk), Anim.lerp(46, 66, walk));
            onboard = walk;
        } else if (t < 160) {
            onboard = 1;
        } else if (t < 190) {
            float out = Anim.ease(t, 164, 190);
            Props.villager(c, Anim.lerp(96, 108, out), Anim.lerp(66, 46, out));
        } else {
            Props.villager(c, 108, 46);
        }
        if (onboard >= 1) {
            Props.tag(c, "1", busX, 74, 0xFF2E8B57);
        }
    }

    private static void taxi(SceneCanvas c, float local) {
        float carX = Anim.track(local, 50, 36, 120, 146);
        Props.car(c, carX, 66, 0, Props.CAR_BLUE);
        Props.maid(c, carX, 66);

        // The product rises over local 4–16 and falls over 46–52, and it is 0 outside those spans.
        float panel = Anim.ease(local, 4, 16) * (1 - Anim.ease(local, 46, 52));
        if (panel > 0) {
            c.push();
            // The translation is paired with the scale so the panel grows from the point (88, 90):
            // at a panel value of 0.5, (88, 90) maps to 44+44 and 45+45, which is (88, 90) again.
            c.translate(88 * (1 - panel), 90 * (1 - panel));
            c.scale(Math.max(0.01f, panel));
            Props.panel(c, 36, 74, 104, 26);
            Props.button(c, 41, 79, 94, 16,
                Props.fmt(c, "lanmenia.screen.maid_destination", c.tr("lanmenia.guide.sample.harbour")),
                local >= 28);
            c.pop();
            Props.pointer(c, Anim.track(local, 0, 150, 26, 110), Anim.track(local, 0, 96, 26, 88),
                local >= 28 && local < 40 ? local - 28 : -1);
        }

        // From local 126 a white waypoint marks arrival at the harbour stop, x 146.
        if (local >= 126) {
            Props.waypoint(c, 146, 66, 0xFFFFFFFF);
        }
    }

}
