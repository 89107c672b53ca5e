// Stand-in for Immersive Vehicles' EntityFluidTank (another mod; no registry serves it): only what LanmeNia uses.
package minecrafttransportsimulator.entities.instances;

/** A tank of one fluid, named by its path and the mod it came from ("wildcard" matches any mod). */
public class EntityFluidTank {
    private final int maxLevel;
    private String fluid = "";
    private String fluidMod = "";
    private double fluidLevel;

    public EntityFluidTank(int maxLevel) {
        this.maxLevel = maxLevel;
    }

    public double getFluidLevel() {
        return fluidLevel;
    }

    public int getMaxLevel() {
        return maxLevel;
    }

    public String getFluid() {
        return fluid;
    }

    public String getFluidMod() {
        return fluidMod;
    }

    /** How much of maxAmount fits; taken in when doFill. */
    public double fill(String fluid, String fluidMod, double maxAmount, boolean doFill) {
        if (fluidLevel > 0 && (!this.fluid.equals(fluid)
                || !(this.fluidMod.equals(fluidMod) || "wildcard".equals(fluidMod) || "wildcard".equals(this.fluidMod)))) {
            return 0;
        }
        double amount = Math.max(0, Math.min(maxAmount, maxLevel - fluidLevel));
        if (doFill && amount > 0) {
            if (fluidLevel <= 0) {
                this.fluid = fluid;
                this.fluidMod = fluidMod;
            }
            fluidLevel += amount;
        }
        return amount;
    }

    /** Takes up to maxAmount out; an emptied tank forgets its fluid. */
    public double drain(double maxAmount, boolean doDrain) {
        double amount = Math.max(0, Math.min(maxAmount, fluidLevel));
        if (doDrain) {
            fluidLevel -= amount;
            if (fluidLevel <= 0) {
                fluidLevel = 0;
                fluid = "";
                fluidMod = "";
            }
        }
        return amount;
    }
}
