package io.github.lanmenia.guide;

/** The canvas in terms of one primitive — a filled rectangle. Everything else decomposes into
 * them: a polygon by scanlines, a disc from its rows, a line by stamping along its length into
 * squares. */
public abstract class PixelCanvas implements SceneCanvas {

    /** Draws one rectangle; reached through {@link #fill} only for non-empty, visible ones. */
    protected abstract void rect(float x, float y, float w, float h, int argb);

    @Override
    public void fill(float x, float y, float w, float h, int argb) {
        // This skips zero, negative and NaN sizes, and fully transparent colours, whose alpha byte
        // is 0.
        if (!(w > 0 && h > 0) || (argb >>> 24) == 0) return;
        rect(x, y, w, h, argb);
    }

    @Override
    public void line(float x1, float y1, float x2, float y2, float thickness, int argb) {
        float dx = x2 - x1, dy = y2 - y1;
        float len = (float) Math.sqrt(dx * dx + dy * dy);
        // A zero-length line draws nothing, even for a thick stroke.
        if (len < 1.0e-4f) return;
        // Axis-aligned segments are a single rectangle; only diagonals are stamped.
        if (dy == 0) { fill(Math.min(x1, x2), y1 - thickness / 2, Math.abs(dx), thickness, argb); return; }
        if (dx == 0) { fill(x1 - thickness / 2, Math.min(y1, y2), thickness, Math.abs(dy), argb); return; }
        // Stamps are spaced at most one pixel apart; a length of 3.2 gives 4 steps and 5 squares,
        // counting both ends.
        int steps = Math.max(1, (int) Math.ceil(len));
        float half = thickness / 2;
        for (int i = 0; i <= steps; i++) {
            float t = i / (float) steps, x = x1 + dx * t, y = y1 + dy * t;
            fill(x - half, y - half, thickness, thickness, argb);
        }
    }

    @Override
    public void disc(float cx, float cy, float radius, int argb) {
        if (radius <= 0) return;
        // Rows start at cy - radius. For a radius of 2.5 there are 5 rows.
        int rows = (int) Math.ceil(radius * 2);
        float top = cy - radius;
        for (int row = 0; row < rows; row++) {
            float y = top + row;
            // Half-chord measured at the row's centre.
            float dy = y + 0.5f - cy;
            float inside = radius * radius - dy * dy;
            // Rows whose centre falls outside the circle are left empty.
            if (inside <= 0) continue;
            float half = (float) Math.sqrt(inside);
            fill(cx - half, y, half * 2, 1, argb);
        }
    }

    @Override
    public void ring(float cx, float cy, float radius, float thickness, int argb) {
        if (radius <= 0) return;
        int rows = (int) Math.ceil(radius * 2);
        float top = cy - radius;
        // A thickness at least as large as the radius clamps the inner radius to 0, which draws a
        // full disc.
        float inner = Math.max(0, radius - thickness);
        for (int row = 0; row < rows; row++) {
            float y = top + row, dy = y + 0.5f - cy;
            float outside = radius * radius - dy * dy;
            if (outside <= 0) continue;
            float outer = (float) Math.sqrt(outside);
            float inside = inner * inner - dy * dy;
            // Rows above and below the hole are drawn as one full chord; other rows get two pieces
            // that leave the hole empty.
            if (inside <= 0) { fill(cx - outer, y, outer * 2, 1, argb); continue; }
            float i = (float) Math.sqrt(inside);
            fill(cx - outer, y, outer - i, 1, argb);
            fill(cx + i, y, outer - i, 1, argb);
        }
    }

    @Override
    public void polygon(float[] xs, float[] ys, int argb) {
        // Extra coordinates in the longer array are ignored. Fewer than three points draw nothing.
        int n = Math.min(xs.length, ys.length);
        if (n < 3) return;
        // Scanlines sampled at pixel centres, filled between the outermost edge crossings.
        float minY = Float.MAX_VALUE, maxY = -Float.MAX_VALUE;
        for (int i = 0; i < n; i++) { minY = Math.min(minY, ys[i]); maxY = Math.max(maxY, ys[i]); }
        int row0 = (int) Math.floor(minY), row1 = (int) Math.ceil(maxY);
        for (int row = row0; row < row1; row++) {
            float y = row + 0.5f, lo = Float.MAX_VALUE, hi = -Float.MAX_VALUE;
            for (int i = 0; i < n; i++) {
                int j = (i + 1) % n;
                float yi = ys[i], yj = ys[j];
                // Half-open edge test, so horizontal edges are skipped and no division by zero occurs.
                if ((yi <= y && yj > y) || (yj <= y && yi > y)) {
                    float x = xs[i] + (xs[j] - xs[i]) * ((y - yi) / (yj - yi));
                    lo = Math.min(lo, x);
                    hi = Math.max(hi, x);
                }
            }
            // Only the outermost crossings are filled, so a concave shape has its notches filled
            // in on each row.
            if (hi > lo) fill(lo, row, hi - lo, 1, argb);
        }
    }
}
