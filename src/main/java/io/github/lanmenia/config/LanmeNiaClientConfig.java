/*
 * Builds the client config spec once in the static initializer. configure runs the private
 * constructor with a builder, and the returned pair supplies both the spec to register and the
 * instance whose value fields are read at runtime.
 */
package io.github.lanmenia.config;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * Client-side presentation preferences.
 */
public final class LanmeNiaClientConfig {

    public static final ForgeConfigSpec SPEC;
    public static final LanmeNiaClientConfig CLIENT;

    static {
        // configure calls the constructor, which defines every entry before the spec is built.
        Pair<LanmeNiaClientConfig, ForgeConfigSpec> pair = new ForgeConfigSpec.Builder()
                .configure(LanmeNiaClientConfig::new);
        CLIENT = pair.getLeft();
        SPEC = pair.getRight();
    }

    public final ForgeConfigSpec.BooleanValue routeVisualization;
    public final ForgeConfigSpec.IntValue routeVisualizationRange;

    private LanmeNiaClientConfig(ForgeConfigSpec.Builder builder) {
        // Both entries sit in the "visualization" section; pop closes it before the spec is built.
        builder.comment("Route overlay").push("visualization");
        routeVisualization = builder
                .comment("Draw the route sent by /lanmenia route show. Turning this off hides the",
                        "overlay without having to remember to hide each route.")
                .define("routeVisualization", true);
        // Defaults to 128, and values outside 16 to 512 are rejected.
        routeVisualizationRange = builder
                .comment("Maximum distance from the camera at which route segments are drawn.")
                .defineInRange("routeVisualizationRange", 128, 16, 512);
        builder.pop();
    }
}
