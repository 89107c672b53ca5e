/*
 * Sets up a test block whose block entity holds a single fluid stack and offers itself as the
 * fluid-handler capability, so code under test can draw fuel from it. place sets the block at a
 * position, casts what m_7702_ returns there to Tank and sets its stack directly. After that,
 * other code reaches the tank through getCapability and can only take fluid out, because fill
 * accepts nothing.
 */
package io.github.lanmenia;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.material.Fluid;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;

/** A fuel pump: a block whose block entity is one fluid tank, offered as Forge's fluid-handler capability. */
public final class Pump extends Block implements EntityBlock {
    /**
     * BLOCK has to come before TYPE: static fields start in textual order, and TYPE's builder is
     * given BLOCK, so swapping the two lines would hand the builder null.
     */
    static final Pump BLOCK = new Pump();
    static final BlockEntityType<Tank> TYPE = BlockEntityType.Builder.m_155273_(Tank::new, BLOCK).m_58966_(null);

    private Pump() {
        super(BlockBehaviour.Properties.m_284310_());
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new Tank(pos, state);
    }

    /** Places a pump holding {@code amount} of {@code fluid}. */
    public static Tank place(Level level, BlockPos pos, Fluid fluid, int amount) {
        level.m_7731_(pos, BLOCK.defaultBlockState(), 3);
        Tank tank = (Tank) level.m_7702_(pos);
        // A tank made by newBlockEntity starts EMPTY, so it holds the fluid only from this
        // assignment on.
        tank.stack = new FluidStack(fluid, amount);
        return tank;
    }

    /** The pump's block entity: one fluid tank behind Forge's fluid handler. */
    public static final class Tank extends BlockEntity implements IFluidHandler {
        /**
         * Replaced rather than changed: drain and place each assign a new FluidStack.
         */
        public FluidStack stack = FluidStack.EMPTY;

        Tank(BlockPos pos, BlockState state) {
            super(Pump.TYPE, pos, state);
        }

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
            // Each request wraps this tank in a new LazyOptional; any other capability falls
            // through to the BlockEntity default.
            return capability == ForgeCapabilities.FLUID_HANDLER ? LazyOptional.of(() -> this).cast() : super.getCapability(capability, side);
        }

        @Override public int getTanks() { return 1; }

        /**
         * The index is ignored, so every index gives the one stack.
         */
        @Override public FluidStack getFluidInTank(int tank) { return stack; }

        @Override public int getTankCapacity(int tank) { return 100000; }

        @Override public int fill(FluidStack resource, FluidAction action) { return 0; }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            // Only the fluid is compared, so a request for another fluid, or any request on an
            // empty tank, draws nothing.
            if (stack.isEmpty() || resource.getFluid() != stack.getFluid()) return FluidStack.EMPTY;
            // The draw is capped by what the tank holds: asking 300 of a 200 stack gives 200, with
            // the fluid taken from stack.
            FluidStack drawn = new FluidStack(stack, Math.min(resource.getAmount(), stack.getAmount()));
            // A simulated drain reports the same amount but leaves stack alone; executing 200 from
            // 500 leaves 300.
            if (action.execute()) stack = new FluidStack(stack, stack.getAmount() - drawn.getAmount());
            return drawn;
        }
    }
}
