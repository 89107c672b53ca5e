package io.github.lanmenia.navigation;

import net.minecraft.core.BlockPos;
import net.minecraft.tags.BlockTags;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

/**
 * Reads the weather and surface at a piece of road and turns it into grip: how much of
 * our comfortable deceleration, and of our top speed, is actually there to spend.
 *
 * @param wet     rain is falling at this column.
 * @param storm   rain together with thunder; costed instead of plain rain.
 * @param icy     the surface, or the block on top of it, reads as ice.
 * @param loose   the surface, or the block on top of it, gives way underfoot.
 */
public record RoadConditions(boolean wet, boolean storm, boolean icy, boolean loose) {

    public static final RoadConditions DRY = new RoadConditions(false, false, false, false);

    /** Floor under the speed factor: a vehicle on a sheet of ice still creeps. */
    private static final double MIN_SPEED_FACTOR = 0.40;

    /** Floor under the grip factor. Never let a bad surface zero out braking. */
    private static final double MIN_GRIP_FACTOR = 0.30;

    public boolean areAdverse() {
        return wet || storm || icy || loose;
    }

    /**
     * Scales the speed both the corners and the full road can be asked for.
     *
     * <p>Surfaces multiply: ice in a storm is worse than either alone. A storm replaces
     * the plain rain cost with a larger one.
     *
     * <p>The floor keeps a vehicle able to drive, slowly, rather than be stopped in the road.
     */
    public double speedFactor() {
        double factor = 1.0;
        // The storm branch replaces the rain cost, since storm is only set while raining. It is
        // never stacked on top of the wet cost.
        if (storm) {
            factor *= 0.75;
        } else if (wet) {
            factor *= 0.85;
        }
        if (icy) {
            factor *= 0.60;
        }
        if (loose) {
            factor *= 0.85;
        }
        // The worst combination, 0.75 * 0.60 * 0.85 = 0.3825, lands under the 0.40 floor, so the
        // floor is reachable.
        return Math.max(MIN_SPEED_FACTOR, factor);
    }

    /**
     * Scales the deceleration the brakes may rely on.
     *
     * <p>Cut harder than the speed figure, because braking distance is quadratic in speed.
     */
    public double gripFactor() {
        double factor = 1.0;
        if (storm) {
            factor *= 0.70;
        } else if (wet) {
            factor *= 0.80;
        }
        if (icy) {
            factor *= 0.45;
        }
        if (loose) {
            factor *= 0.80;
        }
        // The worst combination, 0.70 * 0.45 * 0.80 = 0.252, is lifted to 0.30.
        return Math.max(MIN_GRIP_FACTOR, factor);
    }

    /**
     * Samples the weather and surface at a road column.
     *
     * <p>{@code under} is the block the vehicle drives on; the block above it is checked
     * too, since whatever lies on the surface also affects grip.
     */
    public static RoadConditions at(Level level, BlockPos under) {
        boolean raining = level.m_46758_(under.m_7494_());
        // Storm requires raining, which keeps the storm and wet branches mutually exclusive in the
        // factors.
        boolean storm = raining && level.m_46470_();

        BlockState surface = level.m_8055_(under);
        BlockState above = level.m_8055_(under.m_7494_());

        // The block above is tested against a single block type only, while the surface also
        // passes by tag.
        boolean icy = isIce(surface) || above.m_60713_(Blocks.f_152499_);

        boolean loose = isLoose(surface) || above.m_60713_(Blocks.f_50125_);

        return new RoadConditions(raining, storm, icy, loose);
    }

    private static boolean isIce(BlockState state) {
        return state.m_204336_(BlockTags.f_13047_) || state.m_60713_(Blocks.f_152499_);
    }

    private static boolean isLoose(BlockState state) {
        return state.m_204336_(BlockTags.f_13029_)
                || state.m_60713_(Blocks.f_49994_)
                || state.m_60713_(Blocks.f_50135_)
                || state.m_60713_(Blocks.f_50136_)
                || state.m_60713_(Blocks.f_152481_)
                || state.m_60713_(Blocks.f_50127_)
                || state.m_60713_(Blocks.f_220864_)
                || state.m_204336_(BlockTags.f_144274_);
    }
}
