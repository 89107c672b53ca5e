/*
 * Registers one item-stack data component, the planner selection, under the "lanmenia" namespace;
 * its value is saved with PlannerSelection's codec and synced to clients with its stream codec.
 */
package io.github.lanmenia.init;

import com.mojang.serialization.Codec;

import io.github.lanmenia.item.PlannerSelection;

import net.minecraft.core.component.DataComponentType;
import net.minecraft.core.registries.Registries;
import net.neoforged.neoforge.registries.DeferredHolder;
import net.neoforged.neoforge.registries.DeferredRegister;

/**
 * The data components the mod attaches to item stacks.
 */
public final class ModComponents {

    /**
     * Entries are created only when this register is added to the mod event bus and the registry
     * event fires, so PLANNER_SELECTION.get() fails before that.
     */
    public static final DeferredRegister<DataComponentType<?>> REGISTRY =
        DeferredRegister.create(Registries.DATA_COMPONENT_TYPE, "lanmenia");

    /** The planner's selection. */
    public static final DeferredHolder<DataComponentType<?>, DataComponentType<PlannerSelection>> PLANNER_SELECTION =
        REGISTRY.register("planner_selection", () -> DataComponentType.<PlannerSelection>builder()
            .persistent(PlannerSelection.CODEC)
            .networkSynchronized(PlannerSelection.STREAM_CODEC)
            .build());

    private ModComponents() {}

    /**
     * Gives the codec that also backs the component's saving, without going through the registered
     * holder.
     */
    public static Codec<PlannerSelection> codec() {
        return PlannerSelection.CODEC;
    }
}
