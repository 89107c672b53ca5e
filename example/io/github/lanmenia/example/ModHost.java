package io.github.lanmenia.example;

import com.github.tartaricacid.touhoulittlemaid.api.ILittleMaid;
import com.github.tartaricacid.touhoulittlemaid.entity.data.TaskDataRegister;
import com.github.tartaricacid.touhoulittlemaid.entity.task.TaskManager;

import io.github.lanmenia.LanmeNia;
import io.github.lanmenia.client.ClientEvents;
import io.github.lanmenia.compat.CompatBootstrap;
import io.github.lanmenia.compat.touhoulittlemaid.LanmeNiaMaidExtension;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.core.registries.Registries;
import net.minecraft.locale.Language;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.Level;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.event.RegisterCommandsEvent;
import net.minecraftforge.event.level.LevelEvent;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModList;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;
import net.minecraftforge.registries.RegisterEvent;

/**
 * What Forge does to load LanmeNia, in the stand-in host where client and server share one process.
 * Mod loading happens once per process ({@link #load}); servers can then be started and stopped.
 */
public final class ModHost {
    /** The mod's @Mod.EventBusSubscriber classes, client ones included since both sides run here. */
    private static final List<Class<?>> SUBSCRIBERS = List.of(ClientEvents.class);
    /** Registries in the order Forge fires their registration: blocks, then items, then the rest. */
    private static final List<ResourceKey<? extends Registry<?>>> REGISTRY_ORDER = List.of(Registries.f_256747_,
            Registries.f_256913_, Registries.f_256939_, Registries.f_256922_, Registries.f_279569_);

    /**
     * Set on the first load and never cleared, because mod loading runs once per process.
     */
    private static ModHost loaded;

    private final List<String> mods;
    private MinecraftServer server;
    private Commands commands;

    /**
     * Loads LanmeNia with the other mods listed (e.g. "touhou_little_maid", "car", "mts"). Mod loading
     * runs once per process: a later call returns the same host and must list the same mods.
     */
    public static synchronized ModHost load(String... otherMods) {
        // minecraft, forge and LanmeNia always come first, so callers list only the other mods.
        List<String> mods = new ArrayList<>(List.of("minecraft", "forge", LanmeNia.MOD_ID));
        mods.addAll(List.of(otherMods));
        if (loaded == null) loaded = new ModHost(mods);
        // The comparison is on the ordered list: load("car", "mts") after load("mts", "car")
        // throws, even though the same mods are named.
        if (!loaded.mods.equals(mods)) throw new IllegalStateException("Mods already loaded as " + loaded.mods);
        return loaded;
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private ModHost(List<String> mods) {
        this.mods = List.copyOf(mods);
        // Filled before the mod is constructed, so the isLoaded check below, and any listener that
        // asks, sees the listed mods.
        ModList.get().setLoaded(mods);
        new LanmeNia();
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();
        // Blocks are registered before items, in REGISTRY_ORDER. A key with no built-in registry
        // still has its event posted, but the values given to it are dropped.
        for (ResourceKey key : REGISTRY_ORDER) {
            BuiltInRegistries.MappedRegistry registry = BuiltInRegistries.byKey(key);
            modBus.post(new RegisterEvent(key, (id, value) -> {
                if (registry != null) registry.register(id, value);
            }));
        }
        for (Class<?> subscriber : SUBSCRIBERS) {
            // A class in SUBSCRIBERS without the annotation is skipped rather than registered.
            if (subscriber.isAnnotationPresent(Mod.EventBusSubscriber.class)) MinecraftForge.EVENT_BUS.register(subscriber);
        }
        FMLCommonSetupEvent setup = new FMLCommonSetupEvent();
        modBus.post(setup);
        // Work queued by setup listeners runs here, after the event has reached all of them.
        setup.runEnqueuedWork();
        // Touhou Little Maid hands each @LittleMaidExtension class its task data register and task manager.
        if (ModList.get().isLoaded(CompatBootstrap.TLM_MOD_ID)) {
            ILittleMaid extension = new LanmeNiaMaidExtension();
            extension.registerTaskData(TaskDataRegister.get());
            extension.addMaidTask(TaskManager.get());
        }
        // Only client configs load here. Server configs load with each server in startServer.
        loadConfigs(ModConfig.Type.CLIENT);
        // Each listed mod's language is loaded, minecraft and forge included.
        mods.forEach(Language::loadModLanguage);
    }

    private static void loadConfigs(ModConfig.Type type) {
        ModLoadingContext.get().configs().stream().filter(config -> config.type() == type)
                .forEach(config -> config.spec().load());
    }

    /** Starts a server in {@code folder} (stopping any running one): server configs load, commands register. */
    public MinecraftServer startServer(Path folder) {
        // One server at a time: a running one is stopped first, which also resets the client.
        if (server != null) stopServer();
        server = new MinecraftServer(folder);
        loadConfigs(ModConfig.Type.SERVER);
        // A new dispatcher per server, so commands registered for an earlier server do not carry
        // over. RegisterCommandsEvent listeners fill it again.
        commands = new Commands();
        MinecraftForge.EVENT_BUS.post(new RegisterCommandsEvent(commands.getDispatcher()));
        return server;
    }

    /** Logs a player in (the logged-in event is posted); the first becomes the player at this process's client. */
    public ServerPlayer login(String name) {
        ServerPlayer player = server.login(name);
        Minecraft client = Minecraft.getInstance();
        // Only the first player to log in becomes the client's player. Later logins stay
        // server-side until stopServer clears it.
        if (client.player == null) {
            client.player = player;
            // The client has its own, client-side copy of the player's level.
            client.level = new Level(player.m_9236_().m_46472_(), true);
        }
        return player;
    }

    /** Runs a line the player typed in chat, such as "/lanmenia route hide"; the command's result, 0 on failure. */
    public int runCommand(ServerPlayer player, String line) {
        return commands.performPrefixedCommand(new CommandSourceStack(player), line);
    }

    /** Stops the server (the stopping event is posted, data saved) and disconnects the client: its screen closes, its level unloads. */
    public void stopServer() {
        server.stop();
        server = null;
        commands = null;
        Minecraft client = Minecraft.getInstance();
        client.setScreen(null);
        // The unload event is posted while client.level is still set, before both client fields
        // are cleared.
        if (client.level != null) MinecraftForge.EVENT_BUS.post(new LevelEvent.Unload(client.level));
        client.player = null;
        client.level = null;
    }
}
