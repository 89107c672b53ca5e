/*
 * Server-side block entity that polls the driver sessions every fifth tick. It sets its block's
 * POWERED property when any valid vehicle in the same level is holding at a stop within RADIUS of
 * the block centre. The state is written only when it changes, and neighbours are then notified so
 * adjacent redstone reacts.
 */
package io.github.lanmenia.block;

import io.github.lanmenia.driver.DriverController;
import io.github.lanmenia.driver.DriverManager;

import net.minecraft.core.BlockPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;

/** Powers the stop sensor while a driver is holding at a stop within {@link #RADIUS} of it. */
public final class StopSensorBlockEntity extends BlockEntity {

    public static final double RADIUS = 6.0D;
    private static final int INTERVAL = 5;

    private int ticks;

    public StopSensorBlockEntity(BlockPos pos, BlockState state) {
        super(ModBlocks.STOP_SENSOR_ENTITY.get(), pos, state);
    }

    public static void serverTick(Level level, BlockPos pos, BlockState state, StopSensorBlockEntity sensor) {
        // The counter rises every tick, and only ticks 5, 10, 15 and so on carry on past this
        // check.
        if (++sensor.ticks % INTERVAL != 0) return;
        boolean powered = isDriverStoppedNear(level, pos);
        // An unchanged value returns here, so no block update or neighbour notification is sent
        // every five ticks.
        if (powered == state.m_61143_(StopSensorBlock.POWERED)) return;
        level.m_7731_(pos, state.m_61124_(StopSensorBlock.POWERED, powered), 3);
        level.m_46672_(pos, state.m_60734_());
    }

    private static boolean isDriverStoppedNear(Level level, BlockPos pos) {
        Vec3 centre = Vec3.m_82512_(pos);
        for (DriverController session : DriverManager.get().sessions()) {
            if (session.vehicle().isValid()
                    && session.vehicle().vehicleEntity().m_9236_() == level
                    && session.isHoldingAtStop()
                    && session.vehicle().position().m_82509_(centre, RADIUS)) return true;
        }
        return false;
    }
}
