package io.github.lanmenia.driver;

import io.github.lanmenia.navigation.Geometry;

import net.minecraft.world.phys.Vec3;

/**
 * The rule deciding whether a regular vehicle should make way for a priority
 * session.
 *
 * Stateless on purpose: it takes both sides' positions and headings, so it
 * needs no view of the sessions.
 */
public final class PriorityTraffic {
    /** How far away a priority vehicle is noticed. */
    public static final double RANGE = 40.0;
    /** Pull-over distance while making way. */
    public static final double PULL_OVER = 1.8;
    /** Speed while making way. */
    public static final double MAKE_WAY_SPEED = 0.35;

    /** How aligned two headings must be to count as travelling the same way. */
    private static final double SAME_WAY = 0.5;

    private PriorityTraffic() {}

    /**
     * Whether the vehicle at {@code myPosition} (heading {@code myYaw}) should make
     * way for the priority one at {@code theirPosition}: it is within range,
     * travelling roughly the same way, and behind us.
     */
    public static boolean shouldMakeWay(Vec3 myPosition, float myYaw, Vec3 theirPosition, float theirYaw) {
        // The range check is horizontal only; height difference is ignored.
        if (Geometry.horizontalDistance(myPosition, theirPosition) > RANGE) return false;
        Vec3 mine = Geometry.forward(myYaw);
        // Only traffic heading the same way is asked to make way.
        if (mine.m_82526_(Geometry.forward(theirYaw)) < SAME_WAY) return false;
        Vec3 fromThem = myPosition.m_82546_(theirPosition);
        // Positive means we are ahead of them along our own heading, so they are behind us; a
        // vehicle exactly level does not trigger.
        return fromThem.f_82479_ * mine.f_82479_ + fromThem.f_82481_ * mine.f_82481_ > 0.0;
    }
}
