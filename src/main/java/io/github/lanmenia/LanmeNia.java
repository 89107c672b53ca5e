/*
 * Mod entry point: the loader runs the constructor once, which registers the server and client
 * configs, puts the ModBlocks, ModItems and ModCreativeTabs registries on the mod bus, sets up the
 * network, adds a common-setup listener and puts ServerEvents on the global Forge bus. During
 * common setup the compat adapters register first, and adapter registration is then closed by
 * queued work. Any adapter registered after that throws. The static id and debug helpers serve the
 * rest of the mod.
 */
package io.github.lanmenia;

import com.mojang.logging.LogUtils;

import io.github.lanmenia.api.LanmeNiaApi;
import io.github.lanmenia.block.ModBlocks;
import io.github.lanmenia.compat.CompatBootstrap;
import io.github.lanmenia.config.LanmeNiaClientConfig;
import io.github.lanmenia.config.LanmeNiaConfig;
import io.github.lanmenia.init.ModCreativeTabs;
import io.github.lanmenia.init.ModItems;
import io.github.lanmenia.network.ModNetwork;
import io.github.lanmenia.server.ServerEvents;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.common.MinecraftForge;
import net.minecraftforge.eventbus.api.IEventBus;
import net.minecraftforge.fml.ModLoadingContext;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.fml.config.ModConfig;
import net.minecraftforge.fml.event.lifecycle.FMLCommonSetupEvent;
import net.minecraftforge.fml.javafmlmod.FMLJavaModLoadingContext;

import org.slf4j.Logger;

/**
 * Mob Drivers — entry point.
 *
 * <p>Registers the configs, registries and network, then runs compat registration during common
 * setup and closes adapter registration afterwards.</p>
 */
@Mod(LanmeNia.MOD_ID)
public final class LanmeNia {

    public static final String MOD_ID = "lanmenia";
    public static final Logger LOGGER = LogUtils.getLogger();

    public LanmeNia() {
        IEventBus modBus = FMLJavaModLoadingContext.get().getModEventBus();

        ModLoadingContext.get().registerConfig(ModConfig.Type.SERVER, LanmeNiaConfig.SPEC);
        ModLoadingContext.get().registerConfig(ModConfig.Type.CLIENT, LanmeNiaClientConfig.SPEC);

        ModBlocks.REGISTRY.register(modBus);
        ModBlocks.ENTITIES.register(modBus);
        ModItems.REGISTRY.register(modBus);
        ModCreativeTabs.REGISTRY.register(modBus);

        ModNetwork.register();

        modBus.addListener(this::commonSetup);
        MinecraftForge.EVENT_BUS.register(ServerEvents.class);
    }

    private void commonSetup(FMLCommonSetupEvent event) {
        CompatBootstrap.registerAll();
        // Queued work runs after this event's handlers, so every registration from registerAll
        // above comes before freeze.
        event.enqueueWork(LanmeNiaApi::freeze);
    }

    /** Namespaced resource id under this mod. */
    public static ResourceLocation id(String path) {
        return new ResourceLocation(MOD_ID, path);
    }

    /** Debug log, enabled by the server config's debug flag once that config is loaded. */
    public static void debug(String message, Object... args) {
        // The server config is only readable once it is loaded, so calls made before then are
        // silently dropped.
        if (LanmeNiaConfig.SERVER != null && LanmeNiaConfig.SPEC.isLoaded()
                && LanmeNiaConfig.SERVER.debug.get()) {
            // Logged at info with a "[debug]" prefix, so it shows without changing logger levels;
            // args fill the {} placeholders.
            LOGGER.info("[debug] " + message, args);
        }
    }
}
