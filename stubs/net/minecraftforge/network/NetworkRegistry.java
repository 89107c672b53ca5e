// Stand-in for Forge's NetworkRegistry (the host; no registry serves it): only what LanmeNia calls.
package net.minecraftforge.network;

import java.util.function.Predicate;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraftforge.network.simple.SimpleChannel;

public class NetworkRegistry {
    /** The version a peer without the channel reports. */
    public record Absent(String version) {}

    public static final Absent ABSENT = new Absent("ABSENT");
    public static final String ACCEPTVANILLA = "ALLOWVANILLA";

    /**
     * In one process both sides run the same mod, so each side's acceptance test is checked against the
     * other side's version once, when the channel is made.
     */
    public static SimpleChannel newSimpleChannel(ResourceLocation name, Supplier<String> version,
            Predicate<String> clientAccepts, Predicate<String> serverAccepts) {
        if (!clientAccepts.test(version.get()) || !serverAccepts.test(version.get())) {
            throw new IllegalStateException("Channel " + name + " refuses its own version " + version.get());
        }
        return new SimpleChannel(name);
    }
}
