// Stand-in for Immersive Vehicles' JSONVehicle (another mod; no registry serves it): only what LanmeNia uses.
package minecrafttransportsimulator.jsondefs;

public class JSONVehicle {
    public String systemName = "vehicle";
    public General general = new General();
    public Motorized motorized = new Motorized();

    public static class General {
        public String name;
    }

    public static class Motorized {
        public boolean isAircraft;
        public boolean isBlimp;
        public int fuelCapacity = 10000;
        public double axleRatio = 8.0;
    }
}
