package io.github.lanmenia.guide.scene;

import io.github.lanmenia.guide.GuideScene;
import io.github.lanmenia.guide.SceneCanvas;

/**
 * A {@link GuideScene} defined inline, for animations that are too particular to deserve a class.
 *
 * <pre>{@code
 * GuideScene scene = new LambdaScene(120, new int[]{ 0, 40, 80 }, (c, t) -> {
 *     c.fill(0, 0, c.width(), c.height(), 0xff2a6fa8);
 * });
 * }</pre>
 */
public final class LambdaScene implements GuideScene {

    /** Draws a frame at the given tick. */
    @FunctionalInterface
    public interface Drawer {
        void draw(SceneCanvas canvas, float tick);
    }

    private final int length;
    private final int[] starts;
    private final Drawer drawer;

    public LambdaScene(int length, int[] stepStarts, Drawer drawer) {
        // Rejects a missing or late first step; the array is kept as given, not copied, so later
        // changes to it are visible to the scene.
        if (stepStarts.length == 0 || stepStarts[0] != 0) {
            throw new IllegalArgumentException("the first step must begin at tick 0");
        }
        this.length = length;
        this.starts = stepStarts;
        this.drawer = drawer;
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
    public void draw(SceneCanvas canvas, float tick) {
        drawer.draw(canvas, tick);
    }
}
