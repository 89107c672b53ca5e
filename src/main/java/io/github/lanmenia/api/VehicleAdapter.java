package io.github.lanmenia.api;

import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fluids.capability.IFluidHandler;

/**
 * The driver AI's only handle onto a vehicle.
 *
 * <p>{@code applyControls} is called with each driving command; the adapter is responsible
 * for the actual motion of the vehicle.
 */
public interface VehicleAdapter {

    /** The {@link Entity} to seat the driver onto — the vehicle body itself or a seat. */
    Entity vehicleEntity();

    /** Current world position of the vehicle body. */
    Vec3 position();

    /** Vehicle body yaw in degrees (Minecraft convention). */
    float yawDegrees();

    /** Maximum speed the AI may command, in blocks/tick. */
    double maxSpeedBlocksPerTick();

    /** World position to treat as the vehicle for boarding. Defaults to {@link #position()}. */
    default Vec3 boardingPoint() { return position(); }

    /** Apply one driving command. Implementations may ignore fields they do not support. */
    void applyControls(DriveInput input);

    /** Stop the vehicle. */
    void stop();

    /** Park the vehicle, engaging the handbrake when {@code applyHandbrake} is set. */
    default void park(boolean applyHandbrake) {}

    /** Reset controls a driver may have left behind. */
    default void releaseAbandonedControls() {}

    /** Why this vehicle is not ready to be driven, or empty when it is. */
    default Optional<Component> readinessProblem() { return Optional.empty(); }

    /** Fuel fraction in 0..1, or empty when the vehicle carries no fuel tank. */
    default OptionalDouble fuelFraction() { return OptionalDouble.empty(); }

    /** Fill the vehicle's tank from {@code source}. Returns whether anything moved. No-op by default. */
    default boolean refuelFrom(IFluidHandler source) { return false; }

    /** Switch the vehicle's lights: headlights on/off, a turn-signal state, and the beacon
     * lights. No-op where the vehicle has none. */
    default void setLights(boolean headlights, int turnSignal, boolean beacon) {}

    /** Sound the vehicle's horn, when it has one. No-op otherwise. */
    default void soundHorn() {}

    /** Number of free passenger seats. */
    default int freeSeats() { return 0; }

    /** Seat a passenger, when the vehicle has a spare seat. */
    default boolean boardPassenger(LivingEntity passenger) { return false; }

    /** Dismount the passenger if it is riding this vehicle. */
    default void alightPassenger(LivingEntity passenger) {
        // Compares against vehicleEntity() itself, so a passenger riding some other entity,
        // including a different seat entity of the same vehicle, is left mounted.
        if (passenger.m_20202_() == vehicleEntity()) passenger.m_8127_();
    }

    /** Whether the vehicle engine is currently running. */
    boolean isEngineRunning();

    /** Start the engine. Returns true if the engine is now running (or was already running). */
    boolean startEngine();

    /** Stop the engine. */
    void stopEngine();

    /** Seat a driver entity into the vehicle's driver seat. */
    boolean mountDriver(LivingEntity driver);

    /** Dismount the driver from the vehicle. */
    void dismountDriver(LivingEntity driver);

    /** Whether a specific driver is currently in the vehicle's driver seat. */
    boolean isDriving(LivingEntity driver);

    /** Whether the vehicle still exists and is alive. */
    boolean isValid();

    /**
     * Whether a player is currently seated in the vehicle.
     *
     * <p>The default walks the passenger list of {@link #vehicleEntity()} for {@link Player}
     * instances.
     */
    default boolean hasPlayerAboard() {
        // Only direct passengers of vehicleEntity() are checked; a player riding a passenger of
        // it, or a separate seat entity, is not counted.
        for (Entity passenger : vehicleEntity().m_146897_()) {
            if (passenger instanceof Player) return true;
        }
        // An empty passenger list gives false.
        return false;
    }

    /** Display name of the vehicle. */
    Component displayName();

    /** Adapter id. */
    String adapterId();

    /** Extra live-state description of the vehicle, untranslated. Empty when it has nothing to say. */
    default String describeState() { return ""; }
}
