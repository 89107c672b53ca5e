package io.github.lanmenia.compat.immersivevehicles;

import io.github.lanmenia.LanmeNia;
import io.github.lanmenia.api.DriveInput;
import io.github.lanmenia.api.VehicleAdapter;
import io.github.lanmenia.config.LanmeNiaConfig;
import io.github.lanmenia.navigation.AdaptiveTopSpeed;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.OptionalDouble;

import mcinterface1201.WrapperEntity;

import minecrafttransportsimulator.entities.instances.AEntityVehicleE_Powered;
import minecrafttransportsimulator.entities.instances.APart;
import minecrafttransportsimulator.entities.instances.EntityVehicleF_Physics;
import minecrafttransportsimulator.entities.instances.PartEngine;
import minecrafttransportsimulator.entities.instances.PartGroundDevice;
import minecrafttransportsimulator.entities.instances.PartSeat;
import minecrafttransportsimulator.jsondefs.JSONPart;
import minecrafttransportsimulator.mcinterface.IWrapperEntity;
import minecrafttransportsimulator.mcinterface.IWrapperPlayer;
import minecrafttransportsimulator.systems.ConfigSystem;

import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fluids.FluidStack;
import net.minecraftforge.fluids.capability.IFluidHandler;

/**
 * The {@link VehicleAdapter} for Immersive Vehicles cars, trucks and the like.
 *
 * <p>It translates a driver's intent into the vehicle's control variables:</p>
 * <ol>
 *   <li>the top speed is seeded from the drivetrain (top gear at the usable redline) and then
 *       learnt from how fast the vehicle really travels; and</li>
 *   <li>gears are selected and, optionally, manual gearboxes are shifted so the throttle lands
 *       on a gear that can use it.</li>
 * </ol>
 */
public final class ImmersiveVehicleAdapter implements VehicleAdapter {

    public static final String ADAPTER_ID = "lanmenia:immersive_vehicles";

    /**
     * Top speed used when {@link DrivetrainSpeed} finds no usable gear (for example a vehicle
     * with no wheel-driving engine). Blocks per tick (0.9 b/t is about 65 km/h).
     */
    private static final double FALLBACK_TOP_SPEED = 0.90D;

    /** Fraction of the drivetrain ceiling the top speed is seeded at before anything is observed. */
    private static final double SEED_FRACTION = 0.85D;

    /** Lower bound for the top speed (blocks/tick; 0.15 is about 11 km/h). */
    private static final double MIN_TOP_SPEED = 0.15D;

    /** Upper bound for the top speed (blocks/tick; 3.0 is about 215 km/h). */
    private static final double MAX_TOP_SPEED = 3.0D;

    private final EntityVehicleF_Physics vehicle;

    /** The vehicle's entity, used for identity and validity checks. */
    private final Entity builderEntity;

    /** The learnt top speed, or {@code null} until first used. */
    private AdaptiveTopSpeed topSpeed;

    /** Full-throttle top speed from the drivetrain, blocks/tick; 0 when no engine gives one. */
    private double drivetrainCeiling;

    /** Last position sample, used to measure how fast the vehicle is really travelling. */
    private Vec3 lastPosition;

    // -------------------------------------------------------------------------------------
    // Per-tick state
    //
    // The adapter is long-lived, but the driver is asked for a fresh DriveInput every tick, so
    // anything that must survive from one call to the next lives here.
    // -------------------------------------------------------------------------------------

    /** Ticks left to hold the horn. */
    private int hornTicks;

    private static final int HORN_TICKS = 8;

    /**
     * Ticks since a gear was last commanded. Starts at the minimum interval so a manual gearbox
     * is not held back on the first tick.
     */
    private int ticksSinceShift = MIN_TICKS_BETWEEN_SHIFTS;

    /** Ticks held against the rev limiter. */
    private int railedTicks;

    /**
     * Whether the engine is currently too hot to drive hard. Latched between two thresholds so
     * the speed does not hunt as the temperature drifts across one.
     */
    private boolean engineHot;

    /** Ticks against the rev limiter before an upshift is asked for. */
    private static final int RAILED_TICKS = 15;

    /** At this fraction of the usable redline the engine is against its limiter. */
    private static final double ON_THE_LIMITER = 0.97D;

    /** Engine temperature at which the driver eases off. */
    private static final double HOT_ENGINE = 105.556F;

    /** Temperature the engine must cool below before full speed is allowed again. */
    private static final double COOL_ENGINE = 93.556F;

    /** The fraction of full-throttle speed allowed while the engine is hot. */
    private static final double HOT_ENGINE_SPEED = 0.6D;

    /** Minimum ticks between commanded shifts; an engine's own shift speed may raise it. */
    private static final int MIN_TICKS_BETWEEN_SHIFTS = 20;

    /** Above this speed (blocks/tick) the forward/reverse gear selection leaves the gearbox alone. */
    private static final double SHIFT_SPEED_LIMIT = 0.02D;

    /** A gearbox's neutral (index 0). Named rather than compared against a bare 0. */
    private static final double NEUTRAL_GEAR = 0.0D;

    /** A gearbox's first forward gear (index 1). */
    private static final double FIRST_FORWARD_GEAR = 1.0D;

    /** The "off" value for Immersive Vehicles' numeric control variables. */
    private static final double OFF = 0.0D;

    /** The "on" value for the control variables above. */
    private static final double ON = 1.0D;

    /** Most fuel taken from a source in one refuelling call. */
    private static final int REFUEL_RATE = 250;

    /**
     * The first position sample is taken here so the first measured travel is from construction,
     * not from the origin.
     */
    ImmersiveVehicleAdapter(EntityVehicleF_Physics vehicle, Entity builderEntity) {
        this.vehicle = vehicle;
        this.builderEntity = builderEntity;
        this.lastPosition = position();
    }

    /**
     * The lazily-created top-speed learner, seeded from the drivetrain ceiling on first use.
     */
    private AdaptiveTopSpeed topSpeed() {
        if (this.topSpeed == null) {
            // The ceiling is computed once, on first use, and is not recomputed if parts change
            // later.
            this.drivetrainCeiling = drivetrainCeiling();
            // With a 1.2 blocks-per-tick ceiling the seed is 1.02; the result is clamped to 0.15
            // to 3.0, and a ceiling of 0 uses the fallback instead.
            double seed = this.drivetrainCeiling > 0.0D
                    ? Mth.m_14008_(this.drivetrainCeiling * SEED_FRACTION, MIN_TOP_SPEED, MAX_TOP_SPEED)
                    : FALLBACK_TOP_SPEED;
            this.topSpeed = new AdaptiveTopSpeed(seed, MIN_TOP_SPEED, MAX_TOP_SPEED);
            LanmeNia.debug("{}: drivetrain ceiling {} blocks/tick, starting top speed {}",
                    displayName().getString(), this.drivetrainCeiling, seed);
        }
        return this.topSpeed;
    }

    /**
     * How fast this vehicle can possibly be made to go, from its drivetrain alone, in blocks
     * per tick: the best any engine's top gear can do with the engine at its usable redline.
     */
    private double drivetrainCeiling() {
        double ceiling = 0.0D;
        for (PartEngine engine : this.vehicle.engines) {
            JSONPart.JSONPartEngine cfg = engine.definition.engine;
            // Jet engines and engines without gears give no ground speed to compute.
            if (cfg == null || cfg.jetPowerFactor > 0.0F || cfg.gearRatios == null || cfg.gearRatios.isEmpty()) {
                continue;
            }
            // The last ratio in the list is taken as top gear.
            double topGear = cfg.gearRatios.get(cfg.gearRatios.size() - 1);
            double rpm = DrivetrainSpeed.usableEngineRpm(cfg.maxRPM, cfg.maxSafeRPM, cfg.revlimitRPM,
                    cfg.idleRPM, engine.hoursVar.currentValue);
            double top = DrivetrainSpeed.blocksPerTick(rpm, topGear, this.vehicle.axleRatioVar.currentValue,
                    drivenWheelDiameter(engine), this.vehicle.speedFactor);
            // With several engines, the fastest one sets the ceiling.
            ceiling = Math.max(ceiling, top);
        }
        return ceiling;
    }

    /**
     * The diameter of the wheels this engine actually drives, used to convert rpm to speed.
     */
    private double drivenWheelDiameter(PartEngine engine) {
        List<PartGroundDevice> linked = new ArrayList<>();
        engine.addLinkedPartsToList(linked, PartGroundDevice.class);
        // The tallest non-spare wheel or tread among the engine's linked parts sets the rolling
        // size; 0 means none was found.
        double diameter = largestRoller(linked);
        if (diameter > 0.0D) {
            return diameter;
        }
        // An engine with no linked wheels of its own: fall back to any wheel on the vehicle.
        List<PartGroundDevice> all = new ArrayList<>();
        for (APart part : this.vehicle.parts) {
            if (part instanceof PartGroundDevice device) {
                all.add(device);
            }
        }
        return largestRoller(all);
    }

    private static double largestRoller(List<PartGroundDevice> devices) {
        double tallest = 0.0D;
        for (PartGroundDevice device : devices) {
            // Spare wheels and ground devices that are neither wheels nor treads are skipped.
            if (!device.isSpare && (device.definition.ground.isWheel || device.definition.ground.isTread)) {
                tallest = Math.max(tallest, device.getHeight());
            }
        }
        return tallest;
    }

    @Override
    public Entity vehicleEntity() {
        return this.builderEntity;
    }

    @Override
    public Vec3 position() {
        return new Vec3(this.vehicle.position.x, this.vehicle.position.y, this.vehicle.position.z);
    }

    @Override
    public float yawDegrees() {
        // Refresh orientation.angles from the orientation, then negate its yaw to match
        // Minecraft's convention.
        this.vehicle.orientation.convertToAngles();
        // The sign is flipped because the vehicle's yaw and Minecraft's yaw turn in opposite
        // directions.
        return (float) -this.vehicle.orientation.angles.y;
    }

    @Override
    public double maxSpeedBlocksPerTick() {
        double speed = topSpeed().get();
        // While hot, only 60% of the learnt top speed is allowed: 1.0 becomes 0.6.
        return this.engineHot ? speed * HOT_ENGINE_SPEED : speed;
    }

    @Override
    public Vec3 boardingPoint() {
        PartSeat driverSeat = controllerSeat();
        // Without a controller seat the vehicle's own position is used.
        return driverSeat != null
                ? new Vec3(driverSeat.position.x, driverSeat.position.y, driverSeat.position.z)
                : position();
    }

    @Override
    public void applyControls(DriveInput input) {
        // Measure how fast we are really travelling, on the horizontal plane only: vertical
        // motion on a slope is not speed over the road.
        Vec3 now = position();
        // Horizontal distance since the last call; per-tick speed only when this runs once per
        // tick.
        double travelled = now.m_82546_(this.lastPosition).m_82542_(1.0D, 0.0D, 1.0D).m_82553_();
        this.lastPosition = now;
        // Observed travel is paired with the throttle asked for so the learner can relate the two.
        topSpeed().observe(travelled, input.throttle());

        // Put the engine in a suitable gear before asking for throttle.
        shiftManualGearboxes(input);
        watchEngines(input);

        // A set handbrake would hold the vehicle in place whatever the throttle says.
        releaseParkingBrake();

        // Forward or reverse, chosen while (nearly) stationary.
        boolean wantsReverse = input.reverse();
        selectGear(wantsReverse, travelled);

        // Never press throttle and brake together: any throttle releases the brake.
        double throttle = input.throttle() * ON;
        double brake = input.brake() * ON;
        if (throttle > OFF) {
            brake = OFF;
        }
        this.vehicle.throttleVar.setTo(throttle, true);
        this.vehicle.brakeVar.setTo(brake, true);

        // Steering input is scaled to a rudder angle of up to 45 degrees either way, assuming
        // steer lies in -1 to 1.
        double rudder = input.steer() * 45.0D;
        this.vehicle.rudderInputVar.setTo(rudder, true);

        // A brief blast of the horn, held for a few ticks so it reads as a honk rather than as a
        // single tick of sound.
        if (this.hornTicks > 0) {
            // With HORN_TICKS at 8, the horn is held on for eight calls and turned off on the
            // ninth.
            --this.hornTicks;
            this.vehicle.hornVar.setTo(ON, true);
        } else if (this.vehicle.hornVar.currentValue != OFF) {
            this.vehicle.hornVar.setTo(OFF, true);
        }
    }

    @Override
    public void setLights(boolean headlights, int turnSignal, boolean beacon) {
        // Every light variable is set on each call, including the ones turned off.
        this.vehicle.headLightVar.setTo(headlights ? ON : OFF, true);
        // Running lights follow the headlights.
        this.vehicle.runningLightVar.setTo(headlights ? ON : OFF, true);
        this.vehicle.leftTurnLightVar.setTo(turnSignal < 0 ? ON : OFF, true);
        this.vehicle.rightTurnLightVar.setTo(turnSignal > 0 ? ON : OFF, true);
        this.vehicle.strobeLightVar.setTo(beacon ? ON : OFF, true);
    }

    @Override
    public void soundHorn() {
        this.hornTicks = HORN_TICKS;
    }

    // =====================================================================================
    // Gearbox
    // =====================================================================================

    /**
     * While the vehicle is (nearly) stationary, steps every engine towards reverse when the
     * driver wants it, and otherwise towards first gear.
     */
    private void selectGear(boolean wantsReverse, double travelled) {
        // Shifting between forward and reverse is only done at a crawl; above 0.02 blocks per tick
        // the current gear is kept.
        if (this.vehicle.engines.isEmpty() || travelled > SHIFT_SPEED_LIMIT) {
            return;
        }
        for (PartEngine engine : this.vehicle.engines) {
            double gear = engine.currentGearVar.currentValue;
            if (wantsReverse) {
                // Shifts down once per tick from neutral or any forward gear until the gear index
                // is negative, which is reverse.
                if (gear >= NEUTRAL_GEAR) {
                    engine.shiftDownVar.setTo(ON, true);
                }
            } else if (gear < FIRST_FORWARD_GEAR) {
                engine.shiftUpVar.setTo(ON, true);
            } else if (gear > FIRST_FORWARD_GEAR) {
                // First is enough in a crawl, whatever it happens to be set to.
                engine.shiftDownVar.setTo(ON, true);
            }
        }
    }

    /**
     * Shifts manual gearboxes up or down as {@link GearboxPolicy} decides from the gear ratios,
     * rpm and throttle, no faster than the engine's shift speed allows.
     */
    private void shiftManualGearboxes(DriveInput input) {
        // Saturates at Integer.MAX_VALUE so a gearbox left alone for a very long time cannot
        // overflow the counter into a negative value and block shifting.
        if (this.ticksSinceShift < Integer.MAX_VALUE) {
            ++this.ticksSinceShift;
        }
        // Opt-in, and never while reversing.
        if (!LanmeNiaConfig.SERVER.autoShiftManualGearboxes.get() || input.reverse()) {
            return;
        }
        for (PartEngine engine : this.vehicle.engines) {
            JSONPart.JSONPartEngine cfg = engine.definition.engine;
            if (cfg == null || cfg.isAutomatic) {
                continue;
            }
            // The engine's own shiftSpeed can only lengthen the wait: a shiftSpeed of 10 still
            // waits 20 ticks, one of 35 waits 35.
            int interval = Math.max(MIN_TICKS_BETWEEN_SHIFTS, cfg.shiftSpeed);
            // The timer is shared by all engines, so a shift on one engine delays the next shift
            // on every engine.
            if (this.ticksSinceShift < interval) {
                continue;
            }
            GearboxPolicy.Shift shift = GearboxPolicy.decide(
                    cfg.gearRatios,
                    engine.reverseGears,
                    (int) engine.currentGearVar.currentValue,
                    engine.rpm,
                    this.vehicle.throttleVar.currentValue,
                    cfg.maxSafeRPM,
                    cfg.upShiftRPM,
                    cfg.downShiftRPM);
            if (shift == GearboxPolicy.Shift.UP) {
                engine.shiftUpVar.setTo(ON, true);
                this.ticksSinceShift = 0;
            } else if (shift == GearboxPolicy.Shift.DOWN) {
                engine.shiftDownVar.setTo(ON, true);
                this.ticksSinceShift = 0;
            }
        }
    }

    /**
     * Watches the engines for two ways of being driven too hard: sitting on the rev limiter at
     * full throttle in a forward gear below the top one (answered with an upshift), and running
     * hot (answered by lowering the allowed speed until it cools).
     */
    private void watchEngines(DriveInput input) {
        boolean railed = false;
        double overheat = 0.0D;
        for (PartEngine engine : this.vehicle.engines) {
            // The hottest engine decides, and it is read before the skip below so that engines in
            // reverse, neutral or top gear still count towards overheating.
            overheat = Math.max(overheat, engine.temp);

            JSONPart.JSONPartEngine cfg = engine.definition.engine;
            double gear = engine.currentGearVar.currentValue;
            // Only full throttle (0.95 or more) in a forward gear below the top one is checked; in
            // top gear there is nothing to shift up to.
            if (cfg == null || input.reverse() || input.throttle() < 0.95F
                    || gear < FIRST_FORWARD_GEAR || gear >= engine.forwardsGears) {
                continue;
            }
            double limit = DrivetrainSpeed.usableEngineRpm(cfg.maxRPM, cfg.maxSafeRPM,
                    cfg.revlimitRPM, cfg.idleRPM, engine.hoursVar.currentValue);
            // With limit 6000 rpm, the engine counts as on the limiter from 5820 rpm upward; a
            // usable rpm of 0 or less is ignored.
            if (limit > 0.0D && engine.rpm >= ON_THE_LIMITER * limit) {
                railed = true;
                if (this.railedTicks >= RAILED_TICKS) {
                    engine.shiftUpVar.setTo(ON, true);
                    // Resetting the shift timer also holds back the manual gearbox policy for its
                    // interval after this forced upshift.
                    this.ticksSinceShift = 0;
                }
            }
        }
        // The counter only grows while some engine is railed in this tick; any tick off the
        // limiter resets it, so an upshift needs RAILED_TICKS consecutive railed ticks.
        this.railedTicks = railed ? this.railedTicks + 1 : 0;
        // The upshift fires on the tick the counter reaches RAILED_TICKS; it then passes
        // RAILED_TICKS on the increment and is reset here, so at most one shift request is made
        // per 16 railed ticks.
        if (this.railedTicks > RAILED_TICKS) {
            // The shift was asked for; start counting again rather than re-asking every tick.
            this.railedTicks = 0;
        }

        // Two thresholds give hysteresis: hot at 105.556 or more, cool only below 93.556, so a
        // temperature of 100 keeps whichever state was last set.
        if (!this.engineHot && overheat >= HOT_ENGINE) {
            this.engineHot = true;
            // Logged at info so the slowdown is explained.
            LanmeNia.LOGGER.info("{} is running hot ({} degrees); easing off",
                    displayName().getString(), Math.round(overheat));
        } else if (this.engineHot && overheat < COOL_ENGINE) {
            this.engineHot = false;
        }
    }

    @Override
    public void stop() {
        this.vehicle.throttleVar.setTo(OFF, true);
        // Unlike park, stop holds the service brake on.
        this.vehicle.brakeVar.setTo(ON, true);
        this.vehicle.rudderInputVar.setTo(OFF, true);
    }

    @Override
    public void park(boolean applyHandbrake) {
        // Release all controls; the handbrake, if asked for, is what holds the vehicle.
        this.vehicle.throttleVar.setTo(OFF, true);
        this.vehicle.brakeVar.setTo(OFF, true);
        this.vehicle.rudderInputVar.setTo(OFF, true);
        // Toggle only when changing.
        if (applyHandbrake != (this.vehicle.parkingBrakeVar.currentValue != OFF)) {
            this.vehicle.parkingBrakeVar.setTo(applyHandbrake ? ON : OFF, true);
        }
    }

    @Override
    public void releaseAbandonedControls() {
        // Throttle or brake left on is released only when no player is aboard, so a player's own
        // controls are left as they are.
        boolean appliedWithNobodyAboard = (this.vehicle.throttleVar.currentValue != OFF
                || this.vehicle.brakeVar.currentValue != OFF) && !hasPlayerAboard();
        if (appliedWithNobodyAboard) {
            LanmeNia.LOGGER.info("Releasing controls left applied on {} with nobody driving it",
                    displayName().getString());
            this.vehicle.throttleVar.setTo(OFF, true);
            this.vehicle.brakeVar.setTo(OFF, true);
        }
    }

    /**
     * Takes the handbrake off so the vehicle can move. Called from {@link #applyControls}.
     */
    private void releaseParkingBrake() {
        if (this.vehicle.parkingBrakeVar.currentValue != OFF) {
            LanmeNia.debug("Releasing the handbrake on {}", displayName().getString());
            this.vehicle.parkingBrakeVar.setTo(OFF, true);
        }
    }

    // =====================================================================================
    // Readiness and fuel
    // =====================================================================================

    @Override
    public Optional<Component> readinessProblem() {
        if (this.vehicle.engines.isEmpty()) {
            return Optional.of(Component.m_237110_("lanmenia.error.no_engine", displayName()));
        }

        if (this.vehicle.outOfHealth) {
            return Optional.of(Component.m_237110_("lanmenia.error.vehicle_damaged", displayName()));
        }

        // Requires at least one engine that is not destroyed.
        boolean healthyEngine = false;
        for (PartEngine engine : this.vehicle.engines) {
            if (!engine.outOfHealth) {
                healthyEngine = true;
                break;
            }
        }
        if (!healthyEngine) {
            return Optional.of(Component.m_237110_("lanmenia.error.engine_damaged", displayName()));
        }

        // An empty tank only matters when fuel is actually consumed.
        if (needsFuelToStart() && this.vehicle.fuelTank.getFluidLevel() <= 0.0D) {
            return Optional.of(Component.m_237110_("lanmenia.error.no_fuel", displayName()));
        }

        // A battery at or below 1 counts as flat.
        if (this.vehicle.electricPower <= 1.0D) {
            return Optional.of(Component.m_237110_("lanmenia.error.flat_battery", displayName()));
        }

        return Optional.empty();
    }

    /** Whether this vehicle's engines consume fuel at all: not creative, and fuel usage enabled. */
    private boolean needsFuelToStart() {
        return !this.vehicle.isCreative && ConfigSystem.settings.general.fuelUsageFactor.value != 0.0D;
    }

    @Override
    public OptionalDouble fuelFraction() {
        int capacity = this.vehicle.fuelTank.getMaxLevel();
        // An empty result means fuel does not apply, not that the tank is empty.
        if (!needsFuelToStart() || capacity <= 0) {
            return OptionalDouble.empty();
        }
        return OptionalDouble.of(this.vehicle.fuelTank.getFluidLevel() / capacity);
    }

    @Override
    public boolean refuelFrom(IFluidHandler source) {
        int capacity = this.vehicle.fuelTank.getMaxLevel();
        if (!needsFuelToStart() || capacity <= 0) {
            return false;
        }
        // A tank with less than one unit of room is treated as full.
        double room = capacity - this.vehicle.fuelTank.getFluidLevel();
        if (room < 1.0D) {
            return false;
        }
        // Fuel is taken from the first tank that works; later tanks are not tried after a
        // successful fill.
        for (int tank = 0; tank < source.getTanks(); tank++) {
            FluidStack offered = source.getFluidInTank(tank);
            if (offered.isEmpty()) {
                continue;
            }
            ResourceLocation id = BuiltInRegistries.f_257020_.m_7981_(offered.getFluid());
            if (id == null) {
                continue;
            }
            AEntityVehicleE_Powered.FuelTankResult compatible =
                    this.vehicle.checkFuelTankCompatibility(id.m_135815_());
            if (compatible != AEntityVehicleE_Powered.FuelTankResult.VALID) {
                LanmeNia.debug("{} will not take {}: {}", displayName().getString(), id, compatible);
                continue;
            }
            // At most 250 per call, and never more than the room left or what the source holds:
            // with 100 room and 1000 offered, 100 is wanted.
            int wanted = (int) Math.min(Math.min(room, REFUEL_RATE), offered.getAmount());
            if (wanted <= 0) {
                continue;
            }
            String fluidMod = acceptedFluidMod(id, wanted);
            if (fluidMod == null) {
                LanmeNia.debug("{} refused {} under every name for its mod; the tank holds {}:{}",
                        displayName().getString(), id, this.vehicle.fuelTank.getFluidMod(),
                        this.vehicle.fuelTank.getFluid());
                continue;
            }
            // Simulate first, then draw only what the tank will take and fill with what was drawn.
            double accepted = this.vehicle.fuelTank.fill(id.m_135815_(), fluidMod, wanted, false);
            FluidStack drawn = source.drain(new FluidStack(offered, (int) accepted),
                    IFluidHandler.FluidAction.EXECUTE);
            // If the source gives nothing, the next tank is tried.
            if (!drawn.isEmpty()) {
                this.vehicle.fuelTank.fill(id.m_135815_(), fluidMod, drawn.getAmount(), true);
                LanmeNia.debug("Took on {} of {} into {}", drawn.getAmount(), id, displayName().getString());
                return true;
            }
        }
        return false;
    }

    /**
     * The fluid mod name under which the tank accepts this fluid: the one it already holds,
     * then the wildcard, then the fluid's own namespace. {@code null} if none is accepted.
     */
    private String acceptedFluidMod(ResourceLocation id, int amount) {
        // A held fluid mod is tried first only when the tank has some fluid in it.
        String held = this.vehicle.fuelTank.getFluidLevel() > 0.0D ? this.vehicle.fuelTank.getFluidMod() : null;
        String[] candidates = {held, "wildcard", id.m_135827_()};
        for (String candidate : candidates) {
            // A candidate is accepted only if the simulated fill takes at least one unit.
            if (candidate != null && this.vehicle.fuelTank.fill(id.m_135815_(), candidate, amount, false) >= 1.0D) {
                return candidate;
            }
        }
        return null;
    }

    @Override
    public int freeSeats() {
        int free = 0;
        for (APart part : this.vehicle.parts) {
            if (isFreePassengerSeat(part)) {
                free++;
            }
        }
        return free;
    }

    @Override
    public boolean boardPassenger(LivingEntity passenger) {
        for (APart part : this.vehicle.parts) {
            if (isFreePassengerSeat(part)) {
                // Takes the first free non-controller seat found in part order.
                return ((PartSeat) part).setRider(WrapperEntity.getWrapperFor(passenger), true);
            }
        }
        return false;
    }

    @Override
    public void alightPassenger(LivingEntity passenger) {
        IWrapperEntity wrapper = WrapperEntity.getWrapperFor(passenger);
        for (APart part : this.vehicle.parts) {
            // Every seat that holds this entity is cleared, not just the first.
            if (part instanceof PartSeat seat && wrapper.equals(seat.rider)) {
                seat.removeRider();
            }
        }
        // Also end any ride the entity itself still has; a no-op when not riding.
        if (passenger.m_20159_()) {
            passenger.m_8127_();
        }
    }

    @Override
    public boolean hasPlayerAboard() {
        // Riders sit on seat entities of their own, not on the vehicle's entity, so the seats are asked.
        for (APart part : this.vehicle.parts) {
            if (part instanceof PartSeat seat && seat.rider instanceof IWrapperPlayer) {
                return true;
            }
        }
        return false;
    }

    private static boolean isFreePassengerSeat(APart part) {
        // Controller seats are never counted as passenger seats, so freeSeats excludes the
        // driver's place.
        return part instanceof PartSeat seat && !seat.placementDefinition.isController && seat.rider == null;
    }

    @Override
    public boolean isEngineRunning() {
        if (this.vehicle.engines.isEmpty()) {
            return false;
        }
        for (PartEngine engine : this.vehicle.engines) {
            if (engine.running) {
                return true;
            }
        }
        return false;
    }

    @Override
    public boolean startEngine() {
        for (PartEngine engine : this.vehicle.engines) {
            if (!engine.running) {
                // The magneto is switched on before the start attempt on each stopped engine.
                engine.magnetoVar.setTo(ON, true);
                engine.autoStartEngine();
            }
        }
        // True if any engine is running afterwards, even if others failed to start.
        return isEngineRunning();
    }

    @Override
    public void stopEngine() {
        for (PartEngine engine : this.vehicle.engines) {
            engine.magnetoVar.setTo(OFF, true);
        }
    }

    @Override
    public boolean mountDriver(LivingEntity driver) {
        PartSeat driverSeat = controllerSeat();
        if (driverSeat == null) {
            return false;
        }
        IWrapperEntity wrapper = WrapperEntity.getWrapperFor(driver);
        // Already seated here counts as success; a seat held by another rider is refused.
        if (wrapper.equals(driverSeat.rider)) {
            return true;
        }
        // Someone else holds the seat.
        if (driverSeat.rider != null) {
            return false;
        }
        return driverSeat.setRider(wrapper, true);
    }

    @Override
    public void dismountDriver(LivingEntity driver) {
        PartSeat driverSeat = controllerSeat();
        if (driverSeat != null && driverSeat.rider != null
                && driverSeat.rider.equals(WrapperEntity.getWrapperFor(driver))) {
            driverSeat.removeRider();
        }
        // Also end any ride the entity itself still has; a no-op when the driver is on foot.
        if (driver.m_20159_()) {
            driver.m_8127_();
        }
    }

    @Override
    public boolean isDriving(LivingEntity driver) {
        PartSeat driverSeat = controllerSeat();
        return driverSeat != null
                && driverSeat.rider != null
                && driverSeat.rider.equals(WrapperEntity.getWrapperFor(driver));
    }

    @Override
    public boolean isValid() {
        // Both the vehicle and its entity must still be alive and present.
        return this.vehicle.isValid && this.builderEntity.m_6084_() && !this.builderEntity.m_213877_();
    }

    @Override
    public Component displayName() {
        // Falls back from the definition name to its system name and then to a fixed label.
        if (this.vehicle.definition != null) {
            if (this.vehicle.definition.general != null
                    && this.vehicle.definition.general.name != null
                    && !this.vehicle.definition.general.name.isBlank()) {
                return Component.m_237113_(this.vehicle.definition.general.name);
            }
            if (this.vehicle.definition.systemName != null && !this.vehicle.definition.systemName.isBlank()) {
                return Component.m_237113_(this.vehicle.definition.systemName);
            }
        }
        return Component.m_237113_("Immersive Vehicle");
    }

    @Override
    public String adapterId() {
        return ADAPTER_ID;
    }

    @Override
    public String describeState() {
        // Fuel, battery, handbrake, damage, speed figures and the state of each engine.
        StringBuilder sb = new StringBuilder();
        for (PartEngine engine : this.vehicle.engines) {
            sb.append(String.format(Locale.ROOT,
                    " [running=%s gear=%.0f rpm=%.0f temp=%.0f broken=%s]",
                    engine.running, engine.currentGearVar.currentValue, engine.rpm, engine.temp, engine.outOfHealth));
        }
        return String.format(Locale.ROOT,
                "fuel=%.0f/%d(%s from %s) electric=%.2f handbrake=%s creative=%s broken=%s top=%.3f ceiling=%.3f hot=%s engines=%d%s",
                this.vehicle.fuelTank.getFluidLevel(), this.vehicle.fuelTank.getMaxLevel(),
                this.vehicle.fuelTank.getFluid(), this.vehicle.fuelTank.getFluidMod(),
                this.vehicle.electricPower, this.vehicle.parkingBrakeVar.currentValue != OFF,
                this.vehicle.isCreative, this.vehicle.outOfHealth,
                topSpeed().get(), this.drivetrainCeiling, this.engineHot,
                this.vehicle.engines.size(), sb);
    }

    // -------------------------------------------------------------------------------------
    // Internals
    // -------------------------------------------------------------------------------------

    private PartSeat controllerSeat() {
        for (APart part : this.vehicle.parts) {
            // The first controller seat in part order is the driver's seat.
            if (part instanceof PartSeat seat && seat.placementDefinition.isController) {
                return seat;
            }
        }
        LanmeNia.debug("Immersive Vehicles vehicle {} has no controller seat", displayName().getString());
        return null;
    }
}
