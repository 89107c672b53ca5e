package io.github.lanmenia.driver;

import io.github.lanmenia.LanmeNia;
import io.github.lanmenia.api.DriveInput;
import io.github.lanmenia.api.DriverAdapter;
import io.github.lanmenia.api.NodeKind;
import io.github.lanmenia.api.Route;
import io.github.lanmenia.api.RouteMode;
import io.github.lanmenia.api.RouteNode;
import io.github.lanmenia.api.VehicleAdapter;
import io.github.lanmenia.config.LanmeNiaConfig;
import io.github.lanmenia.navigation.AdaptiveBraking;
import io.github.lanmenia.navigation.Following;
import io.github.lanmenia.navigation.Geometry;
import io.github.lanmenia.navigation.NavigationOutput;
import io.github.lanmenia.navigation.NavigationTuning;
import io.github.lanmenia.navigation.ObstacleDetector;
import io.github.lanmenia.navigation.RoadConditions;
import io.github.lanmenia.navigation.RouteNavigator;
import io.github.lanmenia.navigation.SpeedController;
import io.github.lanmenia.navigation.SteeringController;
import io.github.lanmenia.navigation.StuckDetector;
import io.github.lanmenia.navigation.TrafficSignals;
import io.github.lanmenia.route.RouteNetwork;
import io.github.lanmenia.route.RouteStore;
import io.github.lanmenia.server.FuelPumps;

import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.OptionalDouble;
import java.util.Random;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.fluids.capability.IFluidHandler;

/**
 * Everything one driving session needs: walking to the vehicle, boarding, starting the
 * engine and driving the route through the vehicle and driver adapters.
 *
 * <p>The driving pipeline each tick:</p>
 * <ol>
 *     <li>read the vehicle through the adapter;</li>
 *     <li>advance the navigator;</li>
 *     <li>scan for obstacles and leaders when that is due;</li>
 *     <li>{@code speed = min(navSpeed, leader, entity)};</li>
 *     <li>smooth the steering, drive the pedals, push controls.</li>
 * </ol>
 */
public final class DriverController {

    /** Blocks from the vehicle or its door at which the driver boards. */
    private static final double MOUNT_DISTANCE = 4.0;
    private static final int APPROACH_TIMEOUT_TICKS = 200;
    private static final int START_TIMEOUT_TICKS = 100;
    private static final double STOPPED_SPEED = 0.01;

    /** How far above the stop block a powered signal is looked for. */
    private static final int SIGNAL_SEARCH_HEIGHT = 4;

    /** Waypoints sit in the middle of a lane, so a leader inside this of it is in our way. */
    private static final double LANE_HALF_WIDTH = 1.6;
    /** Allowed speeds below this count as blocked; moving faster than this counts as progress. */
    private static final double MIN_CREEP_SPEED = 0.02;
    private static final double ENTITY_STANDSTILL_GAP = 3.0;

    /** Most ticks one junction may be held waiting. */
    private static final int MAX_STOP_SIGN_WAIT_TICKS = 200;
    /** Ticks between two turns at junctions. */
    private static final int JUNCTION_COOLDOWN_TICKS = 60;

    // Overtaking (the lane shift itself lives in the navigator)

    /** Smallest lane offset at which there is another lane to overtake in. */
    private static final double MIN_OVERTAKE_LANE = 1.0;
    /** Ticks behind a slow leader before pulling out. */
    private static final int OVERTAKE_PATIENCE_TICKS = 60;
    /** Clear road in front needed to start, metres. */
    private static final double OVERTAKE_CLEAR_DISTANCE = 40.0;
    /** Clear road needed to keep passing, metres. */
    private static final double OVERTAKE_ABORT_DISTANCE = 22.0;
    /** Lateral metres travelled per tick - pulling out is a manoeuvre, not a teleport. */
    private static final double SHIFT_RATE = 0.08;
    /** Ticks an overtake may take before it is called off. */
    private static final int OVERTAKE_TIMEOUT_TICKS = 240;
    /** Leader at this fraction of our wanted speed counts as slow. */
    private static final double SLOW_LEADER_FRACTION = 0.7;

    // Fuel (real fluid tanks only)

    /** Tank count as full, so we never idle on a tenth. */
    private static final double FULL_TANK = 0.98;

    /** How long an obstacle must persist before the horn is used - never an instant. */
    private static final int HORN_AFTER_TICKS = 40;
    private static final int HORN_COOLDOWN_TICKS = 100;

    // Lights

    /** Heading change ahead, in degrees, that counts as a turn to signal. */
    private static final double TURN_SIGNAL_DEGREES = 25.0;
    private static final double TURN_SIGNAL_LOOK_AHEAD = 1.6;
    /** Below this light level the site is treated as dark. */
    private static final int DARK_BELOW = 8;
    private static final int CONDITIONS_INTERVAL = 20;
    private static final int LIGHTS_INTERVAL = 5;

    // Adaptive braking

    /** Initial guess for how hard we can brake, blocks/tick^2. */
    private static final double SEED_BRAKING = 0.006;
    /** Floor the estimate can never sink below, so measurement noise cannot freeze it. */
    private static final double MIN_BRAKING = 0.002;
    /** Ceiling, so one quick stop cannot make it brake far too late from then on. */
    private static final double MAX_BRAKING = 0.03;
    /** Brake force that counts as "braking hard"; anything gentler is not measured. */
    private static final float MEASURING_BRAKE = 0.9F;

// ---- identity ----

    private final UUID ownerId;
    private final DriverAdapter driver;
    private final VehicleAdapter vehicle;
    private RouteNavigator navigator;

// ---- components ----

    private final SteeringController steering;
    private final SpeedController pedals = new SpeedController();
    private final StuckDetector stuck;

// ---- session state ----

    private final float speedCap;
    private DriverState state = DriverState.IDLE;
    private Component errorReason = Component.m_237119_();
    /** Why someone else drives now; only ever set when the player took the wheel. */
    private Component handOverReason;

// ---- measured motion ----

    private Vec3 lastPosition;
    /** Measured along our own heading so sideslip does not show up as speed. */
    private double measuredSpeed;
    private int stateTicks;
    private int tickCounter;

    private ObstacleDetector.Report lastObstacle = ObstacleDetector.Report.CLEAR;
    /** Last navigator result; refreshed every navigation interval. */
    private NavigationOutput lastNavigation;

    private final DriverPersonality personality;
    private Optional<DriverManager.Leader> lastLeader = Optional.empty();
    // Launch sequencing

    /**
     * Launch delay in ticks: stand still for a few ticks, then accelerate. Set to
     * {@link DriverPersonality#reactionTicks()} when traffic clears and counted down before
     * the vehicle moves off again.
     */
    private int launchDelay;

// ---- junctions (waiting at stop signs, branching at forks) ----

    private long stopSignWaitStart = -1;
    private final Random junctionChoice = new Random();
    private int lastJunctionTick = -JUNCTION_COOLDOWN_TICKS;
    private int pendingJunction = -1;

// ---- weather and stops ----

    private RoadConditions conditions = RoadConditions.DRY;
    private final BusService bus = new BusService();
    /** Waypoint currently being refuelled at, or {@code -1}; reset when it moves. */
    private int fuellingIndex = -1;
    private boolean fuellingDone;
    /** Stop the bus was last calling at, so it is announced once rather than every tick. */
    private int servedStop = -1;

// ---- drivers having a word ----

    /** How long an entity has been in the way, in ticks; reset whenever movement resumes. */
    private int blockedByEntityTicks;
    /** Brief gap between our own horn presses, so there is not one solid blare. */
    private int hornCooldown;

// ---- priority roads ----

    /** Priority driver we are making way for. */
    private DriverController makingWayFor;
    /**
     * Measured braking rate, so stops and corners are planned for how hard this vehicle
     * actually brakes rather than for the seed rate.
     */
    private final AdaptiveBraking braking =
            new AdaptiveBraking(SEED_BRAKING, MIN_BRAKING, MAX_BRAKING);
    /** Braking hard right now; the measurement is only trusted then. */
    private boolean brakingHard;

// ---- overtaking ----

    /** The route's lane offset; its sign tells which side the kerb is on. */
    private double laneOffset;

    private enum Overtake { NONE, PULLING_OUT, PASSING, ABORTING, PULLING_IN }

    private Overtake overtake = Overtake.NONE;
    /** Sideways shift handed to the navigator; see {@link RouteNavigator#setLateralShift}. */
    private double lateral;
    private int slowLeaderTicks;
    private int overtakeTicks;
    private DriverController overtaking;

// ---- construction ----

    public DriverController(UUID ownerId, DriverAdapter driver, VehicleAdapter vehicle,
                            Route route, float speedCap) {
        this.ownerId = ownerId;
        this.driver = driver;
        this.vehicle = vehicle;
        this.navigator = new RouteNavigator(route);
        // The gate is bound to this session, so traffic lights, stop signs and fuel stops are
        // judged with this driver's state; a replacement navigator must be given it again, as
        // turnOnto does.
        navigator.setGate(this::mayProceed);
        // The cap is clamped to 0.1..1.0, so a session never runs faster than the vehicle's tuned
        // maximum and never crawls below a tenth of the navigator's target speed.
        this.speedCap = Mth.m_14036_(speedCap, 0.1f, 1.0f);

        LanmeNiaConfig config = LanmeNiaConfig.SERVER;
        // Personality is derived from the driver's identity, so the same driver behaves the
        // same way every time.
        this.personality = DriverPersonality.forDriver(driver.id(),
                config.driverVariety.get());
        navigator.setStopSignTicks(personality.stopSignTicks());
        navigator.setStopLineMargin(config.stopLineMargin.get());
        this.laneOffset = route.laneOffset();

        float steerRate = (float) (0.06 * config.turnSpeedMultiplier.get());
        this.steering = new SteeringController(steerRate, steerRate * 1.5f);
        this.stuck = new StuckDetector(config.stuckTimeoutTicks(),
                config.allowReverseRecovery.get() ? config.maxReverseRecoveryAttempts.get() : 0);

        this.lastPosition = vehicle.position();
    }

    // ---- read-only accessors ----

    public DriverAdapter driver() { return driver; }

    public VehicleAdapter vehicle() { return vehicle; }

    public Route route() { return navigator.route(); }

    public DriverState state() { return state; }

    public UUID ownerId() { return ownerId; }

    /** Whether this session drives a priority route. */
    public boolean isPriority() { return navigator.route().priority(); }

    public int passengerCount() { return bus.count(); }

    public double measuredSpeed() {
        return measuredSpeed;
    }

    public Component errorReason() { return errorReason; }

    /** Empty unless the player took the wheel. Distinct from an error, so the UI can say so. */
    public Optional<Component> handOverReason() {
        return Optional.ofNullable(handOverReason);
    }

    public String progress() { return navigator.describeProgress(); }

    /** Where the session is heading right now, or empty when idle. */
    public Optional<Vec3> nextWaypoint() {
        return state == DriverState.IDLE ? Optional.empty()
                : Optional.of(navigator.targetNode().position());
    }

    /** Whether the session has ended in any way (success, failure or cancellation). */
    public boolean isFinished() {
        return state == DriverState.ARRIVED || state == DriverState.ERROR
                || state == DriverState.IDLE;
    }

    // ---- lifecycle ----

    /** Validate the route and vehicle and start the approach. */
    public void begin() {
        if (!navigator.route().isDriveable()) {
            refuse(Component.m_237115_("lanmenia.error.route_too_short"));
            return;
        }
        Optional<Component> problem = vehicle.readinessProblem();
        if (problem.isPresent()) {
            refuse(problem.get());
            return;
        }
        transition(DriverState.APPROACHING_VEHICLE);
    }

    /**
     * Advance one tick. Returns whether the session is still alive.
     *
     * <p>Exceptions inside a tick stop the vehicle rather than lose it: an adapter is
     * written by someone else and can throw.</p>
     */
    public boolean tick() {
        try {
            // Any throwable, errors included, is caught so one adapter fault ends this session
            // without breaking the caller's loop.
            return tickUnsafe();
        } catch (Throwable throwable) {
            LanmeNia.LOGGER.error("Driver session for {} failed; stopping the vehicle",
                    driver.displayName().getString(), throwable);
            fail(Component.m_237115_("lanmenia.error.internal"));
            return false;
        }
    }

    private boolean tickUnsafe() {
        // Ended sessions report false at once and touch neither entity.
        if (state == DriverState.ERROR || state == DriverState.ARRIVED
                || state == DriverState.IDLE) {
            return false;
        }
        if (!driver.isValid() || !vehicle.isValid()) {
            fail(Component.m_237115_("lanmenia.error.entity_gone"));
            return false;
        }

        stateTicks++;
        tickCounter++;
        updateMeasuredSpeed();

        return switch (state) {
            case APPROACHING_VEHICLE -> tickApproach();
            case MOUNTING -> tickMounting();
            case STARTING -> tickStarting();
            case DRIVING, BRAKING, WAITING, BLOCKED, RECOVERING -> tickDriving();
            default -> false;
        };
    }

    private void updateMeasuredSpeed() {
        Vec3 now = vehicle.position();
        Vec3 travelled = now.m_82546_(lastPosition).m_82542_(1.0, 0.0, 1.0);
        // Project onto the vehicle's own forward axis rather than taking the raw length: a
        // sideslipping car would otherwise report movement it did not make along its path.
        double speed = travelled.m_82526_(Geometry.forward(vehicle.yawDegrees()));
        // Pass the previous speed: only a fall itself says anything about how hard we brake.
        braking.observe(measuredSpeed, speed, brakingHard);
        measuredSpeed = speed;
        lastPosition = now;
    }

    // ---- states ----

    private boolean tickApproach() {
        LivingEntity self = driver.entity();
        Vec3 door = vehicle.boardingPoint();
        double distance = Math.min(self.m_20182_().m_82554_(vehicle.position()),
                self.m_20182_().m_82554_(door));

        if (distance <= MOUNT_DISTANCE) {
            transition(DriverState.MOUNTING);
            return true;
        }
        if (stateTicks > APPROACH_TIMEOUT_TICKS) {
            fail(Component.m_237115_("lanmenia.error.cannot_reach_vehicle"));
            return false;
        }
        // Keep walking toward the door, renewing the path every half second.
        if (self instanceof PathfinderMob mob && stateTicks % 10 == 1) {
            mob.m_21573_().m_26519_(door.f_82479_, door.f_82480_, door.f_82481_, 1.0);
        }
        return true;
    }

    private boolean tickMounting() {
        LivingEntity self = driver.entity();

        if (vehicle.isDriving(self)) {
            suspendBehaviour();
            transition(DriverState.STARTING);
            return true;
        }
        if (stateTicks > 40) {
            fail(Component.m_237115_("lanmenia.error.cannot_mount"));
            return false;
        }
        if (stateTicks % 5 == 1) {
            boolean attempted = vehicle.mountDriver(self);
            // A refused mount after 20 ticks fails early; otherwise mounting is given up after 40
            // ticks in any case.
            if (!attempted && stateTicks > 20) {
                fail(Component.m_237115_("lanmenia.error.cannot_mount"));
                return false;
            }
        }
        return true;
    }

    private boolean tickStarting() {
        if (vehicle.isEngineRunning()) {
            transition(DriverState.DRIVING);
            return true;
        }
        if (stateTicks > START_TIMEOUT_TICKS) {
            fail(vehicle.readinessProblem()
                    .orElseGet(() -> Component.m_237115_("lanmenia.error.engine_will_not_start")));
            return false;
        }
        if (stateTicks % 10 == 1) {
            vehicle.startEngine();
        }
        // The brakes are held while starting so the vehicle cannot creep before driving begins.
        vehicle.applyControls(DriveInput.FULL_BRAKE);
        return true;
    }

    private boolean tickDriving() {
        // Someone else is in the driver's seat, or nobody is.
        if (!vehicle.isDriving(driver.entity())) {
            if (vehicle.hasPlayerAboard()) {
                LanmeNia.LOGGER.info("Driver {} handed the wheel to a player on route {}",
                        driver.displayName().getString(), navigator.route().name());
                handOverReason = Component.m_237110_("lanmenia.message.player_took_over",
                        driver.displayName());
                // Manual driving, not a failure: the vehicle stays exactly where it is.
                state = DriverState.IDLE;
                releaseDriver(false);
                return false;
            }
            fail(Component.m_237115_("lanmenia.error.driver_left_seat"));
            return false;
        }
        // A stall mid-run is recoverable: just turn the engine back on.
        if (!vehicle.isEngineRunning()) {
            transition(DriverState.STARTING);
            return true;
        }

        LanmeNiaConfig config = LanmeNiaConfig.SERVER;

        // Fuel is read once a second rather than every tick; returning false ends the session
        // because fail has already run.
        if (tickCounter % 20 == 0 && !checkFuel(config)) {
            return false;
        }
        // Out of service hours: finish at the depot if the route has one, otherwise at the
        // end of the lap.
        if (tickCounter % 20 == 0
                && !navigator.route().inService(vehicle.vehicleEntity().m_9236_().m_46468_())) {
            if (navigator.route().hasNodeOfKind(NodeKind.DEPOT)) {
                navigator.requestFinishAtDepot();
            } else {
                navigator.requestFinishAtLapEnd();
            }
        }
        // Road conditions change slowly; they do not need reading every tick.
        if (tickCounter % CONDITIONS_INTERVAL == 0) updateConditions(config);
        if (hornCooldown > 0) hornCooldown--;
        NavigationTuning tuning = tuning(config);

        if (tickCounter % LIGHTS_INTERVAL == 0) updateLights(config, tuning);
        if (stuck.isRecovering()
                || (state != DriverState.WAITING && stuck.update(measuredSpeed, pedals.throttle() > 0.05f))) {
            return tickRecovery();
        }

        int interval = Math.max(1, config.navigationInterval.get());
        // The first tick always plans, whatever the interval.
        if (lastNavigation == null || tickCounter % interval == 0) {
            lastNavigation = navigator.update(vehicle.position(), vehicle.yawDegrees(), measuredSpeed,
                    tuning, lastNavigation == null ? 1 : interval);
        }
        NavigationOutput navigation = lastNavigation;
        takeJunctions(navigation);

        // End of route
        if (navigation.status() == NavigationOutput.Status.ARRIVED) {
            return tickArriving();
        }

        // Held by the navigator: stand still and serve the stop, if it is one.
        if (navigation.status() == NavigationOutput.Status.HOLDING) {
            transition(DriverState.WAITING, false);
            applyHold();
            serveStop(config);
            // Marks that the next move-off must wait the personality's reaction time first.
            holdingForTraffic = true;
            return true;
        }

        // Moving on: forget the stop we were serving.
        fuellingIndex = -1;
        fuellingDone = false;
        servedStop = -1;

        if (tickCounter % 4 == 0) {
            lastObstacle = scanForObstacles(config, tuning);
            lastLeader = DriverManager.get().leaderAhead(
                    this, followRange(config, tuning), LANE_HALF_WIDTH);
        }

        // Brake early enough to stop before it...
        double brakingDistance = brakingDistance(tuning) + 1.5;
        boolean wallClose = lastObstacle.type() == ObstacleDetector.ObstacleType.BLOCK
                && lastObstacle.distance() <= brakingDistance;

        double ownLimit = followLimit(tuning);
        // A following limit under the creep speed means a leader or entity leaves no room to move,
        // so this is treated as blocked rather than as a slow crawl.
        boolean entityInTheWay = ownLimit < MIN_CREEP_SPEED;

        if (wallClose || entityInTheWay) {
            transition(DriverState.BLOCKED, false);
            applyHold();
            soundHornAtWhoeverIsInTheWay(config);
            holdingForTraffic = true;
            return true;
        }

        // Confirmed moving
        blockedByEntityTicks = 0;
        // If we were just waiting, wait the human reaction time first.
        if (holdingForTraffic) {
            holdingForTraffic = false;
            // Set only on the first tick after a hold ends, so the delay is counted down once per
            // launch and not restarted while it runs.
            launchDelay = personality.reactionTicks();
        }
        // Hold still for a few ticks once traffic has cleared.
        if (launchDelay > 0) {
            launchDelay--;
            applyHold();
            return true;
        }

        if (tickCounter % 10 == 0) {
            makingWayFor = DriverManager.get().priorityApproaching(this).orElse(null);
        }
        // A priority vehicle that has gone away is forgotten here rather than waited for until the
        // next scan.
        if (makingWayFor != null && makingWayFor.vehicle().isValid()) {
            makeWay();
        } else {
            makingWayFor = null;
            updateOvertaking(navigation);
            // Ease back to our own lane rather than snapping across it afterwards.
            if (overtake == Overtake.NONE && lateral != 0.0) {
                lateral = approach(lateral, 0.0, SHIFT_RATE);
            }
        }
        navigator.setLateralShift(lateral);

        // Example: target 0.5, cap 0.8, speed factor 1.1 gives 0.44 blocks/tick, then lowered
        // further by any leader or entity limit.
        double speedLimit = Math.min(navigation.targetSpeed() * speedCap * personality.speedFactor(),
                ownLimit);
        // While pulling over, speed is held to at most 35% of the tuned maximum.
        if (makingWayFor != null) speedLimit = Math.min(speedLimit, PriorityTraffic.MAKE_WAY_SPEED * tuning.maxSpeed());
        // Drop back behind the vehicle we tried to pass.
        if (overtake == Overtake.ABORTING && overtaking != null) {
            // Half the passed vehicle's speed lets it pull ahead again; the floor of zero keeps a
            // reversing vehicle from producing a negative limit.
            speedLimit = Math.min(speedLimit, Math.max(0.0, overtaking.measuredSpeed() * 0.5));
        }
        // BRAKING is shown only when the allowed speed is under half the current speed; milder
        // slowing still reads as DRIVING.
        DriverState desired = speedLimit < measuredSpeed * 0.5 ? DriverState.BRAKING : DriverState.DRIVING;
        transition(desired, false);

        float steer = steering.approach(navigation.steer());
        float[] pedalsOut = pedals.update(speedLimit, measuredSpeed);
        DriveInput input = new DriveInput(pedalsOut[0], pedalsOut[1], steer, false);
        apply(input);
        logTelemetry(navigation, input, tuning);

        // Only real motion along the heading counts as progress, so wheelspin against a wall does
        // not reset the stuck timer.
        if (Math.abs(measuredSpeed) > MIN_CREEP_SPEED) {
            stuck.onProgress();
        }
        return true;
    }

    /** Whether we last stood still for traffic or a stop, so the next launch waits a reaction time. */
    private boolean holdingForTraffic;

    // ---- low fuel ----

    /**
     * Stop when the tank is empty (if configured so) and warn the owner once below the
     * configured level; the warning re-arms once the level is back above it.
     *
     * <p>Vehicles that report no fuel level are never checked.</p>
     */
    private boolean checkFuel(LanmeNiaConfig config) {
        OptionalDouble reading = vehicle.fuelFraction();
        if (reading.isEmpty()) return true;
        double fraction = reading.getAsDouble();

        // An empty tank ends the session only when the config says so; otherwise the vehicle keeps
        // being driven as its adapter allows.
        if (fraction <= 0.0 && config.stopWhenTankEmpty.get()) {
            fail(Component.m_237110_("lanmenia.error.ran_out_of_fuel", vehicle.displayName()));
            return false;
        }

        int warnBelow = config.lowFuelWarningPercent.get();
        // A warning threshold of 0 turns the warning off. Example: threshold 15 and fraction 0.12
        // gives 12 <= 15, so the owner is told once.
        if (warnBelow > 0 && fraction * 100.0 <= warnBelow) {
            if (!lowFuelWarned) {
                lowFuelWarned = true;
                tellOwner(Component.m_237110_("lanmenia.message.low_fuel",
                        vehicle.displayName(), Math.round(fraction * 100.0)));
            }
        } else {
            lowFuelWarned = false;
        }
        return true;
    }

    // ---- road conditions and lights ----

    /** Read the road conditions under the vehicle; an unloaded block counts as dry. */
    private void updateConditions(LanmeNiaConfig config) {
        if (!config.roadConditions.get()) {
            conditions = RoadConditions.DRY;
            return;
        }
        Level level = vehicle.vehicleEntity().m_9236_();
        BlockPos under = BlockPos.m_274446_(vehicle.position()).m_7495_();
        // An unloaded block is never read, so conditions fall back to dry instead of loading a
        // chunk.
        conditions = level.m_46749_(under) ? RoadConditions.at(level, under) : RoadConditions.DRY;
    }

    /**
     * Headlights when it is dark, indicators for the turn ahead, and the priority flag of the
     * route.
     */
    private void updateLights(LanmeNiaConfig config, NavigationTuning tuning) {
        if (!config.useLights.get()) return;

        Level level = vehicle.vehicleEntity().m_9236_();
        BlockPos here = BlockPos.m_274446_(vehicle.position());
        // Dark at night, in a storm, or where the loaded block here has a light level under 8.
        boolean dark = !level.m_46461_() || conditions.storm()
                || level.m_46749_(here) && level.m_46803_(here) < DARK_BELOW;

        // Look a little further ahead than the steering does, so the signal comes before the turn.
        double lookAhead = tuning.lookAheadFor(measuredSpeed) * TURN_SIGNAL_LOOK_AHEAD;
        int turn = navigator.upcomingTurn(vehicle.position(), lookAhead, TURN_SIGNAL_DEGREES);
        // Signal while pulling over.
        if (makingWayFor != null) turn = laneOffset >= 0.0 ? 1 : -1;

        vehicle.setLights(dark, turn, navigator.route().priority());
    }

    // ---- priority roads ----

    /**
     * A priority vehicle is approaching: pull over toward the kerb.
     *
     * <p>The lane shift is what the overtaking code uses, so any overtake is dropped and
     * the two cannot fight each other.</p>
     */
    private void makeWay() {
        overtake = Overtake.NONE;
        overtaking = null;
        // To the kerb side for our lane.
        double kerb = laneOffset >= 0.0 ? -PriorityTraffic.PULL_OVER : PriorityTraffic.PULL_OVER;
        lateral = approach(lateral, kerb, SHIFT_RATE);
    }

    // ---- drivers having a word ----

    /** Sound the horn at an entity that has stood in the way for a while. */
    private void soundHornAtWhoeverIsInTheWay(LanmeNiaConfig config) {
        if (lastObstacle.type() != ObstacleDetector.ObstacleType.ENTITY) {
            blockedByEntityTicks = 0;
            return;
        }
        blockedByEntityTicks++;
        // The counter keeps rising while the horn is off or cooling down, so the horn sounds as
        // soon as both allow once 40 ticks have passed.
        if (!config.useHorn.get()
                || blockedByEntityTicks <= HORN_AFTER_TICKS
                || hornCooldown > 0) {
            return;
        }
        vehicle.soundHorn();
        hornCooldown = HORN_COOLDOWN_TICKS;
    }

    // ---- stops and bus passengers ----

    /** Stand still before doing anything at a stop: a bus does not take passengers while rolling. */
    private void serveStop(LanmeNiaConfig config) {
        // Nothing is served until the vehicle is within the stopped threshold; the hold keeps
        // braking meanwhile.
        if (Math.abs(measuredSpeed) > STOPPED_SPEED) return;
        RouteNode node = navigator.targetNode();
        int index = navigator.targetIndex();

        if (node.kind() == NodeKind.FUEL_STOP) {
            serveFuelStop(node, index);
            return;
        }
        // Unnamed stops and the stop already served are skipped, so the chime and the passenger
        // exchange happen once per visit.
        if (!node.kind().isNameable() || node.labelOrEmpty().isEmpty() || servedStop == index) return;
        servedStop = index;
        announceStop(node);
        if (node.kind() == NodeKind.BUS_STOP && config.carryPassengers.get()) {
            bus.serve(vehicle, navigator.route(), node, node.labelOrEmpty());
        }
    }

    /** Fill from a pump near the stop until full. Say why when there is nothing to fill from. */
    private void serveFuelStop(RouteNode node, int index) {
        if (fuellingIndex != index) {
            fuellingIndex = index;
            fuellingDone = false;
        }
        // Pumping is tried once a second; once done, mayProceed lets the vehicle leave even if the
        // tank is not full.
        if (fuellingDone || tickCounter % 20 != 0) return;

        if (tankIsFull()) {
            fuellingDone = true;
            // A full tank clears the low-fuel warning so it can be given again on a later drop.
            lowFuelWarned = false;
            return;
        }
        IFluidHandler pump = FuelPumps.findNear(vehicle.vehicleEntity().m_9236_(),
                node.position());
        if (pump == null) {
            // Marked done so a stop with no usable pump does not hold the vehicle forever.
            fuellingDone = true;
            LanmeNia.debug("No pump with anything in it within {} blocks of the fuel stop at {} on {}",
                    FuelPumps.SEARCH_RADIUS,
                    BlockPos.m_274446_(node.position()).m_123344_(),
                    navigator.route().name());
            return;
        }
        if (!vehicle.refuelFrom(pump)) {
            // Say what the pump holds, so it is clear why nothing was taken.
            fuellingDone = true;
            LanmeNia.debug("A pump at the fuel stop on {} gave nothing to {} "
                            + "(tank {}%); it holds: {}",
                    navigator.route().name(), vehicle.displayName().getString(),
                    Math.round(vehicle.fuelFraction().orElse(0.0) * 100.0),
                    FuelPumps.describe(pump));
        }
    }

    /** A chime at the stop, and a debug line naming it. */
    private void announceStop(RouteNode node) {
        Level level = vehicle.vehicleEntity().m_9236_();
        Vec3 at = vehicle.position();
        level.m_6263_(null, at.f_82479_, at.f_82480_, at.f_82481_, SoundEvents.f_12210_.m_203334_(),
                SoundSource.NEUTRAL, 0.7F, 1.4F);
        LanmeNia.debug("{} calling at {}", vehicle.displayName().getString(), node.labelOrEmpty());
    }

    /** Full, or no fuel level to read at all. */
    private boolean tankIsFull() {
        OptionalDouble reading = vehicle.fuelFraction();
        return reading.isEmpty() || reading.getAsDouble() >= FULL_TANK;
    }

    // ---- signals and junctions ----

    /** Timed lights follow the clock; the others follow redstone at or above the stop block. */
    private boolean isLightRed(RouteNode node) {
        Level level = vehicle.vehicleEntity().m_9236_();
        if (node.signal().isTimed()) {
            LanmeNiaConfig config = LanmeNiaConfig.SERVER;
            return !TrafficSignals.isGreen(node.signal(), level.m_46467_(),
                    config.trafficLightCycleSeconds.get() * 20,
                    config.trafficLightClearanceSeconds.get() * 20);
        }
        BlockPos base = BlockPos.m_274446_(node.position());
        boolean powered = false;
        for (int height = 0; height <= SIGNAL_SEARCH_HEIGHT; height++) {
            BlockPos pos = base.m_6630_(height);
            if (level.m_46749_(pos) && level.m_276867_(pos)) {
                powered = true;
                break;
            }
        }
        // A normal signal is red while powered; an inverted one is red while unpowered. Only
        // loaded blocks from the stop block up to four above are checked.
        return node.signal().isInverted() != powered;
    }

    /**
     * When wandering, maybe turn onto another route branching off at the node just reached.
     * Staying on the current route is one of the choices.
     */
    private void takeJunctions(NavigationOutput navigation) {
        int reached = navigator.pollReachedNode();
        if (reached >= 0) pendingJunction = reached;
        // The junction is only acted on while the navigator reports DRIVING, so a node reached
        // while held stays pending until the vehicle moves on.
        if (pendingJunction < 0 || navigation.status() != NavigationOutput.Status.DRIVING) return;

        int junction = pendingJunction;
        pendingJunction = -1;
        Route current = navigator.route();
        if (current.mode() == RouteMode.WANDER && tickCounter - lastJunctionTick >= JUNCTION_COOLDOWN_TICKS
                && vehicle.vehicleEntity().m_9236_() instanceof ServerLevel level) {
            RouteStore store = RouteStore.get(level);
            List<RouteNetwork.Branch> branches = RouteNetwork.of(store).branchesAt(current.name(), junction);
            if (branches.isEmpty()) return;
            // One more choice than there are branches: choice 0 keeps the current route, so with
            // two branches staying has a one-in-three chance.
            int choice = junctionChoice.nextInt(branches.size() + 1);
            if (choice == 0) return;
            RouteNetwork.Branch branch = branches.get(choice - 1);
            long dayTime = level.m_46468_();
            store.find(branch.route())
                    .filter(Route::isDriveable)
                    .filter(next -> next.dimension().equals(level.m_46472_()))
                    .filter(next -> next.inService(dayTime))
                    .ifPresent(next -> turnOnto(next, branch.index()));
        }
    }

    private void turnOnto(Route next, int junctionIndex) {
        // Start one past the junction node so the new route does not immediately target the node
        // we are standing on; on a route whose last node is the junction, stay on it.
        int start = junctionIndex + 1 < next.size() ? junctionIndex + 1 : junctionIndex;
        RouteNavigator replacement = new RouteNavigator(next.withMode(RouteMode.WANDER), start);
        replacement.setGate(this::mayProceed);
        replacement.setStopSignTicks(personality.stopSignTicks());
        replacement.setStopLineMargin(LanmeNiaConfig.SERVER.stopLineMargin.get());
        LanmeNia.debug("Driver {} turns from {} onto {}", driver.displayName().getString(),
                navigator.route().name(), next.name());
        navigator = replacement;
        // Cleared so the next driving tick plans at once with the new navigator instead of
        // steering by the old route's output.
        lastNavigation = null;
        lastJunctionTick = tickCounter;
        laneOffset = next.laneOffset();
        overtake = Overtake.NONE;
        overtaking = null;
        lateral = 0.0;
    }

    // ---- overtaking ----

    /** Pull out past a slow leader when the other lane is clear, and back in when done. */
    private void updateOvertaking(NavigationOutput navigation) {
        // Passing lane sits at twice the lane offset, the mirror of our lane across the centre
        // line.
        double passShift = 2.0 * laneOffset;
        switch (overtake) {
            case NONE -> {
                // Overtaking needs a lane offset of at least one block; a route driven on its
                // centre line has no other lane.
                boolean possible = LanmeNiaConfig.SERVER.allowOvertaking.get()
                        && Math.abs(laneOffset) >= MIN_OVERTAKE_LANE && lastLeader.isPresent();
                if (!possible) {
                    slowLeaderTicks = 0;
                    return;
                }
                DriverManager.Leader leader = lastLeader.get();
                double wanted = navigation.targetSpeed() * speedCap * personality.speedFactor();
                boolean slow = leader.speed() > MIN_CREEP_SPEED
                        && leader.speed() < wanted * SLOW_LEADER_FRACTION
                        && leader.distance() < personality.standstillGap() + 12.0;
                slowLeaderTicks = slow ? slowLeaderTicks + 1 : 0;
                if (slowLeaderTicks >= OVERTAKE_PATIENCE_TICKS
                        && navigator.distanceToNextStop() > OVERTAKE_CLEAR_DISTANCE
                        && DriverManager.get().laneClear(this, passShift, OVERTAKE_CLEAR_DISTANCE)) {
                    overtake = Overtake.PULLING_OUT;
                    overtaking = leader.who();
                    overtakeTicks = 0;
                    slowLeaderTicks = 0;
                    LanmeNia.debug("Driver {} pulls out to overtake", driver.displayName().getString());
                }
            }
            case PULLING_OUT, PASSING -> {
                overtakeTicks++;
                boolean gone = overtakenIsGone();
                if (!gone && overtakeTicks <= OVERTAKE_TIMEOUT_TICKS
                        && DriverManager.get().laneClear(this, passShift - lateral, OVERTAKE_ABORT_DISTANCE)) {
                    if (overtake == Overtake.PULLING_OUT) {
                        lateral = approach(lateral, passShift, SHIFT_RATE);
                        // Exact equality holds because approach clamps to the target instead of
                        // overshooting.
                        if (lateral == passShift) overtake = Overtake.PASSING;
                    } else if (isAheadOf(overtaking, personality.standstillGap() + 3.0)) {
                        overtake = Overtake.PULLING_IN;
                    }
                    return;
                }
                // Not yet past them: drop back behind before pulling in.
                overtake = !gone && !isAheadOf(overtaking, personality.standstillGap())
                        ? Overtake.ABORTING : Overtake.PULLING_IN;
                LanmeNia.debug("Driver {} calls off an overtake", driver.displayName().getString());
            }
            case ABORTING -> {
                boolean gone = overtakenIsGone();
                // Falling back ends once the other vehicle is a standstill gap ahead of us, or has
                // gone.
                if (gone || isBehind(overtaking, personality.standstillGap())) {
                    overtake = Overtake.PULLING_IN;
                }
            }
            case PULLING_IN -> {
                lateral = approach(lateral, 0.0, SHIFT_RATE);
                if (lateral == 0.0) {
                    overtake = Overtake.NONE;
                    overtaking = null;
                }
            }
        }
    }

    /** Move {@code value} toward {@code target} by at most {@code step}, without overshooting. */
    private static double approach(double value, double target, double step) {
        return value < target ? Math.min(target, value + step) : Math.max(target, value - step);
    }

    /** Whether the vehicle being overtaken has gone: removed, or its drive has ended. */
    private boolean overtakenIsGone() {
        return overtaking == null || overtaking.isFinished() || !overtaking.vehicle().isValid();
    }

    /** Whether we are more than {@code margin} ahead of the other vehicle along our heading. */
    private boolean isAheadOf(DriverController other, double margin) {
        Vec3 offset = vehicle.position().m_82546_(other.vehicle().position());
        Vec3 forward = Geometry.forward(vehicle.yawDegrees());
        // Horizontal dot product only, so height differences do not count toward ahead or behind.
        return offset.f_82479_ * forward.f_82479_ + offset.f_82481_ * forward.f_82481_ > margin;
    }

    /** Whether the other vehicle is more than {@code margin} ahead of us along our heading. */
    private boolean isBehind(DriverController other, double margin) {
        Vec3 offset = other.vehicle().position().m_82546_(vehicle.position());
        Vec3 forward = Geometry.forward(vehicle.yawDegrees());
        return offset.f_82479_ * forward.f_82479_ + offset.f_82481_ * forward.f_82481_ > margin;
    }

    // ---- navigator gate ----

    /** Whether the navigator may drive on past this node. */
    private boolean mayProceed(RouteNode node) {
        return switch (node.kind()) {
            case TRAFFIC_LIGHT -> !isLightRed(node);
            case STOP_SIGN, YIELD -> junctionClear(node);
            // A fuel stop is left once full, or once fuelling has been given up for this stop.
            case FUEL_STOP -> tankIsFull() || fuellingDone;
            default -> true;
        };
    }

    /** Clear when no one else claims the junction, or once we have waited long enough. */
    private boolean junctionClear(RouteNode node) {
        long now = vehicle.vehicleEntity().m_9236_().m_46467_();
        // The wait clock starts on the first query at a junction and clears once passed, so each
        // junction gets its own 200-tick limit.
        if (stopSignWaitStart < 0L) {
            stopSignWaitStart = now;
        }
        // After 200 ticks the junction counts as clear whatever others claim, so two waiting
        // drivers cannot hold each other for ever.
        boolean clear = now - stopSignWaitStart > MAX_STOP_SIGN_WAIT_TICKS
                || DriverManager.get().isJunctionClear(this, node.position());
        if (clear) {
            stopSignWaitStart = -1L;
        }
        return clear;
    }

    public boolean isHoldingAtStop() {
        return state == DriverState.WAITING && navigator.targetNode().isStop();
    }

    public boolean isWaitingAtStopSign() {
        if (state != DriverState.WAITING || !navigator.isGated()) return false;
        NodeKind kind = navigator.targetNode().kind();
        return kind == NodeKind.STOP_SIGN || kind == NodeKind.YIELD;
    }

    public long stopSignWaitStart() {
        return stopSignWaitStart;
    }

    private boolean lowFuelWarned;

    /** Message to the player who dispatched them; silent when they are not online. */
    private void tellOwner(Component message) {
        if (ownerId == null
                || !(driver.entity().m_9236_() instanceof ServerLevel level)) return;
        ServerPlayer player = level.m_7654_().m_6846_().m_11259_(ownerId);
        if (player != null) player.m_213846_(message);
    }

    // ---- telemetry (debug) ----

    /** One line per second while driving: what we intended against what was done. */
    private void logTelemetry(NavigationOutput navigation, DriveInput input, NavigationTuning tuning) {
        if (tickCounter % 20 != 0) return;
        LanmeNia.debug("{} node={} dist={} speed={} target={} throttle={} brake={} steer={} "
                        + "cross={} maxSpeed={} decel={} | {}",
                state,
                navigation.targetNodeIndex(),
                fmt(navigation.distanceToTarget()),
                fmt(measuredSpeed),
                fmt(navigation.targetSpeed() * speedCap),
                fmt(input.throttle()),
                fmt(input.brake()),
                fmt(input.steer()),
                fmt(navigation.crossTrackError()),
                fmt(tuning.maxSpeed()),
                fmt(braking.get()),
                vehicle.describeState());
    }

    private static String fmt(double value) {
        return String.format(Locale.ROOT, "%.4f", value);
    }

    private boolean tickArriving() {
        transition(DriverState.BRAKING, false);
        // Full brake with centred steering until stopped; only then is the vehicle stopped, parked
        // and the driver released.
        apply(new DriveInput(0.0f, 1.0f, steering.centre(), false));
        if (Math.abs(measuredSpeed) <= STOPPED_SPEED) {
            vehicle.stop();
            transition(DriverState.ARRIVED);
            LanmeNia.debug("Driver {} arrived at the end of route {}",
                    driver.displayName().getString(), navigator.route().name());
            releaseDriver(false);
            return false;
        }
        return true;
    }

    private boolean tickRecovery() {
        transition(DriverState.RECOVERING, false);
        boolean stillRecovering = stuck.tickRecovery();
        if (!stillRecovering) {
            pedals.reset();
            steering.reset();
            transition(DriverState.DRIVING, false);
            // Recovery ends either way; with attempts used up the session fails, otherwise driving
            // resumes with reset pedals and steering.
            if (stuck.exhausted()) {
                fail(Component.m_237115_("lanmenia.error.stuck"));
                return false;
            }
            return true;
        }
        float steer = steering.approach(stuck.recoverySteer());
        // Recovery drives in reverse at half throttle and bypasses apply, so it never counts as a
        // hard-braking measurement.
        vehicle.applyControls(new DriveInput(0.5f, 0.0f, steer, true));
        return true;
    }

    private void applyHold() {
        pedals.reset();
        apply(new DriveInput(0.0f, 1.0f, steering.centre(), false));
    }

    /**
     * Push the controls, remembering whether they are a hard braking decision.
     *
     * <p>Every brake path goes through here, so every stop is measured the same way.</p>
     */
    private void apply(DriveInput input) {
        // Only near-full brake with no throttle counts, so a gentle or mixed input never teaches
        // the braking estimate.
        brakingHard = input.brake() >= MEASURING_BRAKE
                && input.throttle() <= 0.01f;
        vehicle.applyControls(input);
    }

    // ---- tuning ----

    private NavigationTuning tuning(LanmeNiaConfig config) {
        // The maximum never drops under the creep speed, so the speed scaling in scanForObstacles
        // never divides by zero.
        double maxSpeed = Math.max(MIN_CREEP_SPEED,
                vehicle.maxSpeedBlocksPerTick() * config.maxSpeedMultiplier.get());
        NavigationTuning tuning = NavigationTuning.DEFAULT
                .withMaxSpeed(maxSpeed * conditions.speedFactor())
                // Plan corners for the braking the vehicle is actually achieving.
                .withDeceleration(braking.get());
        return conditions.areAdverse() ? tuning.withGrip(conditions.gripFactor()) : tuning;
    }

    /** Distance needed to stop from the current speed at comfortable deceleration. */
    private double brakingDistance(NavigationTuning tuning) {
        double speed = Math.max(0.0, measuredSpeed);
        // Example: speed 0.3 blocks/tick and comfort deceleration 0.006 give 0.09 / 0.012 = 7.5
        // blocks.
        return (speed * speed) / (2.0 * tuning.comfortDeceleration());
    }

    // ---- perception ----

    private ObstacleDetector.Report scanForObstacles(LanmeNiaConfig config, NavigationTuning tuning) {
        double configured = config.obstacleDetectionDistance.get();
        // Slower vehicles need less warning; fast ones need more to stop safely.
        double scale = Mth.m_14008_(Math.abs(measuredSpeed) / tuning.maxSpeed(), 0.25, 1.0);
        double distance = Math.max(configured * scale,
                // ...but never less than what we need to stop now.
                brakingDistance(tuning) + 3.0 + 1.0);
        return ObstacleDetector.scan(vehicle.vehicleEntity(), vehicle.yawDegrees(), distance,
                DriverManager.get()::isSessionEntity);
    }

    private double followLimit(NavigationTuning tuning) {
        double limit = Double.MAX_VALUE;
        if (lastLeader.isPresent()) {
            DriverManager.Leader leader = lastLeader.get();
            limit = Following.speedLimit(leader.distance(), leader.speed(),
                    personality.standstillGap(), personality.timeGapTicks(), tuning);
        }
        // Treat any other entity in the way as a stationary vehicle.
        if (lastObstacle.type() == ObstacleDetector.ObstacleType.ENTITY) {
            // Entities are treated as stopped with a fixed 3-block gap and no time gap.
            limit = Math.min(limit, Following.speedLimit(lastObstacle.distance(), 0.0,
                    ENTITY_STANDSTILL_GAP, 0.0, tuning));
        }
        return limit;
    }

    /** How far ahead anyone matters at the speed we are doing. */
    private double followRange(LanmeNiaConfig config, NavigationTuning tuning) {
        double speed = Math.max(0.0, measuredSpeed);
        double needed = personality.standstillGap()
                + speed * personality.timeGapTicks()
                + brakingDistance(tuning) + 8.0;
        // Capped at 48 blocks and never shorter than the configured detection distance.
        return Math.min(48.0,
                Math.max(config.obstacleDetectionDistance.get(), needed));
    }

    // ---- state helpers ----

    private void transition(DriverState next) {
        transition(next, true);
    }

    private void transition(DriverState next, boolean resetTicks) {
        // A repeated state changes nothing, so stateTicks keeps counting toward that state's
        // timeout.
        if (state == next) return;
        LanmeNia.debug("Driver {}: {} -> {}", driver.displayName().getString(), state, next);
        state = next;
        if (resetTicks) stateTicks = 0;
    }

    private boolean behaviourSuspended;

    private void suspendBehaviour() {
        // The flag makes onDriveStart run once per session and pairs it with a single onDriveStop
        // in releaseDriver.
        if (!behaviourSuspended) {
            behaviourSuspended = true;
            driver.onDriveStart();
        }
    }

    private void fail(Component reason) {
        errorReason = reason;
        state = DriverState.ERROR;
        // Stop before release, so the vehicle is halted when releaseDriver reads the speed to
        // decide on parking.
        safeStopVehicle();
        releaseDriver(true);
        LanmeNia.LOGGER.warn("Driver {} stopped: {}", driver.displayName().getString(), reason.getString());
    }

    private void refuse(Component reason) {
        errorReason = reason;
        state = DriverState.ERROR;
        LanmeNia.LOGGER.info("Driver {} was not sent to {}: {}",
                driver.displayName().getString(), vehicle.displayName().getString(), reason.getString());
    }

    /** Stop the vehicle and release the driver. Safe to call more than once. */
    public void stopSession(boolean dismount) {
        safeStopVehicle();
        releaseDriver(dismount);
        // A session that already ended keeps its ARRIVED or ERROR state and reason.
        if (state.isActive()) state = DriverState.IDLE;
    }

    private void safeStopVehicle() {
        try {
            if (vehicle.isValid()) vehicle.stop();
        } catch (Throwable throwable) {
            LanmeNia.LOGGER.warn("Vehicle adapter {} threw while stopping", vehicle.adapterId(), throwable);
        }
    }

    private void releaseDriver(boolean dismount) {
        try {
            if (vehicle.isValid()) {
                // Passengers get off with the driver.
                bus.alightAll(vehicle);
                // Lights off, and park if the vehicle has come to a stop.
                vehicle.setLights(false, 0, false);
                // Only a vehicle already at rest is parked; one still rolling is left as
                // safeStopVehicle or the adapter leaves it.
                if (Math.abs(measuredSpeed) <= STOPPED_SPEED) {
                    vehicle.park(LanmeNiaConfig.SERVER.parkWithHandbrake.get());
                }
            }
        } catch (Throwable throwable) {
            LanmeNia.LOGGER.warn("Vehicle adapter {} threw while setting down", vehicle.adapterId(), throwable);
        }
        // Each adapter call has its own try, so one throwing does not skip dismounting or
        // restoring the driver's behaviour.
        try {
            if (dismount && vehicle.isValid() && driver.isValid()) {
                vehicle.dismountDriver(driver.entity());
            }
        } catch (Throwable throwable) {
            LanmeNia.LOGGER.warn("Vehicle adapter {} threw while dismounting", vehicle.adapterId(), throwable);
        }
        if (behaviourSuspended) {
            behaviourSuspended = false;
            try {
                driver.onDriveStop();
            } catch (Throwable throwable) {
                LanmeNia.LOGGER.warn("Driver adapter {} threw while restoring behaviour", driver.adapterId(), throwable);
            }
        }
    }
}
