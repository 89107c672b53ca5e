package io.github.lanmenia.navigation;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Horizontal geometry shared by navigation, recording and route checks.
 * Yaw is Minecraft's: degrees, 0 = +Z, 90 = -X, clockwise seen from above,
 * so a positive change of yaw is a turn to the right.
 */
public final class Geometry {
    /** Legs shorter than this have no direction. */
    private static final double EPSILON = 1.0E-6;

    private Geometry() { }

    /** Unit horizontal vector pointing along {@code yaw}. */
    public static Vec3 forward(float yaw) {
        double radians = Math.toRadians(yaw);
        // The inverse of yawTowards: yaw 0 gives (0, 0, 1), yaw 90 gives (-1, 0, 0) and yaw -90
        // gives (1, 0, 0).
        return new Vec3(-Math.sin(radians), 0.0, Math.cos(radians));
    }

    /** Distance ignoring height. */
    public static double horizontalDistance(Vec3 a, Vec3 b) {
        double dx = b.f_82479_ - a.f_82479_;
        double dz = b.f_82481_ - a.f_82481_;
        // Height is ignored: (0, 0, 0) to (3, 10, 4) is 5.
        return Math.sqrt(dx * dx + dz * dz);
    }

    /** Yaw of the horizontal direction from {@code from} to {@code to}; 0 for equal points. */
    public static float yawTowards(Vec3 from, Vec3 to) {
        double dx = to.f_82479_ - from.f_82479_;
        double dz = to.f_82481_ - from.f_82481_;
        if (dx == 0.0 && dz == 0.0) return 0.0F;
        // atan2 gives (-180, 180]. From the origin to (1, 0, 0) this is -90, and to (0, 0, -1) it
        // is 180.
        return (float) Math.toDegrees(Math.atan2(-dx, dz));
    }

    /** How far to turn from {@code current} to face {@code desired}, wrapped to [-180, 180); positive is right. */
    public static float yawError(float current, float desired) {
        return Mth.m_14177_(desired - current);
    }

    /**
     * Heading change at {@code b} going from a→b onto b→c, wrapped to [-180, 180);
     * positive is a right turn. 0 when either leg has no horizontal length.
     */
    public static double signedTurnAngle(Vec3 a, Vec3 b, Vec3 c) {
        if (horizontalDistance(a, b) < EPSILON || horizontalDistance(b, c) < EPSILON) return 0.0;
        // Each yaw is in (-180, 180], so their difference lies in (-360, 360). The remainder
        // leaves it there, and the two checks below wrap it.
        double change = (yawTowards(b, c) - (double) yawTowards(a, b)) % 360.0;
        // For example, a heading of 170 onto -170 is a 20 degree right turn, not 340 left.
        if (change >= 180.0) change -= 360.0;
        if (change < -180.0) change += 360.0;
        return change;
    }

    /** The turn at {@code b} without its sign, 0 to 180; 0 for a degenerate leg. */
    public static double turnAngle(Vec3 a, Vec3 b, Vec3 c) {
        return Math.abs(signedTurnAngle(a, b, c));
    }

    /** Horizontal distance from {@code p} to the closed segment ab (to a when a = b). */
    public static double distanceToSegment(Vec3 p, Vec3 a, Vec3 b) {
        // t is clamped, so a point beyond an end is measured to that end. For p = (5, 0, 3), a =
        // (0, 0, 0) and b = (4, 0, 0), t = 1.25 is clamped to 1, giving √10 ≈ 3.16.
        double t = Math.max(0.0, Math.min(1.0, projectionParameter(p, a, b)));
        return horizontalDistance(p, lerp(a, b, t));
    }

    /**
     * Where {@code p} projects onto the line through a and b, horizontally: 0 at a,
     * 1 at b, outside 0..1 beyond the ends. 0 when a = b.
     */
    public static double projectionParameter(Vec3 p, Vec3 a, Vec3 b) {
        double abx = b.f_82479_ - a.f_82479_;
        double abz = b.f_82481_ - a.f_82481_;
        double lengthSquared = abx * abx + abz * abz;
        // Compared as squares, so no square root is taken. This matches the EPSILON leg test in
        // signedTurnAngle.
        if (lengthSquared < EPSILON * EPSILON) return 0.0;
        return ((p.f_82479_ - a.f_82479_) * abx + (p.f_82481_ - a.f_82481_) * abz) / lengthSquared;
    }

    /** {@code a + (b - a) * t}. */
    public static Vec3 lerp(Vec3 a, Vec3 b, double t) {
        return a.m_82549_(b.m_82546_(a).m_82490_(t));
    }
}
