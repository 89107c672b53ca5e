package io.github.lanmenia.guide.scene;

/**
 * A polyline in guide coordinates, with parametrised access by distance.
 */
public final class Path {

    private final float[] xs;
    private final float[] ys;
    /** Cumulative distance from the start to each point. */
    private final float[] cumulative;

    public Path(float... pointsXy) {
        // At least two points are needed, or length() and segment lookups would index past the
        // arrays.
        if (pointsXy.length < 4 || pointsXy.length % 2 != 0) {
            throw new IllegalArgumentException("a path needs at least two points, as x, y pairs");
        }
        int count = pointsXy.length / 2;
        xs = new float[count];
        ys = new float[count];
        cumulative = new float[count];
        for (int i = 0; i < count; i++) {
            xs[i] = pointsXy[i * 2];
            ys[i] = pointsXy[i * 2 + 1];
            if (i > 0) {
                // cumulative[0] stays 0, so each entry is the distance walked from the first
                // point.
                cumulative[i] = cumulative[i - 1] + distance(i - 1, i);
            }
        }
    }

    private float distance(int a, int b) {
        float dx = xs[b] - xs[a];
        float dy = ys[b] - ys[a];
        return (float) Math.sqrt(dx * dx + dy * dy);
    }

    public int size() {
        return xs.length;
    }

    public float x(int index) {
        return xs[index];
    }

    public float y(int index) {
        return ys[index];
    }

    /** Total length of the path. */
    public float length() {
        return cumulative[cumulative.length - 1];
    }

    /** Distance along the path at which the given point index sits. */
    public float distanceTo(int index) {
        return cumulative[index];
    }

    /** Index of the segment that contains the given distance. */
    private int segmentAt(float distance) {
        // Distances outside the path are clamped, so positions before the start or past the end
        // stay on the end points.
        float d = Math.max(0, Math.min(distance, length()));
        for (int i = 1; i < cumulative.length; i++) {
            // Using <= gives a distance that falls exactly on a joint to the earlier segment.
            if (d <= cumulative[i]) {
                return i - 1;
            }
        }
        // Reached only if rounding leaves d above the last cumulative value; falls back to the
        // last segment.
        return cumulative.length - 2;
    }

    public float xAt(float distance) {
        int s = segmentAt(distance);
        return Anim.lerp(xs[s], xs[s + 1], fraction(s, distance));
    }

    public float yAt(float distance) {
        int s = segmentAt(distance);
        return Anim.lerp(ys[s], ys[s + 1], fraction(s, distance));
    }

    /** How far along segment {@code segment} a given distance lies, 0 to 1. */
    private float fraction(int segment, float distance) {
        float span = cumulative[segment + 1] - cumulative[segment];
        // A zero-length segment from repeated points gives fraction 0 rather than a division by
        // zero.
        return span <= 0 ? 0 : Anim.clamp01((distance - cumulative[segment]) / span);
    }

    /**
     * Direction of travel at a distance, in radians.
     */
    public float headingAt(float distance) {
        int s = segmentAt(distance);
        return (float) Math.atan2(ys[s + 1] - ys[s], xs[s + 1] - xs[s]);
    }

    /**
     * Heading averaged over a short window either side of a distance.
     */
    public float smoothHeadingAt(float distance, float window) {
        // The window is cut at both ends of the path, so near an end the heading uses a shorter
        // span.
        float before = Math.max(0, distance - window);
        float after = Math.min(length(), distance + window);
        return (float) Math.atan2(yAt(after) - yAt(before), xAt(after) - xAt(before));
    }
}
