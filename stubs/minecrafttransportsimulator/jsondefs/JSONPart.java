// Stand-in for Immersive Vehicles' JSONPart (another mod; no registry serves it): only what LanmeNia uses.
package minecrafttransportsimulator.jsondefs;

import java.util.ArrayList;
import java.util.List;

public class JSONPart {
    public JSONPartEngine engine;
    public JSONPartGroundDevice ground;

    public static class JSONPartEngine {
        public boolean isAutomatic;
        public float jetPowerFactor;
        public List<Float> gearRatios = new ArrayList<>(List.of(-4.0F, 4.0F, 2.5F, 1.6F, 1.0F));
        public List<Integer> upShiftRPM;
        public List<Integer> downShiftRPM;
        public int shiftSpeed = 20;
        public int idleRPM = 800;
        public int maxRPM = 6000;
        public int maxSafeRPM = 5000;
        public int revlimitRPM;
        /** Fluid this engine burns (a fluid's path, e.g. "diesel"). */
        public String fuelType = "diesel";
        /** Fuel burnt per tick at max rpm. */
        public double fuelConsumption = 0.2;
        /** Speed gained per tick at full throttle, in blocks per tick. */
        public double power = 0.01;
    }

    public static class JSONPartGroundDevice {
        public boolean isWheel = true;
        public boolean isTread;
        public float height = 0.75F;
    }
}
