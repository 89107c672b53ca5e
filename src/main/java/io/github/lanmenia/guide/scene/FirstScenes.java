package io.github.lanmenia.guide.scene;

import io.github.lanmenia.guide.GuideScene;
import io.github.lanmenia.guide.SceneCanvas;

/**
 * Guide scenes for the first route: the overview, recording a route and assigning driver and vehicle.
 */
public final class FirstScenes {

    private FirstScenes() {
    }

    private static final String PLANNER = "lanmenia:route_planner";

    /**
     * A vehicle that runs the drawn route around a block, holding at the stop sign, the bus stop
     * and the traffic light.
     */
    public static GuideScene overview() {
        // The path begins and ends at 88,84, so distance 0 and the full length are the same spot
        // where the car waits.
        Path loop = new Path(88, 84, 36, 84, 24, 72, 24, 34, 36, 22, 140, 22, 152, 34, 152, 72, 140, 84, 88, 84);
        return new LambdaScene(360, new int[]{0, 100, 200}, (c, t) -> {
            Props.landscape(c);
            Props.tree(c, 70, 52); Props.tree(c, 100, 56); Props.tree(c, 112, 48);
            Props.tree(c, 8, 12); Props.tree(c, 166, 94);
            Props.road(c, loop, 8);
            // The line is drawn at constant speed from tick 8 to 92, before the car sets off at
            // 100.
            float draw = Anim.linear(t, 8, 0, 92, loop.length());
            Props.routeLine(c, loop, draw, Props.ROUTE);
            Props.chevrons(c, loop, 20, draw, Props.ROUTE);
            // Signs are always shown; each marker appears once the drawn line reaches it.
            marker(c, draw, 0, loop, 88, 84, 0xffffffff);
            Props.stopSign(c, 13, 53);
            marker(c, draw, 88, loop, 24, 53, Props.NODE_STOP);
            Props.busStopSign(c, 88, 10);
            marker(c, draw, 176, loop, 88, 22, Props.NODE_BUS);
            // The light shows state 0 only during the hold from 270 to 325, while the car waits at
            // distance 176.
            Props.trafficLight(c, 163, 53, t > 270 && t < 325 ? 0 : 2);
            marker(c, draw, 264, loop, 152, 53, Props.NODE_LIGHT);

            // The car waits while the route is drawn, then drives it with holds at each stop.
            float prog = Anim.track(t, 100, 0, 150, 88, 190, 88, 235, 176, 270, 176, 325, 264);
            if (t < 100) {
                float stir = Anim.ease(t, 70, 98);
                Props.car(c, 88, 84, (float) Math.PI, Props.CAR_BLUE);
                Props.maid(c, Anim.lerp(66, 88, stir), Anim.lerp(97, 84, stir));
            } else {
                float x = loop.xAt(prog), y = loop.yAt(prog);
                Props.car(c, x, y, loop.smoothHeadingAt(prog, 6), Props.CAR_BLUE);
                Props.maid(c, x, y);
            }
        });
    }

    /** Show a route marker once the draw has passed it. */
    private static void marker(SceneCanvas c, float draw, float distance, Path loop, float x, float y, int color) {
        // The 0.5 margin lets float rounding in the draw length still reach the marker exactly at
        // its distance.
        if (draw >= distance - 0.5f) {
            Props.waypoint(c, x, y, color);
        }
    }

    /** Recording the route: the player walks it with the planner and the line follows. */
    public static GuideScene record() {
        Path route = new Path(14, 50, 46, 50, 70, 30, 110, 30, 130, 60, 166, 60);
        return new LambdaScene(260, new int[]{0, 40, 175}, (c, t) -> {
            Props.landscape(c);
            Props.tree(c, 30, 30); Props.tree(c, 150, 24);
            Props.tree(c, 90, 62); Props.tree(c, 40, 88);
            Props.road(c, route, 9);
            float draw = Anim.linear(t, 40, 0, 168, route.length());
            // The recorded line, with a waypoint at each path point it has passed.
            Props.routeLine(c, route, draw, Props.ROUTE);
            for (int i = 0; i < route.size(); i++) {
                // The t > 40 check hides the first waypoint, at distance 0, until recording
                // begins, since draw is already 0 before then.
                if (draw >= route.distanceTo(i) - 0.5f && t > 40) {
                    Props.waypoint(c, route.x(i), route.y(i), Props.NODE_PASS);
                }
            }
            float tx = route.xAt(draw), ty = route.yAt(draw);
            Props.person(c, tx, ty, 0xff3a7ad8, 0xff4a3220);
            c.item(PLANNER, tx - 8, ty - 23);

            // Recording indicator.
            boolean drawing = t >= 34 && t < 180;
            if (drawing) {
                c.disc(160, 10, 4, Anim.blink(t, 10) ? 0xffff2a2a : 0xff7a1010);
                c.text("REC", 130, 6, 0xffffffff);
            }

            // Shift + click hint, with a click ripple while it is pressed.
            boolean shift = Anim.within(t, 6, 34) || Anim.within(t, 176, 204);
            c.fill(4, 76, 70, 24, 0xb0000000);
            Props.key(c, 8, 82, "Shift", shift);
            c.text("+", 38, 84, 0xffffffff);
            Props.mouse(c, 56, 88, false, shift);
            if (shift) {
                // The ripple restarts every 12 ticks, growing from radius 3 to about 9.6 while
                // fading out.
                c.ring(59, 84, 3 + (t % 12) * 0.6f, 1, Anim.fade(0xffffffff, 1 - (t % 12) / 12f));
            }
        });
    }

    /** Picking the driver and the vehicle with the planner, then starting the route from its screen. */
    public static GuideScene assign() {
        Path road = new Path(-10, 80, 190, 80);
        return new LambdaScene(300, new int[]{0, 55, 110, 200}, (c, t) -> {
            Props.landscape(c);
            Props.tree(c, 150, 24); Props.tree(c, 16, 22);
            Props.road(c, road, 16);
            // The car stays parked until Start is pressed, then pulls away.
            float cx = Anim.lerp(118, 200, (float) Math.pow(Anim.ramp(t, 205, 298), 1.7));
            Props.car(c, cx, 80, 0, Props.CAR_BLUE);
            // The maid waits beside the road and rides in the car once it starts.
            if (t >= 205) {
                Props.maid(c, cx, 80);
            } else {
                Props.maid(c, 34, 52);
            }
            if (t >= 20 && t < 112) {
                Props.tag(c, c.tr("lanmenia.guide.tag.driver"), 34, 36, 0xff3866b8);
            }
            if (t >= 70 && t < 112) {
                Props.tag(c, c.tr("lanmenia.guide.tag.vehicle"), 118, 58, 0xff2e8b57);
            }

            // The planner, and a cursor clicking the driver and then the vehicle.
            if (t < 110) {
                c.item(PLANNER, 130, 8);
                float gx = Anim.track(t, 0, 90, 18, 40, 55, 40, 70, 118);
                float gy = Anim.track(t, 0, 20, 18, 56, 55, 56, 70, 76);
                // Clicks at 20 on the driver and 72 on the vehicle line up with where the cursor
                // rests at 18..55 and from 70.
                Props.pointer(c, gx, gy, clickAge(t, 20, 72));
            }

            // The planner screen pops open and closes again.
            if (t >= 110 && t < 205) {
                float emerge = Anim.ease(t, 110, 122) * (1 - Anim.ease(t, 192, 204));
                c.push();
                // Shifting by the centre times 1 - emerge makes the panel grow from and shrink
                // toward the point 88,52.
                c.translate(88 * (1 - emerge), 52 * (1 - emerge));
                // The floor of 0.01 avoids a zero scale at the ends of the open and close
                // animation.
                c.scale(Math.max(0.01f, emerge));
                screen(c, t);
                c.pop();
                // The cursor moves to the Start button and clicks it.
                float cx2 = Anim.track(t, 118, 140, 170, 104), cy = Anim.track(t, 118, 100, 170, 80);
                if (t < 200) {
                    // A second of 0 means only the Start click at 174 counts.
                    Props.pointer(c, cx2, cy, clickAge(t, 174, 0));
                }
            }
        });
    }

    /**
     * Age of the last click, or negative while no click has happened yet. A {@code second} of 0
     * or less means there is no second click.
     */
    private static float clickAge(float t, float first, float second) {
        if (t >= second && second > 0) {
            return t - second;
        }
        return t >= first ? t - first : -1;
    }

    /** The route planner screen drawn as a panel. */
    private static void screen(SceneCanvas c, float t) {
        Props.panel(c, 18, 6, 140, 88);
        c.text(c.tr("lanmenia.screen.title"), 24, 11, Props.INK);
        c.text(Props.fmt(c, "lanmenia.screen.driver", c.tr("lanmenia.guide.sample.maid")), 24, 23, 0xff555555);
        c.text(Props.fmt(c, "lanmenia.screen.vehicle", c.tr("lanmenia.guide.sample.car")), 24, 33, 0xff555555);
        Props.button(c, 24, 45, 128, 12, Props.fmt(c, "lanmenia.screen.route", c.tr("lanmenia.guide.sample.route")), false);
        Props.button(c, 24, 59, 128, 12, Props.fmt(c, "lanmenia.screen.speed", 100), false);
        // Shares the tick 174 with the click above, so the button is shown pressed as it is
        // clicked.
        boolean started = t >= 174;
        Props.button(c, 24, 74, 128, 14, c.tr("lanmenia.screen.start"), started);
    }

}
