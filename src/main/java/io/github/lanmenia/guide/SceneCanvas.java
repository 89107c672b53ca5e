package io.github.lanmenia.guide;

/** What a scene is drawn onto: shapes, text, items and a transform stack. */
public interface SceneCanvas {

    int width();
    int height();

    /** Filled rectangle in canvas pixels. */
    void fill(float x, float y, float w, float h, int argb);

    /** A stroke of the given thickness between two points. */
    void line(float x1, float y1, float x2, float y2, float thickness, int argb);

    /** A filled circle. */
    void disc(float cx, float cy, float radius, int argb);

    /** A circle's outline of the given thickness. */
    void ring(float cx, float cy, float radius, float thickness, int argb);

    /** A filled polygon. */
    void polygon(float[] xs, float[] ys, int argb);

    /** Text starting at {@code x,y}. */
    void text(String text, float x, float y, int argb);

    /** Text centred on {@code cx}. */
    default void textCentred(String text, float cx, float y, int argb) {
        // This is centred using textWidth, so it depends on the canvas's text size.
        text(text, cx - textWidth(text) / 2.0F, y, argb);
    }

    /** Width of {@code text} at the canvas's text size. */
    int textWidth(String text);

    /** A translation key to display text; by default the key itself. */
    default String tr(String key) { return key; }

    /** A registered item at {@code x,y}. */
    void item(String itemId, float x, float y);

    /**
     * Saves the current transform. Each push must be matched by a pop.
     */
    void push();

    void pop();

    void translate(float x, float y);

    /**
     * The angle is in radians.
     */
    void rotate(float radians);

    void scale(float factor);

}
