/*
 * Declares every tunable setting of the mod as one Forge config spec, grouped into named sections,
 * and exposes them through a single shared instance. The static initializer hands a fresh builder
 * to the private constructor, which defines each value in section order. The builder then yields
 * both that instance and the finished spec together. Callers read a setting through get() on one
 * of the public fields, so they see whatever the loaded config file currently holds.
 * stuckTimeoutTicks is the only helper; it turns one of those values into game ticks.
 */
package io.github.lanmenia.config;

import net.minecraftforge.common.ForgeConfigSpec;

import org.apache.commons.lang3.tuple.Pair;

/**
 * All balance values, grouped by section.
 */
public final class LanmeNiaConfig {

    /**
     * The built spec carries the layout, defaults, ranges and comments of every value defined in
     * the constructor. It is the object handed to the loader, and it is what fills the field
     * handles with values from the file.
     */
    public static final ForgeConfigSpec SPEC;
    /**
     * The one instance of this class. Its fields are the live handles for each setting, and the
     * constructor is private so no other instance can exist.
     */
    public static final LanmeNiaConfig SERVER;

    static {
        // configure runs the constructor against the builder first and builds the spec only
        // afterwards. The spec therefore contains exactly the values the constructor defined, and
        // the two halves of the pair always match each other.
        Pair<LanmeNiaConfig, ForgeConfigSpec> pair =
            new ForgeConfigSpec.Builder().configure(LanmeNiaConfig::new);
        SERVER = pair.getLeft();
        SPEC = pair.getRight();
    }

    /**
     * Field order here does not decide where a value appears in the file. Only the push and pop
     * calls in the constructor do, which is why, for example, maxActiveDrivers sits under "limits"
     * although it is declared among the driving fields.
     */
    public final ForgeConfigSpec.DoubleValue maxSpeedMultiplier;
    public final ForgeConfigSpec.DoubleValue turnSpeedMultiplier;
    public final ForgeConfigSpec.DoubleValue obstacleDetectionDistance;
    /**
     * Held in seconds as the user writes it. Code that counts ticks should go through
     * stuckTimeoutTicks rather than multiplying by hand.
     */
    public final ForgeConfigSpec.IntValue stuckTimeoutSeconds;
    public final ForgeConfigSpec.DoubleValue routeNodeReachDistance;
    public final ForgeConfigSpec.BooleanValue parkWithHandbrake;
    public final ForgeConfigSpec.BooleanValue allowReverseRecovery;
    public final ForgeConfigSpec.IntValue maxReverseRecoveryAttempts;
    public final ForgeConfigSpec.IntValue maxActiveDrivers;
    public final ForgeConfigSpec.IntValue navigationInterval;
    public final ForgeConfigSpec.DoubleValue stopLineMargin;
    public final ForgeConfigSpec.BooleanValue requireOwnership;
    public final ForgeConfigSpec.BooleanValue allowTeleportRecovery;
    public final ForgeConfigSpec.BooleanValue keepRouteChunksLoaded;
    public final ForgeConfigSpec.IntValue routeChunkRadius;
    public final ForgeConfigSpec.IntValue maxHeldDrivers;
    public final ForgeConfigSpec.BooleanValue autoShiftManualGearboxes;
    public final ForgeConfigSpec.BooleanValue setDownBeforeChunkUnload;
    // --- Traffic ---
    public final ForgeConfigSpec.BooleanValue driverVariety;
    /**
     * Both traffic light values are whole seconds. Their ranges are checked separately, each on
     * its own, and neither bound refers to the other value.
     */
    public final ForgeConfigSpec.IntValue trafficLightCycleSeconds;
    public final ForgeConfigSpec.IntValue trafficLightClearanceSeconds;
    public final ForgeConfigSpec.BooleanValue allowOvertaking;
    public final ForgeConfigSpec.BooleanValue ambientTraffic;
    public final ForgeConfigSpec.IntValue ambientMaxDrivers;
    /**
     * Kept as one raw string, for example "minecraft:villager" by default. Splitting on commas and
     * resolving each entry to an entity type is left to whatever reads it.
     */
    public final ForgeConfigSpec.ConfigValue<String> ambientDriverTypes;
    public final ForgeConfigSpec.BooleanValue roadConditions;
    public final ForgeConfigSpec.BooleanValue useLights;
    public final ForgeConfigSpec.BooleanValue useHorn;
    public final ForgeConfigSpec.BooleanValue carryPassengers;
    // --- Fuel ---
    public final ForgeConfigSpec.IntValue lowFuelWarningPercent;
    public final ForgeConfigSpec.BooleanValue stopWhenTankEmpty;
    // --- Recording ---
    public final ForgeConfigSpec.DoubleValue recordMinDistance;
    public final ForgeConfigSpec.DoubleValue recordMaxDistance;
    public final ForgeConfigSpec.DoubleValue recordHeadingThreshold;
    public final ForgeConfigSpec.DoubleValue recordSlopeThreshold;
    public final ForgeConfigSpec.BooleanValue learnSpeedLimits;
    // --- Guide ---
    public final ForgeConfigSpec.BooleanValue giveGuideBook;
    // --- Debug ---
    public final ForgeConfigSpec.BooleanValue debug;

    /**
     * Each push opens a section named by its argument, and the comment set just before push
     * documents that section. Every push below is closed by a pop before the next section starts;
     * a missing pop would nest every later section inside the open one and change every later
     * path. defineInRange takes the key, the default, the minimum and the maximum, in that order.
     */
    private LanmeNiaConfig(ForgeConfigSpec.Builder b) {
        // Values defined until the matching pop live under this section, so the first one has the
        // full path driving.maxSpeedMultiplier.
        b.comment("Driving behaviour").push("driving");
        // With the default of 0.85, a vehicle whose own top speed is 100 is driven at no more than
        // 85. The lower bound of 0.05 keeps the multiplier above zero.
        maxSpeedMultiplier = b
            .comment("Fraction of a vehicle's own top speed a mob driver is allowed to use.")
            .defineInRange("maxSpeedMultiplier", 0.85, 0.05, 1.0);
        turnSpeedMultiplier = b
            .comment("How quickly the steering may move. 1.0 is one full lock in about a second.")
            .defineInRange("turnSpeedMultiplier", 1.0, 0.1, 4.0);
        routeNodeReachDistance = b
            .comment("Default distance at which a route node counts as reached, in blocks.",
                     "Individual nodes can override this.")
            .defineInRange("routeNodeReachDistance", 2.5, 0.5, 32.0);
        // With the default of 2, the route maths runs on every other tick. The lower bound of 1
        // keeps the interval from reaching zero ticks.
        navigationInterval = b
            .comment("Ticks between full navigation updates. Steering and pedals are applied every",
                     "tick regardless; only the route maths runs at this interval.")
            .defineInRange("navigationInterval", 2, 1, 10);
        stopLineMargin = b
            .comment("How far short of a stop, a light or a give way a vehicle comes to rest, in blocks.",
                     "A vehicle's position is its middle, so stopping with that on the waypoint leaves its",
                     "nose out in the junction; about half a vehicle back puts it behind the line instead.",
                     "Capped per waypoint at a little under that waypoint's own reach distance.")
            .defineInRange("stopLineMargin", 1.5, 0.0, 8.0);
        b.pop();

        b.comment("Keeping the road loaded while a driver is on it").push("chunks");
        // A plain true/false switch. The cost it carries is bounded by routeChunkRadius and
        // maxHeldDrivers below.
        keepRouteChunksLoaded = b
            .comment("Keep the road ahead of a driver loaded and simulated while it drives, wherever the",
                     "players are. Off by default: a vehicle normally stops dead when nobody is near enough for",
                     "its chunk to be simulated, which is vanilla's rule for everything, and a companion is set",
                     "down from an Immersive Vehicles seat when that happens. Turned on, a bus carries on round",
                     "its route while you are across the map. It costs what any loaded chunks cost, so see",
                     "routeChunkRadius and maxHeldDrivers.",
                     "Needs a player in the same dimension, or any force-loaded chunk there: a world with",
                     "nobody in it stops simulating after fifteen seconds whatever is holding its chunks.",
                     "Nothing is saved: the chunks are let go a few seconds after the drive ends.")
            .define("keepRouteChunksLoaded", false);
        // The held area is a square of 2r+1 chunks on each side: 0 gives 1 chunk, 1 gives 3 by 3 =
        // 9, and the cap of 3 gives 7 by 7 = 49, before counting the road ahead.
        routeChunkRadius = b
            .comment("Chunks kept simulated around the vehicle in every direction: 0 is the one it is in,",
                     "1 is a block of nine. The road a few seconds ahead of it is kept loaded as well.")
            .defineInRange("routeChunkRadius", 1, 0, 3);
        // At the defaults of 8 drivers and radius 1, this allows up to 8 × 9 = 72 chunk positions
        // around the vehicles themselves, before counting the road ahead.
        maxHeldDrivers = b
            .comment("Most drivers whose road is held at once. Any beyond this are driven as if the option",
                     "were off, so a crowded server cannot be made to load the world by starting drivers.")
            .defineInRange("maxHeldDrivers", 8, 1, 64);
        b.pop();

        b.comment("Obstacles and recovery").push("safety");
        obstacleDetectionDistance = b
            .comment("How far ahead of the vehicle to look for obstacles at full speed, in blocks.")
            .defineInRange("obstacleDetectionDistance", 6.0, 1.0, 32.0);
        // The range of 1 to 60 seconds becomes 20 to 1200 ticks through stuckTimeoutTicks.
        stuckTimeoutSeconds = b
            .comment("Seconds of applying throttle without moving before recovery starts.")
            .defineInRange("stuckTimeoutSeconds", 3, 1, 60);
        parkWithHandbrake = b
            .comment("Set the parking brake when a driver finishes and gets out. Off by default: a",
                     "vehicle left with its brake on is one whose accelerator does nothing for whoever",
                     "gets in next, until they think to release it. Turn it on if you would rather your",
                     "vehicles stayed put on a slope. A driver always releases it before pulling away,",
                     "whoever set it, so this only decides how the vehicle is left afterwards.")
            .define("parkWithHandbrake", false);
        allowReverseRecovery = b
            .comment("Allow the driver to back up and retry when stuck.")
            .define("allowReverseRecovery", true);
        // A value of 0 is accepted. How it combines with allowReverseRecovery is decided by
        // whatever reads the two values.
        maxReverseRecoveryAttempts = b
            .comment("Recovery attempts before the driver gives up and stops.")
            .defineInRange("maxReverseRecoveryAttempts", 3, 0, 20);
        allowTeleportRecovery = b
            .comment("Off by default and recommended to stay off: lets a hopelessly stuck vehicle be",
                     "nudged back onto its route. This moves a vehicle without driving it.")
            .define("allowTeleportRecovery", false);
        autoShiftManualGearboxes = b
            .comment("Immersive Vehicles: let a driver change gear on a vehicle built with a manual gearbox,",
                     "by the rule the mod's own automatic gearbox uses. A mob cannot work a gear stick, and a",
                     "manual vehicle left in first gear crawls along at a few kilometres an hour with its",
                     "engine flat out until it overheats. Engines that are already automatic are left to the",
                     "mod. Turn off only if a content pack's shifting misbehaves.")
            .define("autoShiftManualGearboxes", true);
        setDownBeforeChunkUnload = b
            .comment("Immersive Vehicles: lift companions out of a vehicle's seat just before the chunk it",
                     "is in stops being loaded or simulated. Without this the game can crash while it unloads",
                     "the chunk ('Entity is already tracked!' or a ConcurrentModificationException), because",
                     "the vehicle mod moves its rider out in the middle of the unload. The drive ends where the",
                     "vehicle stands; see keepRouteChunksLoaded for drivers that should carry on instead.",
                     "Turn off only to compare behaviour.")
            .define("setDownBeforeChunkUnload", true);
        b.pop();

        b.comment("Traffic").push("traffic");
        driverVariety = b
            .comment("Give each driver slightly different habits: preferred speed, following distance,",
                     "reaction time and how long they pause at a stop sign. Each driver keeps the same",
                     "habits every time. Turn off to make every driver behave identically, which is",
                     "mostly useful when debugging a route.")
            .define("driverVariety", true);
        // The default of 40 seconds is 800 ticks for a whole cycle. The clearance below is counted
        // within the cycle, at the end of each phase.
        trafficLightCycleSeconds = b
            .comment("Length of a full cycle of every timed traffic light, both phases together.",
                     "All timed lights share it, which is what keeps the two phases of a junction in step.")
            .defineInRange("trafficLightCycleSeconds", 40, 10, 300);
        trafficLightClearanceSeconds = b
            .comment("All-red interval at the end of each phase, so the last vehicle through one way is",
                     "clear of the junction before the other way turns green.")
            .defineInRange("trafficLightClearanceSeconds", 3, 0, 20);
        allowOvertaking = b
            .comment("Let a driver stuck behind a slow vehicle pass it in the other lane. Only on routes",
                     "with a lane offset of at least one block, since only those have another lane; never",
                     "near a stop, a light or a stop sign; and only when the other lane is clear. Off by",
                     "default: of everything a driver can do, this is the one that can end head-on.")
            .define("allowOvertaking", false);
        ambientTraffic = b
            .comment("Let townsfolk drive. A mob of one of the types below, standing near a bus stop on a",
                     "route set to wander, will take a fuelled vehicle parked at that stop and wander the",
                     "road network. Only vehicles parked at such a bus stop are ever taken -- parking there",
                     "is lending the vehicle to the town. Off by default, because it takes vehicles and mobs",
                     "without anyone asking each time.")
            .define("ambientTraffic", false);
        // Bounded separately, from 1 to 32, and not by maxActiveDrivers.
        ambientMaxDrivers = b
            .comment("Most townsfolk driving at once, on top of any drivers players started themselves.")
            .defineInRange("ambientMaxDrivers", 4, 1, 32);
        ambientDriverTypes = b
            .comment("Entity types that may be recruited as townsfolk drivers, comma separated.")
            .define("ambientDriverTypes", "minecraft:villager");
        carryPassengers = b
            .comment("Let townsfolk standing at a named bus stop get on, ride, and get off at another",
                     "stop on the same route. Only ever picks up mobs already standing within a few",
                     "blocks of a stop you named yourself, and never players, who board by boarding.")
            .define("carryPassengers", true);
        b.pop();

        b.comment("The road and the weather").push("conditions");
        roadConditions = b
            .comment("Drive to the conditions: slower in the rain, slower still in a storm, and",
                     "slower again on ice, sand, gravel or a village path. Braking distances grow",
                     "with all of it, which is the half that matters at a junction.")
            .define("roadConditions", true);
        useLights = b
            .comment("Work the headlights and the indicators: lights on after dark, in a storm or in a",
                     "tunnel, and the indicator on before a turn. Vehicles whose mod exposes no lights",
                     "are unaffected either way.")
            .define("useLights", true);
        useHorn = b
            .comment("Sound the horn at whoever has been standing in the road for a couple of seconds.",
                     "Never at a wall, which is not going to move.")
            .define("useHorn", true);
        b.pop();

        b.comment("Fuel").push("fuel");
        // The range of 0 to 100 lets 0 switch the warning off, as the comment says, rather than
        // meaning an empty tank.
        lowFuelWarningPercent = b
            .comment("Tank level, as a percentage, below which a driver warns their owner once.",
                     "Set to 0 to never warn. Vehicles with no tank, and worlds where the vehicle",
                     "mod's own fuel use is switched off, are never watched.")
            .defineInRange("lowFuelWarningPercent", 15, 0, 100);
        stopWhenTankEmpty = b
            .comment("Stop the drive as soon as the tank runs dry, rather than letting the engine",
                     "stall and the start timeout expire. Only ever turn this off to see the stall.")
            .define("stopWhenTankEmpty", true);
        b.pop();

        b.comment("Server limits").push("limits");
        // A whole number from 1 to 256. It is read in the "limits" section even though its field
        // is declared among the driving fields.
        maxActiveDrivers = b
            .comment("Maximum number of mob drivers driving at the same time on this server.")
            .defineInRange("maxActiveDrivers", 24, 1, 256);
        requireOwnership = b
            .comment("Require that a player owns a companion before assigning it as a driver,",
                     "when the companion mod exposes ownership at all.")
            .define("requireOwnership", true);
        b.pop();

        b.comment("Route recording").push("recording");
        recordMinDistance = b
            .comment("Minimum distance between two recorded nodes, in blocks.")
            .defineInRange("recordMinDistance", 3.0, 0.5, 32.0);
        // The minimum and maximum recording distances are ranged separately. A file may therefore
        // set the minimum above the maximum, for example 20 and 16, and the spec alone will not
        // reject it.
        recordMaxDistance = b
            .comment("Distance after which a node is recorded even on a dead straight road.")
            .defineInRange("recordMaxDistance", 16.0, 2.0, 128.0);
        // Measured in degrees, not radians. With the default of 12, a bend of 12 degrees or more
        // forces a node.
        recordHeadingThreshold = b
            .comment("Heading change, in degrees, that forces a node on a curve.")
            .defineInRange("recordHeadingThreshold", 12.0, 1.0, 90.0);
        recordSlopeThreshold = b
            .comment("Vertical change, in blocks, that forces a node on a slope.")
            .defineInRange("recordSlopeThreshold", 1.5, 0.25, 16.0);
        learnSpeedLimits = b
            .comment("Record how fast you drove as well as where you went. Each stretch gets a speed",
                     "limit as a fraction of the fastest stretch of the same route, so driving it once",
                     "the way you want it driven sets every limit on it. Only stretches driven at the",
                     "wheel count; walking a route sets no limits at all.")
            .define("learnSpeedLimits", true);
        b.pop();

        b.comment("The guide book").push("guide");
        giveGuideBook = b
            .comment("Give each player the guide book the first time they join this world. Only ever",
                     "once per player, even if they drop it or die.")
            .define("giveGuideBook", true);
        b.pop();

        // The section and its single key are both named "debug", so the full path is debug.debug.
        b.comment("Logging").push("debug");
        debug = b.comment("Verbose per-driver logging. Off by default; this is loud.")
            .define("debug", false);
        b.pop();
    }

    /** Stuck timeout converted to game ticks. */
    public int stuckTimeoutTicks() {
        // Reads the current value on each call, so a reloaded config takes effect at once. It uses
        // the game's standard 20 ticks per second: the default of 3 gives 60, and the maximum of
        // 60 gives 1200, well within int range.
        return stuckTimeoutSeconds.get() * 20;
    }
}
