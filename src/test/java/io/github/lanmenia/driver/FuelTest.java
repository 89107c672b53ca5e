package io.github.lanmenia.driver;

import static org.junit.jupiter.api.Assertions.*;

import de.maxhenkel.car.entity.car.base.EntityCarFuelBase;

import io.github.lanmenia.TestWorld;
import io.github.lanmenia.api.NodeKind;
import io.github.lanmenia.api.RouteMode;

import java.nio.file.Path;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.capabilities.ForgeCapabilities;
import net.minecraftforge.common.util.LazyOptional;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class FuelTest {
    private TestWorld w;

    @BeforeEach
    void world(@TempDir Path dir) {
        w = new TestWorld(dir);
    }

    /** A square circuit of 20 blocks a side at x, looped. */
    private DriverController loop(String name, double x, int fuel) {
        Drive.route(w, name, RouteMode.LOOP, Drive.node(x + 0.5, 0.5), Drive.node(x + 0.5, 20.5), Drive.node(x + 20.5, 20.5),
                Drive.node(x + 20.5, 0.5), Drive.node(x + 5.5, 0.5));
        PathfinderMob zombie = w.zombie(x + 3, 64, -6);
        Drive.start(w, zombie, w.car(x + 0.5, 64, -4, fuel), name);
        return Drive.session(zombie);
    }

    /** J10: the owner is warned once as the tank drops under 15 %; an empty tank ends the session. */
    @Test
    void lowFuelWarningAndRunningOut() {
        DriverController low = loop("low", -60, 770);
        DriverController dry = loop("dry", 60, 25);
        w.tick(600);
        String warning = "entity.unregistered is low on fuel (15%).";
        assertEquals(1, w.chat().stream().filter(warning::equals).count(), w.chat().toString());
        assertTrue(low.state().isActive(), "low is not empty: it drives on");
        assertEquals(DriverState.ERROR, dry.state());
        assertEquals("entity.unregistered has no fuel.", dry.errorReason().getString(), "the engine died and will not start");
        assertNull(Drive.session(dry.driver().entity()));
    }

    /** J10: at a fuel stop the driver fills up from a pump beside it, then drives on. */
    @Test
    void refuelsFromAPumpAtAFuelStop() {
        BlockPos at = new BlockPos(3, 64, 20);
        w.level.m_7731_(at, PUMP.defaultBlockState(), 3);
        Pump pump = (Pump) w.level.m_7702_(at);
        Drive.route(w, "fuel", RouteMode.ONE_WAY, Drive.node(0.5, 0.5),
                Drive.node(0.5, 20.5).withKind(NodeKind.FUEL_STOP), Drive.node(0.5, 40.5));
        PathfinderMob zombie = w.zombie(3, 64, -6);
        EntityCarFuelBase car = w.car(0.5, 64, -4, 1000);
        Drive.start(w, zombie, car, "fuel");
        DriverController c = Drive.session(zombie);
        assertTrue(Drive.until(w, 200, c::isHoldingAtStop), "held at the fuel stop");
        int before = car.getFuelAmount();
        assertTrue(Drive.until(w, 600, () -> c.progress().startsWith("3/")), "left once full");
        assertTrue(car.getFuelAmount() >= 0.98 * car.getMaxFuel(), "filled up: " + car.getFuelAmount());
        // What the pump gave, less what the idling engine burnt meanwhile (a unit every 10 ticks).
        assertEquals(10000 - pump.amount, car.getFuelAmount() - before, 50, "from the pump");
        assertTrue(Drive.until(w, 300, () -> c.state() == DriverState.ARRIVED));
    }

    private static final Block PUMP = new Pump.PumpBlock();
    private static final BlockEntityType<Pump> PUMP_TYPE = BlockEntityType.Builder.m_155273_(Pump::new, PUMP).m_58966_(null);

    /** A fuel pump: a block entity holding 10000 of the cars' fuel behind Forge's fluid-handler capability. */
    static final class Pump extends BlockEntity implements IFluidHandler {
        int amount = 10000;

        Pump(BlockPos pos, BlockState state) {
            super(PUMP_TYPE, pos, state);
        }

        @Override
        public <T> LazyOptional<T> getCapability(Capability<T> capability, Direction side) {
            return capability == ForgeCapabilities.FLUID_HANDLER ? LazyOptional.of(() -> this).cast() : super.getCapability(capability, side);
        }

        @Override public int getTanks() { return 1; }
        @Override public FluidStack getFluidInTank(int tank) { return new FluidStack(TestWorld.BIO_DIESEL, amount); }
        @Override public int getTankCapacity(int tank) { return 10000; }
        @Override public int fill(FluidStack resource, FluidAction action) { return 0; }

        @Override
        public FluidStack drain(FluidStack resource, FluidAction action) {
            int drawn = resource.getFluid() == TestWorld.BIO_DIESEL ? Math.min(amount, resource.getAmount()) : 0;
            if (action.execute()) amount -= drawn;
            return drawn == 0 ? FluidStack.EMPTY : new FluidStack(TestWorld.BIO_DIESEL, drawn);
        }

        static final class PumpBlock extends Block implements EntityBlock {
            PumpBlock() {
                super(BlockBehaviour.Properties.m_284310_());
            }

            @Override
            public BlockEntity newBlockEntity(BlockPos pos, BlockState state) {
                return new Pump(pos, state);
            }
        }
    }
}
