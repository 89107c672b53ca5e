package io.github.lanmenia.guide.scene;

import io.github.lanmenia.guide.GuideScene;
import io.github.lanmenia.guide.SceneCanvas;

/**
 * Scene about vehicle chunks: without chunk loading the car stops when it leaves the player's
 * loaded area; with {@code keepRouteChunksLoaded} the chunks around the car stay loaded.
 */
public final class AwayScenes {

    private AwayScenes() {
    }

    // Grid cell size and chunk zone colours.
    private static final int CELL = 16;
    private static final int PLAYER_ZONE = 0x553a7ad8;
    private static final int CAR_ZONE = 0x66ff9a33;

    public static GuideScene chunks() {
        return new LambdaScene(320, new int[]{0, 110, 190}, (c, t) -> {
            Props.landscape(c);
            Props.tree(c, 100, 20);
            Props.tree(c, 150, 90);
            Props.tree(c, 60, 90);
            Props.road(c, -10, 56, 190, 56, 12);
            // Ticks 0..179 show the unloaded case, 180..189 a fade to black and back, then the
            // loaded case restarts its own clock at 0.
            if (t < 180) {
                oldWay(c, t);
            } else if (t < 190) {
                // Fade through black between the two halves.
                c.fill(0, 0, c.width(), c.height(), Anim.fade(0xff000000, 1 - Math.abs(t - 185) / 5f));
            } else {
                keep(c, t - 190);
            }
        });
    }

    /** Fills the grid cells whose centres lie within {@code radius} of the point {@code (px, 56)}. */
    private static void zone(SceneCanvas c, float px, float radius, int color) {
        // The 11 by 7 cells of 16 pixels, the last row cut to 8, match the 176 by 104 grid lines
        // drawn below.
        for (int cz = 0; cz < 7; cz++) {
            for (int cx = 0; cx < 11; cx++) {
                float cxc = cx * CELL + CELL / 2f, czc = cz * CELL + CELL / 2f;
                if (Math.hypot(cxc - px, czc - 56) <= radius) {
                    c.fill(cx * CELL, cz * CELL, CELL, Math.min(CELL, GuideScene.HEIGHT - cz * CELL), color);
                }
            }
        }
    }

    private static void grid(SceneCanvas c) {
        // The bounds are inclusive so the closing right and bottom lines are drawn.
        for (int x = 0; x <= GuideScene.WIDTH; x += CELL) {
            c.fill(x, 0, 1, GuideScene.HEIGHT, 0x22000000);
        }
        for (int y = 0; y <= GuideScene.HEIGHT; y += CELL) {
            c.fill(0, y, GuideScene.WIDTH, 1, 0x22000000);
        }
    }

    private static void oldWay(SceneCanvas c, float t) {
        // The car drives to the edge of the player's zone and stops there; once the player
        // walks closer, it moves on again.
        float px = t < 110 ? 30 : Anim.track(t, 110, 30, 140, 62);
        zone(c, px, 54, PLAYER_ZONE);
        grid(c);
        float gap = 56;
        // The car drives up to 6 pixels short of the player's zone edge (radius 54 plus its own
        // gap) and holds there.
        float cx = t < 60 ? Anim.track(t, 0, 36, 60, px + gap - 6) : px + gap - 6;
        boolean gone = t >= 66, back = t >= 146;
        if (back) {
            // Once the player has moved closer, the car moves on another 32 pixels, easing out
            // between ticks 154 and 178.
            cx = Anim.lerp(px + gap - 6, px + gap + 26, Anim.ease(t, 154, 178));
        }
        Props.car(c, cx, 56, 0, Props.CAR_BLUE);
        if (gone && !back) {
            // The driver steps out beside the stopped car and falls asleep.
            float fall = Anim.ease(t, 66, 84);
            Props.maid(c, cx - 2, 56 + 14 * fall);
            if (t >= 90) {
                Props.tag(c, "z z z", cx, 30, 0xff404060);
            }
        } else {
            Props.maid(c, cx, 56);
        }
        Props.person(c, px, 56, 0xff3a7ad8, 0xff4a3220);
    }

    private static void keep(SceneCanvas c, float t) {
        float px = 30;
        float cx = Anim.track(t, 0, 36, 110, 166);
        zone(c, px, 54, PLAYER_ZONE);
        // The car's own loaded area, centred one cell ahead of it.
        for (int cz = 0; cz < 7; cz++) {
            for (int cx2 = 0; cx2 < 12; cx2++) {
                float cxc = cx2 * CELL + CELL / 2f, czc = cz * CELL + CELL / 2f;
                // A rectangle 34 wide either side of a point one cell ahead of the car and 24 high
                // either side of the road, so the loaded area leads the car.
                if (Math.abs(cxc - (cx + CELL)) <= 34 && Math.abs(czc - 56) <= 24) {
                    c.fill(cx2 * CELL, cz * CELL, CELL, CELL, CAR_ZONE);
                }
            }
        }
        grid(c);
        Props.car(c, cx, 56, 0, Props.CAR_BLUE);
        Props.maid(c, cx, 56);
        Props.person(c, px, 56, 0xff3a7ad8, 0xff4a3220);
        Props.tag(c, "keepRouteChunksLoaded", 88, 90, 0xff8a5a1e);
    }
}
