// Stand-in for Minecraft's BlockEntity with Forge's capability lookup (the host; no registry serves it): only what LanmeNia calls.
package net.minecraft.world.level.block.entity;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraftforge.common.capabilities.Capability;
import net.minecraftforge.common.util.LazyOptional;

import org.jetbrains.annotations.Nullable;

public abstract class BlockEntity {
    private final BlockEntityType<?> type;

    public BlockEntity(BlockEntityType<?> type, BlockPos pos, BlockState state) {
        // Pos and state are dropped; Minecraft keeps both.
        this.type = type;
    }

    public BlockEntityType<?> getType() {
        return type;
    }

    /** No capabilities unless a block entity offers some. */
    public <T> LazyOptional<T> getCapability(Capability<T> capability, @Nullable Direction side) {
        return LazyOptional.empty();
    }
}
