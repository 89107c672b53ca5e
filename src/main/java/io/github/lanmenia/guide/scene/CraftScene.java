package io.github.lanmenia.guide.scene;

import io.github.lanmenia.guide.GuideScene;
import io.github.lanmenia.guide.SceneCanvas;

/**
 * A crafting recipe that fills itself in, group by group of ingredients, then shows the result.
 */
public final class CraftScene implements GuideScene {

    private static final int SLOT = 18, GRID_X = 22, GRID_Y = 24;
    private static final int GROUP_TICKS = 52, FIRST_AT = 14, HOLD_TICKS = 70;

    private final String[] grid;
    private final int[][] groups;
    private final String result;
    private final String label;
    private final int[] starts;
    private final int length;

    /**
     * @param grid   3x3 slots, row major, {@code null} for an empty slot
     * @param groups the slot indices placed together, one entry per step
     * @param result item id produced
     * @param label  translation key for the name shown under the result
     */
    public CraftScene(String[] grid, int[][] groups, String result, String label) {
        this.grid = grid;
        this.groups = groups;
        this.result = result;
        this.label = label;
        this.starts = new int[groups.length + 1];
        for (int i = 0; i < groups.length; i++) {
            // The first step starts at 0 to match the scene start; later ones start 6 ticks before
            // their group flies in.
            starts[i] = i == 0 ? 0 : FIRST_AT + i * GROUP_TICKS - 6;
        }
        // The extra final step marks the reveal, which is drawn at the same tick as revealAt in
        // draw.
        starts[groups.length] = FIRST_AT + groups.length * GROUP_TICKS;
        // With two groups: 14 + 104 = 118 for the reveal, and the scene lasts 188 ticks.
        this.length = starts[groups.length] + HOLD_TICKS;
    }

    @Override
    public int length() {
        return length;
    }

    @Override
    public int[] stepStarts() {
        return starts;
    }

    @Override
    public void draw(SceneCanvas c, float t) {
        c.fill(0, 0, c.width(), c.height(), 0xff8b6b3f);
        // A few plank courses, barely there.
        for (int y = 0; y < c.height(); y += 13) {
            c.fill(0, y, c.width(), 1, 0xff7b5d35);
        }
        c.fill(0, 0, c.width(), 2, 0xff5e4526);

        // The grid.
        Props.panel(c, GRID_X - 6, GRID_Y - 6, 66, 66);
        for (int r = 0; r < 3; r++) {
            for (int col = 0; col < 3; col++) {
                slot(c, GRID_X + col * SLOT, GRID_Y + r * SLOT);
            }
        }

        // Fly the ingredients in. Each one glides from the upper right to its cell.
        for (int g = 0; g < groups.length; g++) {
            float at = FIRST_AT + g * GROUP_TICKS;
            for (int k = 0; k < groups[g].length; k++) {
                int cell = groups[g][k];
                // Items in one group are staggered 9 ticks apart, each taking 14 ticks to land.
                float begin = at + k * 9;
                float p = Anim.ease(t, begin, begin + 14);
                // Null grid cells still consume their stagger slot, so later items keep their
                // timing.
                if (p <= 0 || grid[cell] == null) {
                    continue;
                }
                float tx = GRID_X + (cell % 3) * SLOT + 1;
                float ty = GRID_Y + (cell / 3) * SLOT + 1;
                float x = Anim.lerp(tx + 34, tx, p), y = Anim.lerp(ty - 30, ty, p);
                c.item(grid[cell], x, y);
            }
        }

        // The progress arrow fills up just before the result appears.
        float revealAt = FIRST_AT + groups.length * GROUP_TICKS;
        float out = Anim.ease(t, revealAt - 20, revealAt);
        float ax = GRID_X + 66, ay = GRID_Y + 22;
        c.fill(ax, ay + 3, 16, 4, 0xff707070);
        c.polygon(new float[]{ax + 14, ax + 14, ax + 22}, new float[]{ay, ay + 10, ay + 5},
                0xff707070);
        c.fill(ax, ay + 3, 16 * out, 4, 0xff55c060);
        // The arrow head turns green only when the bar is nearly full, so the two halves do not
        // clash mid-fill.
        if (out > 0.95f) {
            c.polygon(new float[]{ax + 14, ax + 14, ax + 22}, new float[]{ay, ay + 10, ay + 5},
                    0xff55c060);
        }

        // Result slot; the item appears doubled in size with a pulsing glow and its name below.
        float sx = GRID_X + 96, sy = GRID_Y + 14;
        Props.panel(c, sx - 6, sy - 6, 42, 42);
        c.fill(sx - 1, sy - 1, 34, 34, 0xff8b8b8b);
        c.fill(sx, sy, 32, 32, 0xff373737);
        float reveal = Anim.ease(t, revealAt, revealAt + 12);
        if (reveal > 0) {
            float glow = Anim.pulse(t);
            c.fill(sx, sy, 32, 32, Anim.fade(0xffffe680, 0.25f * reveal * glow));
            c.push();
            c.translate(sx, sy);
            // The item is scaled about sx,sy after the translate, so its 16 pixel icon fills the
            // 32 pixel slot.
            c.scale(2);
            c.item(result, 0, 0);
            c.pop();
            c.textCentred(c.tr(label), sx + 16, sy + 40, 0xffffffff);
        }
    }

    private static void slot(SceneCanvas c, float x, float y) {
        c.fill(x, y, 18, 18, 0xff373737);
        c.fill(x, y, 17, 17, 0xff8b8b8b);
        c.fill(x + 1, y + 1, 16, 16, 0xff373737);
    }
}
