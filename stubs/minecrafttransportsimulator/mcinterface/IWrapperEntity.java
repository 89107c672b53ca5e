// Stand-in for Immersive Vehicles' IWrapperEntity (another mod; no registry serves it): only what LanmeNia uses.
package minecrafttransportsimulator.mcinterface;

import java.util.UUID;

public interface IWrapperEntity {
    UUID getID();
}
