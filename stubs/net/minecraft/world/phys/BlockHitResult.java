// Stand-in for Minecraft's BlockHitResult (the host; no registry serves it): only what LanmeNia calls.
package net.minecraft.world.phys;

import net.minecraft.core.BlockPos;

public final class BlockHitResult extends HitResult {
    private final BlockPos pos;

    /** A hit on the block at {@code pos}; a null pos is a miss. */
    public BlockHitResult(Vec3 location, BlockPos pos) {
        super(location);
        this.pos = pos;
    }

    public static BlockHitResult miss(Vec3 location) { return new BlockHitResult(location, null); }

    @Override
    public Type m_6662_() { return pos == null ? Type.MISS : Type.BLOCK; }
}
