package io.github.lanmenia.item;

import io.github.lanmenia.client.GuideClient;

import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResultHolder;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * The guide book: right-click opens the guide screen. The guide is client-side only, so the
 * server has nothing to do beyond letting the hand swing.
 */
public class GuideBookItem extends Item {

	public GuideBookItem(Properties properties) {
		super(properties);
	}

	/**
	 * Runs on both sides, but only the client branch does anything.
	 */
	@Override
	public InteractionResultHolder<ItemStack> m_7203_(Level level, Player player, InteractionHand hand) {
		// The held stack is returned as it is, so reading the guide uses nothing up.
		ItemStack stack = player.m_21120_(hand);
		// GuideClient is only touched on the client side, so a dedicated server never loads it.
		if (level.f_46443_) {
			GuideClient.open();
		}
		// Same result as the planner: success on the client so the hand animates, no swing on the
		// server.
		return InteractionResultHolder.m_19092_(stack, level.f_46443_);
	}
}
