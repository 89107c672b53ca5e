/*
 * Places two sensors beside a one-way route, 3.5 and 12.5 blocks from a stop node. A zombie then
 * drives through the stop, and the test polls each sensor's signal and the power of the block
 * beside the near one while the zombie holds at the stop and after it leaves.
 */
package io.github.lanmenia.server;

import static io.github.lanmenia.driver.Drive.node;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import de.maxhenkel.car.entity.car.base.EntityCarFuelBase;

import io.github.lanmenia.TestWorld;
import io.github.lanmenia.api.RouteMode;
import io.github.lanmenia.block.ModBlocks;
import io.github.lanmenia.driver.Drive;
import io.github.lanmenia.init.ModItems;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A placed stop sensor gives signal 15 while a driver holds at a stop within 6 blocks. */
class StopSensorTest {

    private static BlockPos place(TestWorld w, int x, int z) {
        // Kept so the player's hand can be given the planner back after placing.
        ItemStack planner = w.planner();
        w.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(ModItems.STOP_SENSOR.get()));
        // Used on the top face of the block at y 63, so the sensor lands at y 64, the position
        // checked below.
        w.player.useItemOn(new BlockPos(x, 63, z), Direction.UP, InteractionHand.MAIN_HAND);
        w.player.setItemInHand(InteractionHand.MAIN_HAND, planner);
        BlockPos pos = new BlockPos(x, 64, z);
        assertTrue(w.level.m_8055_(pos).m_60713_(ModBlocks.STOP_SENSOR.get()), "placed");
        return pos;
    }

    private static int signal(TestWorld w, BlockPos pos) {
        return w.level.m_8055_(pos).getSignal(w.level, pos, Direction.UP);
    }

    @Test
    void powersWhileADriverHoldsAtANearbyStop(@TempDir Path dir) {
        TestWorld w = new TestWorld(dir);
        BlockPos near = place(w, 4, 20);
        BlockPos far = place(w, 13, 20);
        Drive.route(w, "stops", RouteMode.ONE_WAY, node(0.5, 0.5), node(0.5, 10.5),
                node(0.5, 20.5).withStopTicks(60), node(0.5, 40.5), node(0.5, 60.5));
        EntityCarFuelBase car = w.car(0.5, 64, -2, 2000);
        var zombie = w.zombie(2, 64, -2);
        Drive.start(w, zombie, car, "stops");

        // Polls for up to 400 ticks for full strength 15 at the near sensor.
        assertTrue(Drive.until(w, 400, () -> signal(w, near) == 15), "on while holding at the stop");
        // Within 3 blocks of z 20.5, which shows the signal came on while the car stood at the
        // stop.
        assertTrue(Math.abs(car.m_20189_() - 20.5) < 3, "the car stands at the stop");
        assertTrue(w.level.m_276867_(near.relative(Direction.EAST)), "a neighbour is powered");
        // The far sensor is 12.5 blocks from the stop on x, outside the 6-block range.
        assertEquals(0, signal(w, far), "a sensor 12 blocks away stays off");
        assertTrue(Drive.until(w, 200, () -> !Drive.session(zombie).isHoldingAtStop()), "moves on");
        // Allows at most 5 ticks after the hold ends for the signal to drop to 0.
        assertTrue(Drive.until(w, 5, () -> signal(w, near) == 0), "off once the driver has left the stop");
        assertFalse(w.level.m_276867_(near.relative(Direction.EAST)));
    }
}
