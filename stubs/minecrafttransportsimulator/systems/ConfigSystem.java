// Stand-in for Immersive Vehicles' ConfigSystem (another mod; no registry serves it): only what LanmeNia uses.
package minecrafttransportsimulator.systems;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public final class ConfigSystem {
    public static Settings settings = new Settings();

    private ConfigSystem() {
    }

    public static class Settings {
        public General general = new General();
        public Fuel fuel = new Fuel();
    }

    public static class General {
        public DoubleEntry fuelUsageFactor = new DoubleEntry(1.0D);
    }

    public static class Fuel {
        /** Fuel type to the fluids (paths) that count as it, besides the fluid named like the type. */
        public Map<String, List<String>> fuels = new HashMap<>();
    }

    public static class DoubleEntry {
        public double value;

        public DoubleEntry(double value) {
            this.value = value;
        }
    }
}
