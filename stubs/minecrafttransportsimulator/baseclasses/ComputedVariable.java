// Stand-in for Immersive Vehicles' ComputedVariable (another mod; no registry serves it): only what LanmeNia uses.
package minecrafttransportsimulator.baseclasses;

public class ComputedVariable {
    public double currentValue;

    /** Sets the value; sendPacket would sync it to clients, which share this process here. */
    public void setTo(double value, boolean sendPacket) {
        currentValue = value;
    }
}
