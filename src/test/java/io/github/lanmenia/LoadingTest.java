package io.github.lanmenia;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertInstanceOf;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import io.github.lanmenia.api.LanmeNiaApi;
import io.github.lanmenia.block.ModBlocks;
import io.github.lanmenia.block.StopSensorBlockEntity;
import io.github.lanmenia.config.LanmeNiaClientConfig;
import io.github.lanmenia.config.LanmeNiaConfig;
import io.github.lanmenia.init.ModCreativeTabs;
import io.github.lanmenia.init.ModItems;

import java.nio.file.Path;
import java.util.List;
import java.util.Optional;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.config.ModConfig;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The host loads the mod; its registers, configs, adapters and the freeze are in place. */
class LoadingTest {

    @Test
    void modLoads(@TempDir Path dir) {
        // Everything after this line assumes the mod is loaded once TestWorld is built.
        TestWorld w = new TestWorld(dir);
        assertSame(ModItems.ROUTE_PLANNER.get(), BuiltInRegistries.ITEM.get(LanmeNia.id("route_planner")));
        assertSame(ModItems.GUIDE_BOOK.get(), BuiltInRegistries.ITEM.get(LanmeNia.id("guide_book")));
        assertSame(ModBlocks.STOP_SENSOR.get(), BuiltInRegistries.BLOCK.get(LanmeNia.id("stop_sensor")));
        // Order matters: the server config is expected before the client one.
        assertEquals(List.of(new ModConfig(ModConfig.Type.SERVER, LanmeNiaConfig.SPEC),
                new ModConfig(ModConfig.Type.CLIENT, LanmeNiaClientConfig.SPEC)), ModLoadingContext.get().configs());

        // The stop sensor item places its block, which gets the registered block entity type.
        w.player.setItemInHand(InteractionHand.MAIN_HAND, new ItemStack(BuiltInRegistries.ITEM.get(LanmeNia.id("stop_sensor"))));
        // Using the item on the top face of the block at y 63 places the sensor one block above,
        // at y 64.
        w.player.useItemOn(new BlockPos(3, 63, 3), Direction.UP, InteractionHand.MAIN_HAND);
        BlockPos placed = new BlockPos(3, 64, 3);
        assertSame(ModBlocks.STOP_SENSOR.get(), w.level.m_8055_(placed).m_60734_());
        assertInstanceOf(StopSensorBlockEntity.class, w.level.m_7702_(placed));

        // The creative tab lists the planner and the sensor, not the guide book.
        assertEquals(List.of(ModItems.ROUTE_PLANNER.get(), ModItems.STOP_SENSOR.get()),
                ModCreativeTabs.MAIN.get().getDisplayItems().stream().map(ItemStack::getItem).toList());

        // Common setup registered the adapters of the listed mods, highest priority first, then froze.
        assertEquals(List.of(LanmeNia.id("touhou_little_maid"), LanmeNia.id("tagged")),
                LanmeNiaApi.registeredDriverAdapters());
        assertEquals(List.of(LanmeNia.id("ultimate_car"), LanmeNia.id("immersive_vehicles")),
                LanmeNiaApi.registeredVehicleAdapters());
        // After the freeze, both kinds of registration throw, whatever the priority or adapter.
        assertThrows(IllegalStateException.class,
                () -> LanmeNiaApi.registerDriverAdapter(LanmeNia.id("late"), 0, entity -> Optional.empty()));
        assertThrows(IllegalStateException.class,
                () -> LanmeNiaApi.registerVehicleAdapter(LanmeNia.id("late"), 0, entity -> Optional.empty()));
    }
}
