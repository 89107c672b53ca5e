package io.github.lanmenia.block;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.BlockGetter;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.StateDefinition;
import net.minecraft.world.level.block.state.properties.BooleanProperty;

/**
 * A redstone source that is on while a driver holds at a stop near it. The block only reports
 * {@link #POWERED}; {@link StopSensorBlockEntity} decides when it changes.
 */
public final class StopSensorBlock extends Block implements EntityBlock {

    /** True while a stopped driver is within reach; a freshly placed sensor is off. */
    public static final BooleanProperty POWERED = BooleanProperty.create("powered");

    public StopSensorBlock(Properties properties) {
        super(properties);
        // Placed sensors start unpowered. StopSensorBlockEntity changes the state later.
        registerDefaultState(stateDefinition.any().m_61124_(POWERED, false));
    }

    @Override
    protected void createBlockStateDefinition(StateDefinition.Builder builder) {
        builder.add(POWERED);
    }

    @Override
    public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
        return new StopSensorBlockEntity(pos, state);
    }

    /**
     * Only the server scans for drivers; clients see the state the server sends, so they get no
     * ticker.
     */
    @Override
    @SuppressWarnings("unchecked")
    public <T extends BlockEntity> BlockEntityTicker<T> getTicker(Level level, BlockState state, BlockEntityType<T> type) {
        // This also returns null for any other block entity type, which is what makes the cast
        // below hold.
        if (level.f_46443_ || type != ModBlocks.STOP_SENSOR_ENTITY.get()) return null;
        return (BlockEntityTicker<T>) (BlockEntityTicker<StopSensorBlockEntity>) StopSensorBlockEntity::serverTick;
    }

    @Override
    public boolean isSignalSource(BlockState state) {
        // Marks the block as a source, so nearby redstone reads getSignal from it.
        return true;
    }

    /** Full strength on every side while powered. */
    @Override
    public int getSignal(BlockState state, BlockGetter level, BlockPos pos, Direction direction) {
        // 15 is the highest redstone strength, so the signal reaches as far as wire can carry it.
        return state.m_61143_(POWERED) ? 15 : 0;
    }
}
