// Stand-in for Immersive Vehicles' ConfigSystem (another mod; no registry serves it): only what LanmeNia uses.
package minecrafttransportsimulator.systems;

public final class ConfigSystem {
    public static Settings settings = new Settings();

    public static class Settings {
        public General general = new General();
    }

    public static class General {
        public DoubleEntry fuelUsageFactor = new DoubleEntry(1.0D);
    }

    public static class DoubleEntry {
        public double value;

        public DoubleEntry(double value) {
            this.value = value;
        }
    }
}
