// Stand-in for Minecraft's UseOnContext (the host; no registry serves it): a player's use of the held stack on a block face.
package net.minecraft.world.item.context;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * Takes position and face directly, unlike Minecraft, whose context takes a BlockHitResult and
 * keeps the exact hit point.
 */
public class UseOnContext {
    private final Player player;
    private final InteractionHand hand;
    private final BlockPos clickedPos;
    private final Direction clickedFace;

    public UseOnContext(Player player, InteractionHand hand, BlockPos clickedPos, Direction clickedFace) {
        this.player = player;
        this.hand = hand;
        this.clickedPos = clickedPos;
        this.clickedFace = clickedFace;
    }

    public Player m_43723_() {
        return player;
    }

    public Level m_43725_() {
        return player.m_9236_();
    }

    public ItemStack m_43722_() {
        return player.m_21120_(hand);
    }

    public BlockPos m_8083_() {
        return clickedPos;
    }

    public Direction getClickedFace() {
        return clickedFace;
    }
}
