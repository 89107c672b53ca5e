// Stand-in for Minecraft's BlockItem (the host; no registry serves it): places its block on the clicked face.
package net.minecraft.world.item;

import net.minecraft.core.BlockPos;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.context.UseOnContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;

public class BlockItem extends Item {
    private final Block block;

    public BlockItem(Block block, Item.Properties properties) {
        super(properties);
        this.block = block;
    }

    /** Places the block's default state next to the clicked face when that spot holds air. */
    @Override
    public InteractionResult m_6225_(UseOnContext context) {
        Level level = context.m_43725_();
        BlockPos pos = context.m_8083_().relative(context.getClickedFace());
        if (!level.m_8055_(pos).m_60713_(Blocks.AIR)) return InteractionResult.FAIL;
        if (level.f_46443_) return InteractionResult.SUCCESS;
        level.m_7731_(pos, block.defaultBlockState(), 3);
        // Unlike the game, this shrinks the stack even in creative mode.
        context.m_43722_().shrink(1);
        return InteractionResult.SUCCESS;
    }
}
