// Stand-in for Immersive Vehicles' IWrapperPlayer (another mod; no registry serves it): only what LanmeNia uses.
package minecrafttransportsimulator.mcinterface;

public interface IWrapperPlayer extends IWrapperEntity {
}
