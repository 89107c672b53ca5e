/*
 * Registers a single creative tab through a deferred register for the lanmenia namespace. Its
 * contents lambda adds the route planner and then the stop sensor.
 */
package io.github.lanmenia.init;

import net.minecraft.core.registries.Registries;
import net.minecraft.network.chat.Component;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.registries.DeferredRegister;
import net.minecraftforge.registries.RegistryObject;

/**
 * Creative tabs.
 */
public final class ModCreativeTabs {

	public static final DeferredRegister<CreativeModeTab> REGISTRY =
		DeferredRegister.create(Registries.f_279569_, "lanmenia");

	/**
	 * Every ModItems get() call sits inside a lambda, so items are looked up when the tab is
	 * built, not when this class loads.
	 */
	public static final RegistryObject<CreativeModeTab> MAIN = REGISTRY.register("main", () ->
		CreativeModeTab.builder()
			.m_257941_(Component.m_237115_("itemGroup.lanmenia"))
			.m_257737_(() -> ModItems.ROUTE_PLANNER.get().m_7968_())
			.m_257501_((parameters, output) -> {
				// Items appear in the order they are added here.
				output.m_246326_(ModItems.ROUTE_PLANNER.get());
				output.m_246326_(ModItems.STOP_SENSOR.get());
			})
			.m_257652_());

	private ModCreativeTabs() {
	}
}
