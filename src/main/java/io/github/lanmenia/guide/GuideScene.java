package io.github.lanmenia.guide;

/** A diagram that plays over {@link #length()} ticks, step by step. */
public interface GuideScene {
    /** Panel width in scene pixels. */
    int WIDTH = 176;
    /** Panel height in scene pixels. */
    int HEIGHT = 104;

    /** Ticks for one full play. */
    int length();

    /** The tick at which each step starts. */
    int[] stepStarts();

    /** The latest step that has started by {@code tick}. */
    default int stepAt(float tick) {
        // With no steps this returns 0. Starts are expected in ascending order, because the last
        // one reached wins: starts {0, 20, 40} at tick 25 give step 1.
        int[] starts = stepStarts();
        int current = 0;
        for (int i = 0; i < starts.length; i++) {
            if (tick >= starts[i]) current = i;
        }
        return current;
    }

    /** Draws the scene at {@code tick}. */
    void draw(SceneCanvas canvas, float tick);
}
