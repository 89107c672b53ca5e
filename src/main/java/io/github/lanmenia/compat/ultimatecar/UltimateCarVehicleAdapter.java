/*
 * Wraps one EntityCarBase so the driving system can steer, accelerate, fuel, seat and inspect it
 * through VehicleAdapter. Each applyControls call turns a DriveInput into the car's forward,
 * backward, left and right flags and also writes the car's speed directly. steerAccumulator is the
 * only mutable state; applySteering and stop share it. Fuel handling applies only when the car is
 * an EntityCarFuelBase with a positive maximum fuel.
 */
package io.github.lanmenia.compat.ultimatecar;

import de.maxhenkel.car.entity.car.base.EntityCarBase;
import de.maxhenkel.car.entity.car.base.EntityCarFuelBase;

import io.github.lanmenia.api.DriveInput;
import io.github.lanmenia.api.VehicleAdapter;

import java.util.Locale;
import java.util.Optional;
import java.util.OptionalDouble;

import net.minecraft.network.chat.Component;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;

public final class UltimateCarVehicleAdapter implements VehicleAdapter {

    public static final String ADAPTER_ID = "lanmenia:ultimate_car";
    /**
     * Threshold for steerAccumulator; full steer (magnitude 1.0) adds 100 per call, so it turns on
     * every call.
     */
    private static final int STEER_CYCLE = 100;
    /**
     * A steer magnitude at or below 0.06 counts as centred and resets the accumulator.
     */
    private static final float STEER_DEAD_ZONE = 0.06f;
    /**
     * Upper limit of fluid moved by one refuelFrom call, in FluidStack amount units.
     */
    private static final int REFUEL_RATE = 250;

    private final EntityCarBase car;
    /**
     * Carries partial steering between calls; after each applySteering it stays in [0, 100),
     * because a value below 100 plus at most 100 drops back below 100 once 100 is subtracted.
     */
    private int steerAccumulator;

    public UltimateCarVehicleAdapter(EntityCarBase car) {
        this.car = car;
    }

    @Override
    public Entity vehicleEntity() {
        return car;
    }

    @Override
    public Vec3 position() {
        return car.m_20182_();
    }

    @Override
    public float yawDegrees() {
        return car.m_146908_();
    }

    @Override
    public double maxSpeedBlocksPerTick() {
        // Forward speed cap, the same product applyLongitudinal clamps to.
        return car.getMaxSpeed() * car.getModifier();
    }

    @Override
    public void applyControls(DriveInput input) {
        applySteering(input);
        applyLongitudinal(input);
        // Forward is set only while the throttle is engaged and reverse is off.
        car.setForward(!input.reverse() && input.isThrottleEngaged());
        // A brake at or below 0.2 leaves this flag clear and only bleeds speed in
        // applyLongitudinal.
        car.setBackward(input.reverse() || input.brake() > 0.2f);
    }

    /**
     * Turns analogue steer into one-call pulses: steer 0.3 adds 30 per call (30, 60, 90, 120
     * becomes 20 with a pulse), giving about 3 pulses in 10 calls.
     */
    private void applySteering(DriveInput input) {
        boolean left = false;
        boolean right = false;
        float magnitude = Math.abs(input.steer());
        if (magnitude > STEER_DEAD_ZONE) {
            steerAccumulator += Math.round(magnitude * STEER_CYCLE);
            if (steerAccumulator >= STEER_CYCLE) {
                steerAccumulator -= STEER_CYCLE;
                // The sign of steer picks the side, so at most one of left and right is true.
                left = input.steer() < 0f;
                right = input.steer() > 0f;
            }
        } else {
            // Clearing here stops earlier progress from causing a late turn after the stick is
            // centred.
            steerAccumulator = 0;
        }
        // Both flags are written on every call, so each pulse lasts exactly one call.
        car.setLeft(left);
        car.setRight(right);
    }

    /**
     * Sets the speed directly. It does nothing when the engine is off or acceleration is not
     * positive. Example: speed 0.2, acceleration 0.01 and throttle 0.5 give 0.205, capped at
     * getMaxSpeed() times the modifier.
     */
    private void applyLongitudinal(DriveInput input) {
        if (!car.isStarted()) {
            return;
        }
        float speed = car.getSpeed();
        float modifier = car.getModifier();
        float acceleration = car.getAcceleration();
        if (acceleration <= 0f) {
            return;
        }
        if (input.reverse()) {
            if (input.isThrottleEngaged()) {
                float maxReverse = car.getMaxReverseSpeed() * modifier;
                // Reverse pushes speed negative, down to minus the scaled reverse limit.
                speed = Math.max(speed - acceleration * input.throttle(), -maxReverse);
            }
        } else if (input.isThrottleEngaged()) {
            float maxForward = car.getMaxSpeed() * modifier;
            speed = Math.min(speed + acceleration * input.throttle(), maxForward);
        }
        // Braking runs after throttle in the same call. Example: speed 0.3, acceleration 0.02 and
        // brake 1 give 0.28.
        if (input.brake() > 0f) {
            speed = bleedTowardsZero(speed, acceleration * input.brake());
        }
        car.setSpeed(speed);
    }

    /**
     * Moves value toward zero by amount without crossing it. For example, -0.05 with amount 0.1
     * gives 0.
     */
    private static float bleedTowardsZero(float value, float amount) {
        if (value > 0f) {
            return Math.max(0f, value - amount);
        }
        if (value < 0f) {
            return Math.min(0f, value + amount);
        }
        return 0f;
    }

    @Override
    public void stop() {
        // The accumulator is reset so the next steering input starts from zero.
        steerAccumulator = 0;
        car.setForward(false);
        car.setBackward(false);
        car.setLeft(false);
        car.setRight(false);
        car.setSpeed(0f);
    }

    @Override
    public Optional<Component> readinessProblem() {
        // Fuel is checked before the engine, so an empty fuelled car reports no_fuel even if it
        // also has no acceleration.
        if (car instanceof EntityCarFuelBase fuelled
                && fuelled.getMaxFuel() > 0
                && fuelled.getFuelAmount() <= 0) {
            return Optional.of(Component.m_237110_("lanmenia.error.no_fuel", displayName()));
        }
        // Non-positive acceleration is reported as no engine; it is the same condition that makes
        // applyLongitudinal skip.
        if (car.getAcceleration() <= 0f) {
            return Optional.of(Component.m_237110_("lanmenia.error.no_engine", displayName()));
        }
        return Optional.empty();
    }

    @Override
    public OptionalDouble fuelFraction() {
        if (car instanceof EntityCarFuelBase fuelled && fuelled.getMaxFuel() > 0) {
            // The cast avoids integer division; 500 of 1000 gives 0.5 rather than 0.
            return OptionalDouble.of((double) fuelled.getFuelAmount() / fuelled.getMaxFuel());
        }
        return OptionalDouble.empty();
    }

    @Override
    public boolean refuelFrom(IFluidHandler source) {
        if (!(car instanceof EntityCarFuelBase fuelled) || fuelled.getMaxFuel() <= 0) {
            return false;
        }
        // Stops at the first tank that yields fluid, so each call makes at most one transfer.
        for (int tank = 0; tank < source.getTanks(); tank++) {
            FluidStack offered = source.getFluidInTank(tank);
            if (offered.isEmpty() || !fuelled.isValidFuel(offered.getFluid())) {
                continue;
            }
            FluidStack wanted = new FluidStack(offered, Math.min(REFUEL_RATE, offered.getAmount()));
            // Simulating first means only the amount the car can take is drained from the source.
            int accepted = fuelled.fill(wanted, IFluidHandler.FluidAction.SIMULATE);
            if (accepted <= 0) {
                continue;
            }
            // The source may give less than asked, so the car is filled with what was actually
            // drawn.
            FluidStack drawn = source.drain(new FluidStack(offered, accepted), IFluidHandler.FluidAction.EXECUTE);
            if (!drawn.isEmpty()) {
                fuelled.fill(drawn, IFluidHandler.FluidAction.EXECUTE);
                return true;
            }
        }
        return false;
    }

    @Override
    public void setLights(boolean headlights, int turnSignal, boolean beacon) {
        // Lights are not controlled for this vehicle.
    }

    @Override
    public void soundHorn() {
        SoundEvent horn = car.getHornSound();
        if (horn != null) {
            car.m_9236_().m_6263_(null, car.m_20185_(), car.m_20186_(), car.m_20189_(),
                    horn, SoundSource.NEUTRAL, 1f, 1f);
        }
    }

    @Override
    public int freeSeats() {
        // Usable seats are the smaller of getPassengerSize() and the offset count. The result is
        // clamped at 0 when there are more riders than seats.
        int seats = Math.min(car.getPassengerSize(), car.getPlayerOffsets().length);
        return Math.max(0, seats - car.m_20197_().size());
    }

    @Override
    public boolean boardPassenger(LivingEntity passenger) {
        // A passenger already riding this car counts as boarded.
        if (passenger.m_20202_() == car) {
            return true;
        }
        return freeSeats() > 0 && passenger.m_7998_(car, true);
    }

    @Override
    public boolean isEngineRunning() {
        return car.isStarted();
    }

    @Override
    public boolean startEngine() {
        if (!car.isStarted()) {
            car.setStarted(true);
        }
        // Returns the state read back after setStarted rather than a constant true.
        return car.isStarted();
    }

    @Override
    public void stopEngine() {
        if (car.isStarted()) {
            car.setStarted(false);
        }
    }

    @Override
    public boolean mountDriver(LivingEntity driver) {
        if (driver.m_20202_() == car) {
            return true;
        }
        // Uses the same seat limit as freeSeats, computed inline.
        int seats = Math.min(car.getPassengerSize(), car.getPlayerOffsets().length);
        if (car.m_20197_().size() >= seats) {
            return false;
        }
        return driver.m_7998_(car, true);
    }

    @Override
    public void dismountDriver(LivingEntity driver) {
        if (driver.m_20202_() == car) {
            driver.m_8127_();
        }
    }

    @Override
    public boolean isDriving(LivingEntity driver) {
        // The driver is the entity at index 0 of m_20197_(), checked only while it rides this car.
        return driver.m_20202_() == car
                && !car.m_20197_().isEmpty()
                && car.m_20197_().get(0) == driver;
    }

    @Override
    public boolean isValid() {
        return car.m_6084_() && !car.m_213877_();
    }

    @Override
    public Component displayName() {
        return car.m_5446_();
    }

    @Override
    public String adapterId() {
        return ADAPTER_ID;
    }

    @Override
    public String describeState() {
        // Locale.ROOT keeps the decimal separator as '.' whatever the default locale is.
        return String.format(Locale.ROOT,
                "started=%s speed=%.4f max=%.4f modifier=%.2f accel=%.4f roll=%.4f passengers=%d fwd=%s back=%s left=%s right=%s",
                car.isStarted(), car.getSpeed(), car.getMaxSpeed(), car.getModifier(),
                car.getAcceleration(), car.getRollResistance(), car.m_20197_().size(),
                car.isForward(), car.isBackward(), car.isLeft(), car.isRight());
    }
}
