package io.github.lanmenia.server;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;

/**
 * Finds what a vehicle can refuel from: any block with a fluid handler near a given position
 * that currently holds some fluid.
 */
public final class FuelPumps {

    /** Half-extent of the searched box, horizontally. */
    public static final int SEARCH_RADIUS = 6;
    /** Half-extent of the searched box, vertically. */
    public static final int SEARCH_HEIGHT = 2;

    /**
     * Static helper only; never instantiated.
     */
    private FuelPumps() {}

    /** The nearest fluid handler to {@code stop} that holds any fluid, or {@code null}. */
    public static IFluidHandler findNear(Level level, Vec3 stop) {
        BlockPos origin = BlockPos.m_274446_(stop);
        IFluidHandler best = null;
        int bestDistance = Integer.MAX_VALUE;
        // Walks a 13 by 5 by 13 box around the stop, 845 positions with the radii above.
        for (BlockPos pos : BlockPos.m_121940_(
                origin.m_7918_(-SEARCH_RADIUS, -SEARCH_HEIGHT, -SEARCH_RADIUS),
                origin.m_7918_(SEARCH_RADIUS, SEARCH_HEIGHT, SEARCH_RADIUS))) {
            // Unloaded positions are skipped rather than loaded.
            if (!level.m_46749_(pos)) continue;
            // Manhattan distance, so a handler at (1,1,0) counts 2 and one at (2,0,0) counts 2 as
            // well; the first found wins ties.
            int distance = pos.m_123333_(origin);
            // Checked before the handler lookup so positions that cannot beat the current best
            // cost nothing.
            if (distance >= bestDistance) continue;
            IFluidHandler handler = handlerAt(level, pos);
            if (handler != null && hasFluid(handler)) {
                best = handler;
                bestDistance = distance;
            }
        }
        return best;
    }

    private static IFluidHandler handlerAt(Level level, BlockPos pos) {
        BlockEntity blockEntity = level.m_7702_(pos);
        if (blockEntity == null) return null;
        // The unsided capability is tried first, then each face in turn, then the block entity
        // itself.
        IFluidHandler handler = blockEntity.getCapability(ForgeCapabilities.FLUID_HANDLER, null).orElse(null);
        if (handler != null) return handler;
        for (Direction side : Direction.values()) {
            handler = blockEntity.getCapability(ForgeCapabilities.FLUID_HANDLER, side).orElse(null);
            if (handler != null) return handler;
        }
        return blockEntity instanceof IFluidHandler h ? h : null;
    }

    /** What a handler holds, for messages. */
    public static String describe(IFluidHandler handler) {
        StringBuilder sb = new StringBuilder();
        for (int tank = 0; tank < handler.getTanks(); tank++) {
            FluidStack stack = handler.getFluidInTank(tank);
            if (sb.length() > 0) sb.append(", ");
            if (stack.isEmpty()) sb.append("empty");
            else sb.append(BuiltInRegistries.f_257020_.m_7981_(stack.getFluid()))
                    .append(' ').append(stack.getAmount()).append('/').append(handler.getTankCapacity(tank));
        }
        // A handler with zero tanks reads "no tanks"; empty tanks read "empty", for example
        // "empty, minecraft:water 500/1000".
        return sb.length() == 0 ? "no tanks" : sb.toString();
    }

    private static boolean hasFluid(IFluidHandler handler) {
        for (int tank = 0; tank < handler.getTanks(); tank++) {
            if (!handler.getFluidInTank(tank).isEmpty()) return true;
        }
        return false;
    }
}
