/*
 * Runs at startup to wire in integrations. The generic tagged-driver adapter is registered first
 * and unconditionally. Each optional mod is then checked by id and, if loaded, its registration
 * runs through the shared helper. That helper collects the display names of successful
 * integrations into one list for a closing summary log.
 */
package io.github.lanmenia.compat;

import io.github.lanmenia.LanmeNia;
import io.github.lanmenia.compat.generic.GenericDriverCompat;
import io.github.lanmenia.compat.immersivevehicles.ImmersiveVehiclesCompat;
import io.github.lanmenia.compat.touhoulittlemaid.TlmCompat;
import io.github.lanmenia.compat.ultimatecar.UltimateCarCompat;

import java.util.ArrayList;
import java.util.List;

import net.minecraftforge.fml.ModList;

/**
 * Loads optional integrations only when their target mod is present, resolving the
 * mod entrypoint lazily so an absent third-party library is never touched.
 *
 * <p>Integrations run best-effort: a failure in one is logged and does not prevent
 * the rest from loading.</p>
 */
public final class CompatBootstrap {
    public static final String TLM_MOD_ID = "touhou_little_maid";
    public static final String ULTIMATE_CAR_MOD_ID = "car";
    public static final String IMMERSIVE_VEHICLES_MOD_ID = "mts";

    private CompatBootstrap() {
    }

    public static void registerAll() {
        GenericDriverCompat.register();

        // Holds only the integrations whose registration finished without throwing, so the summary
        // reports real successes.
        List<String> loaded = new ArrayList<>();
        register(loaded, TLM_MOD_ID, "Touhou Little Maid", () -> TlmCompat.register());
        register(loaded, ULTIMATE_CAR_MOD_ID, "Ultimate Car", () -> UltimateCarCompat.register());
        register(loaded, IMMERSIVE_VEHICLES_MOD_ID, "Immersive Vehicles", () -> ImmersiveVehiclesCompat.register());
        // An empty list means none of the three mods was both present and registered without
        // error.
        if (loaded.isEmpty()) {
            LanmeNia.LOGGER.info("No compatible vehicle or companion mod found; routes and the generic driver tag are still available");
        } else {
            LanmeNia.LOGGER.info("Compatibility active: {}", String.join(", ", loaded));
        }
    }

    private static void register(List<String> loaded, String modId, String displayName, Runnable registration) {
        if (!ModList.get().isLoaded(modId)) {
            return;
        }
        try {
            registration.run();
            // The name is added only after run returns normally, so a registration that throws
            // partway is never reported as loaded.
            loaded.add(displayName);
            LanmeNia.LOGGER.info("Loaded {} compatibility", displayName);
        } catch (Throwable throwable) {
            LanmeNia.LOGGER.error("Could not load {} compatibility; Mob Drivers will run without it", displayName, throwable);
        }
    }
}
