package io.github.lanmenia.init;

import io.github.lanmenia.block.ModBlocks;
import io.github.lanmenia.item.GuideBookItem;
import io.github.lanmenia.item.RoutePlannerItem;

import net.minecraft.core.registries.Registries;
import net.minecraft.world.item.Item;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * All LanmeNia items.
 */
public final class ModItems {

	/**
	 * Items are created lazily by the supplier; calling get() on an entry before registration runs
	 * fails.
	 */
	public static final DeferredRegister<Item> REGISTRY =
		DeferredRegister.create(Registries.f_256913_, "lanmenia");

	/** The route planner tool; stacks to one. */
	public static final RegistryObject<RoutePlannerItem> ROUTE_PLANNER = REGISTRY.register("route_planner",
		() -> new RoutePlannerItem(new Item.Properties().m_41487_(1)));

	/** Item form of the stop sensor block. */
	public static final RegistryObject<Item> STOP_SENSOR = REGISTRY.register("stop_sensor", ModBlocks::stopSensorItem);

	/** The guide book; stacks to one and opens the guide on the client. No creative-tab entry. */
	public static final RegistryObject<GuideBookItem> GUIDE_BOOK = REGISTRY.register("guide_book",
		() -> new GuideBookItem(new Item.Properties().m_41487_(1)));

	/**
	 * Holder of static registry entries only; never instantiated.
	 */
	private ModItems() {
	}
}
