// Stand-in for Forge's ModConfig (the host; no registry serves it): only what LanmeNia calls.
package net.minecraftforge.fml.config;

import net.minecraftforge.common.ForgeConfigSpec;

public record ModConfig(ModConfig.Type type, ForgeConfigSpec spec) {
    public enum Type {
        CLIENT, SERVER
    }
}
