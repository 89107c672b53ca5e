package io.github.lanmenia.navigation;

import java.util.List;
import java.util.function.Predicate;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * What, if anything, lies ahead of a moving vehicle.
 *
 * <p>A straight probe along the heading finds blocks; a corridor around the same line
 * finds entities. The nearer of the two is reported.
 */
public final class ObstacleDetector {

    /** Height above the vehicle's position at which the probe runs. */
    private static final double PROBE_HEIGHT = 0.85;
    /** Half the width of the lane searched for entities. */
    private static final double PROBE_HALF_WIDTH = 0.6;
    /** Shortest probe distance ever used. */
    private static final double MIN_PROBE_DISTANCE = 1.5;

    public enum ObstacleType { NONE, BLOCK, ENTITY }

    public record Report(ObstacleType type, double distance) {

        /** Nothing found within range. */
        public static final Report CLEAR = new Report(ObstacleType.NONE, Double.MAX_VALUE);

        public boolean blocked() {
            return type != ObstacleType.NONE;
        }
    }

    private ObstacleDetector() {}

    /** Scans without ignoring any entity. */
    public static Report scan(Entity vehicle, float yaw, double maxDistance) {
        return scan(vehicle, yaw, maxDistance, entity -> false);
    }

    public static Report scan(Entity vehicle, float yaw, double maxDistance,
                              Predicate<Entity> ignore) {
        // The probe is never shorter than 1.5 blocks, even when asked for zero or a negative
        // distance.
        double distance = Math.max(MIN_PROBE_DISTANCE, maxDistance);
        Level level = vehicle.m_9236_();
        Vec3 origin = vehicle.m_20182_().m_82520_(0.0, PROBE_HEIGHT, 0.0);
        Vec3 direction = Geometry.forward(yaw);
        Vec3 end = origin.m_82549_(direction.m_82490_(distance));

        double blockDistance = Double.MAX_VALUE;
        BlockHitResult hit = level.m_45547_(new ClipContext(origin, end,
                ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, vehicle));
        if (hit.m_6662_() == HitResult.Type.BLOCK) {
            blockDistance = origin.m_82554_(hit.m_82450_());
        }

        double entityDistance = scanEntities(vehicle, origin, direction, distance, ignore);

        // Both probes use MAX_VALUE to mean a miss, so the shared CLEAR instance is returned only
        // when neither hit.
        if (blockDistance == Double.MAX_VALUE && entityDistance == Double.MAX_VALUE) {
            return Report.CLEAR;
        }
        // On a tie the block is reported.
        return blockDistance <= entityDistance
                ? new Report(ObstacleType.BLOCK, blockDistance)
                : new Report(ObstacleType.ENTITY, entityDistance);
    }

    /**
     * Distance along the probe to the nearest entity inside the corridor, or
     * {@link Double#MAX_VALUE} when there is none.
     */
    private static double scanEntities(Entity vehicle, Vec3 origin, Vec3 direction,
                                       double distance, Predicate<Entity> ignore) {
        Vec3 end = origin.m_82549_(direction.m_82490_(distance));
        // The box is grown 0.5 vertically and by the half-width sideways, so it holds more than
        // the lane. The per-candidate checks below narrow it down again.
        AABB corridor = new AABB(origin, end)
                .m_82377_(PROBE_HALF_WIDTH, 0.5, PROBE_HALF_WIDTH);

        List<Entity> candidates = vehicle.m_9236_().m_6249_(vehicle, corridor, entity ->
                entity.m_6087_()
                        && !ignore.test(entity)
                        && !entity.m_20365_(vehicle)
                        && !vehicle.m_20363_(entity)
                        && (entity instanceof LivingEntity
                        || entity.m_20160_()
                        || entity.m_6095_().m_20674_() == null));

        double nearest = Double.MAX_VALUE;
        for (Entity candidate : candidates) {
            Vec3 offset = candidate.m_20182_().m_82546_(origin);
            double along = offset.m_82526_(direction);
            // Candidates at or behind the origin, or past the probe length, are skipped even when
            // they lie inside the box.
            if (along <= 0.0 || along > distance) {
                continue;
            }
            // The vertical component is zeroed, so only the horizontal offset from the probe line
            // counts.
            double lateral = offset.m_82546_(direction.m_82490_(along))
                    .m_82542_(1.0, 0.0, 1.0).m_82553_();
            // The allowance is the lane half-width plus half of the candidate's m_20205_, so wider
            // entities are caught from further to the side.
            if (lateral > PROBE_HALF_WIDTH + candidate.m_20205_() / 2.0) {
                continue;
            }
            nearest = Math.min(nearest, along);
        }
        return nearest;
    }
}
