// Stand-in for Minecraft's Blocks (the host; no registry serves it): air and the blocks LanmeNia names, as plain blocks.
package net.minecraft.world.level.block;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.level.block.state.BlockBehaviour;

public final class Blocks {
    public static final Block AIR = register("air");
    public static final Block f_152499_ = register("powder_snow");
    public static final Block f_50125_ = register("snow");
    public static final Block f_49994_ = register("gravel");
    public static final Block f_50135_ = register("soul_sand");
    public static final Block f_50136_ = register("soul_soil");
    /** A loose surface block whose id the stand-in does not know; it is left out of the registry. */
    public static final Block f_152481_ = new Block(BlockBehaviour.Properties.m_284310_());
    public static final Block f_50127_ = register("snow_block");
    public static final Block f_220864_ = register("mud");

    private static Block register(String path) {
        return BuiltInRegistries.BLOCK.register(new ResourceLocation("minecraft", path), new Block(BlockBehaviour.Properties.m_284310_()));
    }
}
