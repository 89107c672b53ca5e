/*
 * Declares the stop sensor block and its block entity type through two deferred registers. Each
 * entry is a supplier that runs when its register fires, not at class load. The block entity type
 * reads STOP_SENSOR.get(), so the block register has to fire first, and stopSensorItem likewise
 * reads the registered block.
 */
package io.github.lanmenia.block;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.BlockItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.SoundType;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockBehaviour;
import net.minecraft.world.level.material.MapColor;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/** The blocks this mod adds. */
public final class ModBlocks {

    /**
     * Both registers use the "lanmenia" namespace, so registry names here must match the mod id
     * used elsewhere, such as in ClientEvents.
     */
    public static final DeferredRegister<Block> REGISTRY =
            DeferredRegister.create(Registries.f_256747_, "lanmenia");

    public static final DeferredRegister<BlockEntityType<?>> ENTITIES =
            DeferredRegister.create(Registries.f_256922_, "lanmenia");

    /**
     * The block is built inside the supplier, so its properties are applied at registration time.
     */
    public static final RegistryObject<StopSensorBlock> STOP_SENSOR = REGISTRY.register("stop_sensor", () ->
            new StopSensorBlock(BlockBehaviour.Properties.m_284310_().m_284180_(MapColor.f_283818_)
                    .m_60913_(1.5F, 6.0F).m_60999_().m_60918_(SoundType.f_56742_)));

    /**
     * STOP_SENSOR is the only block this type is valid for, and reading it here relies on the
     * block register having already run.
     */
    public static final RegistryObject<BlockEntityType<StopSensorBlockEntity>> STOP_SENSOR_ENTITY =
            ENTITIES.register("stop_sensor", () -> BlockEntityType.Builder.m_155273_(
                    StopSensorBlockEntity::new, STOP_SENSOR.get()).m_58966_(null));

    private ModBlocks() {}

    /**
     * Returns a new BlockItem on each call, built from the registered block, so it can only run
     * after STOP_SENSOR has been filled.
     */
    public static Item stopSensorItem() {
        return new BlockItem(STOP_SENSOR.get(), new Item.Properties());
    }
}
