/*
 * Defines the driving task for maids. registerData binds a task data key to
 * MaidDriveSettings.CODEC, and settings and setSettings read and write each maid's settings
 * through that key. createBrainTasks gives the maid a MaidDriveBehaviour. The task config screen
 * opens the route picker over the network instead of a container menu. Until the key is
 * registered, reads return MaidDriveSettings.UNSET and writes are dropped.
 */
package io.github.lanmenia.compat.touhoulittlemaid;

import com.github.tartaricacid.touhoulittlemaid.api.entity.data.TaskDataKey;
import com.github.tartaricacid.touhoulittlemaid.api.task.IMaidTask;
import com.github.tartaricacid.touhoulittlemaid.entity.data.TaskDataRegister;
import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;
import com.mojang.datafixers.util.Pair;

import io.github.lanmenia.LanmeNia;
import io.github.lanmenia.init.ModItems;
import io.github.lanmenia.network.ModNetwork;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.world.MenuProvider;
import net.minecraft.world.entity.ai.behavior.BehaviorControl;
import net.minecraft.world.entity.player.Inventory;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.inventory.AbstractContainerMenu;
import net.minecraft.world.item.ItemStack;

/**
 * The driving maid task.
 *
 * <p>Its task config screen is the route picker.
 */
public final class TaskDriving implements IMaidTask {

    public static final ResourceLocation UID = LanmeNia.id("driving");

    private static final ResourceLocation DATA_ID = LanmeNia.id("drive_settings");

    /** {@code null} until registered; until then everything reads defaults. */
    private static TaskDataKey<MaidDriveSettings> settingsKey;

    /** Called from {@link LanmeNiaMaidExtension#registerTaskData}. */
    static void registerData(TaskDataRegister register) {
        // The returned key is the only handle to the stored settings; every read and write below
        // goes through it.
        settingsKey = register.register(DATA_ID, MaidDriveSettings.CODEC);
    }

    public static MaidDriveSettings settings(EntityMaid maid) {
        // Before registration there is no key to read with, so every maid reads as UNSET: no
        // route, full speed, no destination.
        if (settingsKey == null) {
            return MaidDriveSettings.UNSET;
        }
        final MaidDriveSettings stored = maid.getData(settingsKey);
        // A maid whose data is null reads as UNSET instead, so callers such as MaidDriveBehaviour
        // can call hasRoute without a null check.
        return stored == null ? MaidDriveSettings.UNSET : stored;
    }

    public static void setSettings(EntityMaid maid, MaidDriveSettings settings) {
        if (settingsKey == null) {
            // Without a key the write is dropped silently, and the maid keeps reading UNSET.
            return;
        }
        maid.setAndSyncData(settingsKey, settings);
    }

    @Override
    public ResourceLocation getUid() {
        return UID;
    }

    @Override
    public ItemStack getIcon() {
        return new ItemStack(ModItems.ROUTE_PLANNER.get());
    }

    @Override
    public SoundEvent getAmbientSound(EntityMaid maid) {
        return SoundEvents.f_12070_;
    }

    @Override
    public List<Pair<Integer, BehaviorControl<? super EntityMaid>>> createBrainTasks(EntityMaid maid) {
        final List<Pair<Integer, BehaviorControl<? super EntityMaid>>> tasks = new ArrayList<>();
        // Each call builds its own MaidDriveBehaviour, so its cooldown and last reported failure
        // are not shared between maids.
        tasks.add(Pair.of(5, new MaidDriveBehaviour()));
        return tasks;
    }

    @Override
    public MenuProvider getTaskConfigGuiProvider(EntityMaid maid) {
        return new RoutePickerProvider(maid);
    }

    /**
     * Opens the route picker screen instead of a container menu; no menu is returned.
     */
    private record RoutePickerProvider(EntityMaid maid) implements MenuProvider {

        @Override
        public Component m_5446_() {
            return Component.m_237115_("lanmenia.screen.maid_routes");
        }

        @Override
        public AbstractContainerMenu m_7208_(int containerId, Inventory inventory, Player player) {
            // The screen is opened only for a server player, filled with the maid's entity id and
            // her current route, speed and destination; otherwise nothing is sent.
            if (player instanceof ServerPlayer serverPlayer) {
                final MaidDriveSettings settings = TaskDriving.settings(maid);
                ModNetwork.openMaidRouteScreen(serverPlayer, maid.m_19879_(),
                        settings.routeName(), settings.speedPercent(), settings.destination());
            }
            // No container menu is returned; the screen is the one sent by openMaidRouteScreen.
            return null;
        }
    }
}
