package io.github.lanmenia.navigation;

import io.github.lanmenia.api.NodeKind;
import io.github.lanmenia.api.Route;
import io.github.lanmenia.api.RouteMode;
import io.github.lanmenia.api.RouteNode;

import java.util.function.Predicate;

import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;

/**
 * Turns a {@link Route} plus a vehicle's current state into a
 * {@link NavigationOutput} every tick. It tracks which node the car is
 * heading for, handles stops, signals and the route mode's wrap-around, and
 * steers by pure pursuit.
 *
 * <p>The target speed is capped by upcoming turns, node speed limits and
 * halts within {@link #MAX_BRAKING_HORIZON} blocks, so a slow turn behind a
 * long straight pulls the throttle back <em>before</em> the corner. One
 * navigator per vehicle.
 */
public final class RouteNavigator {
    /** Lookahead horizon for the speed plan, in blocks. */
    private static final double MAX_BRAKING_HORIZON = 96.0;
    /** Target speed never drops below this fraction of max while driving. */
    private static final double MIN_CRUISE_FRACTION = 0.12;
    /** Cross-track error at/below this many blocks costs no cornering speed. */
    private static final double CROSS_TRACK_TOLERANCE = 2.0;
    /** Cross-track error at which the cornering penalty bottoms out. */
    private static final double CROSS_TRACK_FULL_PENALTY = 8.0;

    private Route route;
    private Route forwardLine;
    private Route reverseLine;
    /** Index of the node currently being driven towards. */
    private int targetIndex;
    /** +1 on the outbound leg, -1 on a return leg. */
    private int direction = 1;
    private boolean finished;
    /** Ticks of stop dwell time left. */
    private int stopTimer;
    /** Last stop node we already dwelled at (avoids re-blocking on it). */
    private int lastStopIndex = -1;
    /** Number of completed laps / passes, exposed for drivers & debugging. */
    private int lapsCompleted;

    /** {@code true} once the vehicle has been joined onto the route. */
    private boolean joined;
    /** Blocked at a stop node, awaiting the caller's gate. */
    private boolean gated;
    /** {@link RouteMode#LOOP_ONCE}'s final lap is running; the next target-0 ends it. */
    private boolean closingLap;
    /** Dwell time at stop signs, in ticks. */
    private int stopSignTicks = 40;
    /** The driving layer's proceed check. Default: free to proceed. */
    private Predicate<RouteNode> gate = node -> true;
    /** Light node committed to after deciding it can still be run on amber. */
    private int committedLight = -1;
    /** Braking distance from the current speed at comfortable deceleration. */
    private double stoppingDistance;
    /** Finish when the current leg runs out of nodes. */
    private boolean finishAtLapEnd;
    /** Deliberate depot stop requested; finish there. */
    private boolean finishAtDepot;
    /** Node index reached since the last {@link #pollReachedNode()}, or -1. */
    private int reachedNode = -1;
    /** Lateral offset requested by the driving layer, in blocks. */
    private double lateralShift;
    /**
     * Distance along the path to the next node the vehicle halts at, as of
     * the last target speed computation, or {@code MAX_VALUE} if none yet.
     */
    private double lastHaltDistance = Double.MAX_VALUE;
    /** The reach radius of that halt node, in blocks. */
    private double lastHaltReach = RouteNode.DEFAULT_REACH_RADIUS;
    /** Distance short of a halt node the driver aims to stop — see {@link #setStopLineMargin}. */
    private double stopLineMargin;
    /** Largest start-to-end gap, in blocks, at which a path counts as a closed circuit. */
    private static final double CLOSED_CIRCUIT_DISTANCE = 6.0;
    /** Cap on the stop line margin as a fraction of the halt node's reach radius. */
    private static final double MAX_MARGIN_OF_REACH = 0.6;

    public RouteNavigator(Route route) {
        // The forward line is the route as driven; the reverse line mirrors the lane offset so a
        // return leg keeps to the other side of the road.
        this.forwardLine = route.drivenLine();
        this.reverseLine = route.withLaneOffset(-route.laneOffset()).drivenLine();
        this.route = forwardLine;
        this.targetIndex = 0;
        // A route that cannot be driven finishes at once, so update returns arrived on the first
        // call.
        this.finished = !route.isDriveable();
    }

    /** Resume constructor: starts at the given node index instead of joining by position. */
    public RouteNavigator(Route route, int startIndex) {
        this.forwardLine = route.drivenLine();
        this.reverseLine = route.withLaneOffset(-route.laneOffset()).drivenLine();
        this.route = forwardLine;
        // Clamped so an out-of-range resume index lands on the first or last node; an empty route
        // clamps to 0.
        this.targetIndex = Mth.m_14045_(startIndex, 0, Math.max(0, route.size() - 1));
        this.finished = !route.isDriveable();
        // Explicit target: skip joining the route by proximity.
        this.joined = true;
    }

    public Route route() { return route; }
    public int targetIndex() { return targetIndex; }
    /** {@code true} once the route has been completed or cannot be driven. */
    public boolean isFinished() { return finished; }
    public int lapsCompleted() { return lapsCompleted; }
    /** Ticks of stop dwell left, for drivers/debug HUDs. */
    public int remainingStopTicks() { return stopTimer; }
    /** {@code true} while blocked at a stop node awaiting the driving layer's clearance. */
    public boolean isGated() { return gated; }
    /** The node the navigator is currently driving towards, clamped in range. */
    public RouteNode targetNode() { return route.node(Mth.m_14045_(targetIndex, 0, route.size() - 1)); }

    /**
     * Finish when the current leg reaches its last node instead of applying
     * the route mode.
     */
    public void requestFinishAtLapEnd() { this.finishAtLapEnd = true; }
    /** Stop at the next {@link NodeKind#DEPOT} node and finish there. */
    public void requestFinishAtDepot() { this.finishAtDepot = true; }
    /** {@code true} once a finish-at request is armed. */
    public boolean isFinishing() { return finishAtLapEnd || finishAtDepot; }

    /**
     * The turn direction over the next {@code lookAhead} blocks along the
     * path: 1 or -1 by the sign of the turn, 0 below {@code threshold}.
     */
    public int upcomingTurn(Vec3 position, double lookAhead, double threshold) {
        if (finished || !route.isDriveable()) return 0;
        double turn = Geometry.signedTurnAngle(position,
                samplePolyline(position, lookAhead * 0.5),
                samplePolyline(position, lookAhead));
        return Math.abs(turn) < threshold ? 0 : (turn > 0 ? 1 : -1);
    }

    /**
     * Returns the index of the node last reached since the previous poll, or
     * -1, and clears it.
     */
    public int pollReachedNode() {
        int reached = reachedNode;
        reachedNode = -1;
        return reached;
    }

    /**
     * Offsets the route-following goal {@code blocksLeft} to the driver's
     * left of the travel line (negative = right) without touching the
     * geometry.
     */
    public void setLateralShift(double blocksLeft) {
        this.lateralShift = blocksLeft;
    }

    /**
     * Returns the distance to the next node the vehicle halts at, as of the
     * last target speed computation.
     */
    public double distanceToNextStop() { return lastHaltDistance; }

    /** The driver's left-of-travel unit vector for the current target segment. */
    private Vec3 leftOfTravel() {
        // The previous node is taken against the travel direction, so on a return leg it is the
        // higher index.
        int prev = targetIndex - direction;
        Vec3 travel = prev >= 0 && prev < route.size()
                ? route.nodePosition(targetIndex).m_82546_(route.nodePosition(prev)).m_82542_(1.0, 0.0, 1.0)
                : route.localDirection(targetIndex).m_82490_(direction);
        double length = travel.m_82553_();
        if (length < 1.0E-6) return Vec3.f_82478_;
        travel = travel.m_82490_(1.0 / length);
        // Rotates the unit travel vector a quarter turn in the horizontal plane, so travel (1, 0,
        // 0) gives a left vector of (0, 0, -1).
        return new Vec3(travel.f_82481_, 0.0, -travel.f_82479_);
    }

    /** Dwell time at stop signs, in ticks (at least 1). */
    public void setStopSignTicks(int ticks) { this.stopSignTicks = Math.max(1, ticks); }

    /**
     * {@code true} when {@code other} has the same name and node count as
     * the route this navigator drives.
     */
    public boolean isCompatibleWith(Route other) {
        return other != null && other.name().equals(route.name()) && other.size() == route.size();
    }

    /** Distance in blocks short of a halt node where the car aims to stop. */
    public void setStopLineMargin(double blocks) { this.stopLineMargin = Math.max(0.0, blocks); }

    /** Driving-layer hook for signal phases / halt conditions; default is permissive. */
    public void setGate(Predicate<RouteNode> mayProceed) {
        this.gate = mayProceed == null ? node -> true : mayProceed;
    }

    /** Advance the plan by one servo tick. */
    public NavigationOutput update(Vec3 position, float yaw, double speed, NavigationTuning tuning) {
        return update(position, yaw, speed, tuning, 1);
    }

    /** Advance the plan by {@code elapsedTicks} servo ticks. */
    public NavigationOutput update(Vec3 position, float yaw, double speed, NavigationTuning tuning,
                                   int elapsedTicks) {
        if (finished || !route.isDriveable()) {
            finished = true;
            return NavigationOutput.arrived();
        }
        joinRouteAt(position);
        // Braking distance v²/(2a): at 0.5 b/t and a comfort deceleration of 0.05 this is 2.5
        // blocks. isHaltAhead reads it to decide whether an amber light can still be run.
        stoppingDistance = speed > 0 ? speed * speed / (2.0 * tuning.comfortDeceleration()) : 0;

        // Blocked at a stop: hold until the gate clears, then depart.
        if (gated) {
            if (!gate.test(route.node(targetIndex))) {
                return NavigationOutput.holding(targetIndex, crossTrackError(position));
            }
            gated = false;
            // The gate has just cleared, so the held node is left behind before anything else is
            // checked this tick.
            advanceTarget();
            if (finished) return NavigationOutput.arrived();
        }

        // 1. Honour any active stop dwell first.
        if (stopTimer > 0) {
            // At least one tick is taken off, so a call with zero or negative elapsed ticks still
            // wears the dwell down.
            stopTimer -= Math.max(1, elapsedTicks);
            if (stopTimer <= 0) {
                RouteNode held = route.node(targetIndex);
                // A stop sign also needs the gate clear once its dwell ends.
                if (held.kind() == NodeKind.STOP_SIGN && !gate.test(held)) {
                    gated = true;
                    return NavigationOutput.holding(targetIndex, crossTrackError(position));
                }
                advanceTarget();
                if (finished) return NavigationOutput.arrived();
            } else {
                return NavigationOutput.holding(targetIndex, crossTrackError(position));
            }
        }

        // 2. A waypoint within its reach radius is consumed (several may chain). Reach is measured
        // from our own lane, so a car shifted out to pass still reaches the nodes beside it.
        consumeReachedNodes(lateralShift == 0 ? position : position.m_82546_(leftOfTravel().m_82490_(lateralShift)));
        if (finished) return NavigationOutput.arrived();
        // Consuming nodes may have started a dwell or gated at a light, so holding must win over
        // steering on the same tick.
        if (stopTimer > 0 || gated) {
            return NavigationOutput.holding(targetIndex, crossTrackError(position));
        }

        // 3. Pure-pursuit steering towards a point `lookAhead` along the path.
        double lookAhead = tuning.lookAheadFor(speed);
        Vec3 pursuePoint = samplePolyline(position, lookAhead);
        // With no shift the zero vector is added and leftOfTravel is never evaluated.
        Vec3 driverLeft = lateralShift == 0 ? Vec3.f_82478_ : leftOfTravel().m_82490_(lateralShift);
        pursuePoint = pursuePoint.m_82549_(driverLeft);
        float desiredYaw = Geometry.yawTowards(position, pursuePoint);
        float headingError = Geometry.yawError(yaw, desiredYaw);
        float steering = (float) Mth.m_14008_(headingError / tuning.maxSteerAngle(), -1.0, 1.0);

        // 4. Target speed: braking plan, cornering and crawling clamps.
        double crossTrack = crossTrackError(position.m_82546_(driverLeft));
        double targetSpeed = computeTargetSpeed(position, headingError, crossTrack, tuning);

        double targetNodeDistance = Geometry.horizontalDistance(position, route.nodePosition(targetIndex));
        return new NavigationOutput(steering, targetSpeed, NavigationOutput.Status.DRIVING,
                targetIndex, targetNodeDistance, crossTrack);
    }

    /**
     * Sets the initial target from the route segment nearest the vehicle:
     * its end node, or its start node if the vehicle projects onto or before
     * the segment's start.
     */
    private void joinRouteAt(Vec3 position) {
        if (joined) return;
        // This runs only once, even when the route cannot be driven, so a navigator never rejoins
        // by position later.
        joined = true;
        if (!route.isDriveable()) return;
        double bestDistance = Double.MAX_VALUE;
        int bestSegment = 1;
        double bestParameter = 1.0;
        for (int i = 1; i < route.size(); i++) {
            Vec3 a = route.nodePosition(i - 1);
            Vec3 b = route.nodePosition(i);
            double dist = Geometry.distanceToSegment(position, a, b);
            if (dist < bestDistance) {
                bestDistance = dist;
                bestSegment = i;
                bestParameter = Geometry.projectionParameter(position, a, b);
            }
        }
        // When the vehicle projects onto or before the start of the nearest segment, it targets
        // that start node instead of skipping past it.
        targetIndex = bestParameter <= 1.0E-6 ? bestSegment - 1 : bestSegment;
    }

    /**
     * Consumes every node within its reach radius. Stop nodes are dwelled at
     * (at most once each) and signal nodes block until the gate clears.
     */
    private void consumeReachedNodes(Vec3 position) {
        // Bounded by route size so chained nodes cannot loop forever.
        for (int guard = 0; guard < route.size() && !finished; guard++) {
            RouteNode node = route.node(targetIndex);
            if (Geometry.horizontalDistance(position, node.position()) > node.reachRadius()) {
                return;
            }
            // Only the last node reached is kept, so if several chain in one tick, drivers see
            // only the final one.
            reachedNode = targetIndex; // drivers read this to trigger envelope & depot events
            // LOOP_ONCE: reaching node 0 again is the finish.
            if ((closingLap && targetIndex == 0) || (finishAtDepot && node.kind() == NodeKind.DEPOT)) {
                finished = true;
                return;
            }
            // lastStopIndex keeps a stop from being dwelled at twice while the car still sits
            // inside its reach radius.
            if (node.isStop() && lastStopIndex != targetIndex) {
                lastStopIndex = targetIndex;
                if (!node.kind().waitsForSignal()) {
                    // Plain stops dwell; traffic lights never do — blocked at
                    // red, they roll through the instant the gate clears.
                    stopTimer = node.kind() == NodeKind.STOP_SIGN ? stopSignTicks : node.holdTicks();
                    return;
                }
                // A light committed to on amber is driven through even if the gate now refuses.
                // The commitment lasts for this one pass only.
                boolean committed = committedLight == targetIndex;
                committedLight = -1;
                gated = !committed && !gate.test(node);
                if (gated) return;
            }
            // Cleared so a later visit to the same stop, for example on the next lap, dwells
            // again.
            lastStopIndex = -1;
            advanceTarget();
        }
    }

    /** Moves to the next node, applying the route mode at the end of a leg. */
    private void advanceTarget() {
        int next = targetIndex + direction;
        if (next >= 0 && next < route.size()) {
            targetIndex = next;
            return;
        }
        if (finishAtLapEnd) {
            finished = true; // the end of the leg is the goal
            return;
        }
        switch (route.mode()) {
            case ONE_WAY -> finished = true;
            case LOOP -> { lapsCompleted++; targetIndex = 0; lastStopIndex = -1; }
            case BACK_AND_FORTH -> {
                lapsCompleted++;
                direction = -direction;
                route = lineFor(direction);
                // Skip the end node just reached when starting the new leg.
                targetIndex = Mth.m_14045_(targetIndex + direction, 0, route.size() - 1);
                lastStopIndex = -1;
            }
            case OUT_AND_BACK -> {
                // The return leg's end finishes the route.
                if (direction < 0) {
                    finished = true;
                    return;
                }
                lapsCompleted++;
                direction = -1;
                route = lineFor(direction);
                // The outbound leg always ends at the last index, so stepping back one node skips
                // the end node just reached.
                targetIndex = Mth.m_14045_(targetIndex - 1, 0, route.size() - 1);
                lastStopIndex = -1;
            }
            case WANDER -> {
                lapsCompleted++; // one "excursion" (a lap of the loop, or a leg to the dead end)
                lastStopIndex = -1;
                // Wrap around a closed circuit, otherwise turn back at the dead end.
                if (direction > 0 && isClosedCircuit()) {
                    targetIndex = 0;
                } else {
                    direction = -direction;
                    route = lineFor(direction);
                    targetIndex = Mth.m_14045_(targetIndex + direction, 0, route.size() - 1);
                }
            }
            // LOOP_ONCE loops back to node 0 like LOOP; the closing flag makes
            // reaching node 0 again the finish.
            case LOOP_ONCE -> { lapsCompleted++; targetIndex = 0; lastStopIndex = -1; closingLap = true; }
        }
    }

    /** {@code true} when the path returns to within {@link #CLOSED_CIRCUIT_DISTANCE} of its start. */
    private boolean isClosedCircuit() {
        // Two nodes or fewer never count as a circuit, even if their ends lie close together.
        return forwardLine.size() > 2 && Geometry.horizontalDistance(forwardLine.nodePosition(0),
                forwardLine.nodePosition(forwardLine.size() - 1)) <= CLOSED_CIRCUIT_DISTANCE;
    }

    /** The driven line for a travel direction: the forward line, or the opposite-lane line when reversing. */
    private Route lineFor(int direction) {
        return direction >= 0 ? forwardLine : reverseLine;
    }

    /** The node after {@code index} in {@code dir}, as the navigator walks, or -1 at the end. */
    private int nextIndex(int index, int dir) {
        int next = index + dir;
        if (next >= 0 && next < route.size()) return next;
        if (finishAtLapEnd) return -1;
        return switch (route.mode()) {
            // These modes return -1 so the speed planners treat the end of the leg as a stopping
            // point; the turnaround is handled by advanceTarget.
            case ONE_WAY, OUT_AND_BACK -> -1;
            case LOOP -> dir > 0 ? 0 : route.size() - 1;
            case LOOP_ONCE -> closingLap ? -1 : dir > 0 ? 0 : route.size() - 1;
            case WANDER -> (dir > 0 && isClosedCircuit()) ? 0 : -1;
            case BACK_AND_FORTH -> -1;
        };
    }

    /**
     * Samples the polyline {@code distance} blocks ahead along the current
     * leg, returning the final node if the path ends first.
     */
    private Vec3 samplePolyline(Vec3 from, double distance) {
        Vec3 cursor = from;
        int index = targetIndex;
        int dir = direction;
        double remaining = distance;
        // The guard of size + 2 bounds the walk on looping routes, where nextIndex never returns
        // -1.
        for (int guard = 0; guard < route.size() + 2; guard++) {
            Vec3 node = route.nodePosition(index);
            double segment = Geometry.horizontalDistance(cursor, node);
            if (segment >= remaining) {
                // The cursor already sits on the node, so t is set to 1 to avoid dividing by zero.
                double t = segment < 1.0E-6 ? 1.0 : remaining / segment;
                return Geometry.lerp(cursor, node, t);
            }
            remaining -= segment;
            cursor = node;
            int next = nextIndex(index, dir);
            if (next < 0) return node;
            index = next;
        }
        return cursor;
    }

    /** Perpendicular distance from the vehicle to the current segment. */
    private double crossTrackError(Vec3 position) {
        Vec3 target = route.nodePosition(targetIndex);
        int prev = targetIndex - direction;
        if (prev >= 0 && prev < route.size()) {
            return Geometry.distanceToSegment(position, route.nodePosition(prev), target);
        }
        return Geometry.horizontalDistance(position, target);
    }

    /**
     * The target speed for the current tick: the minimum of the curve-ahead
     * clamp (sampled at {@link NavigationTuning#curvatureLookAhead()}), the
     * heading clamp, the cross-track clamp, the max-speed ceiling, the
     * stop-approach speed and the braking plan.
     */
    private double computeTargetSpeed(Vec3 position, float headingError, double crossTrack, NavigationTuning tuning) {
        // 1. Curvature ahead.
        double factor = curveFraction(curvatureAhead(position, tuning.curvatureLookAhead()));
        // 2/3. Heading and cross-track clamps.
        factor = Math.min(factor, headingFraction(headingError));
        factor = Math.min(factor, crossTrackFraction(crossTrack));
        // The floor keeps the car crawling forward even through sharp bends or large errors. Halts
        // are enforced separately by the approach and braking-plan limits.
        double cruise = Math.max(factor, MIN_CRUISE_FRACTION) * tuning.maxSpeed();

        // 4. Approach speed for the next halt, aiming to stop a margin short
        //    of it; the margin is capped at a fraction of the node's reach.
        double toHalt = distanceToNextHalt(position);
        lastHaltDistance = toHalt;
        // With a reach radius of 2.5, the margin is capped at 1.5 blocks, so the aim point stays
        // inside the radius that consumes the node.
        double margin = Math.min(stopLineMargin, lastHaltReach * MAX_MARGIN_OF_REACH);
        double approach = tuning.approachSpeedFor(Math.max(0.0, toHalt - margin));
        return Math.min(Math.min(cruise, approach), planAhead(position, tuning));
    }

    /**
     * Highest speed from which the vehicle can still slow to every upcoming
     * node's speed at comfortable deceleration, over the nodes within
     * {@link #MAX_BRAKING_HORIZON}.
     */
    private double planAhead(Vec3 position, NavigationTuning tuning) {
        double limit = Double.MAX_VALUE;
        Vec3 cursor = position;
        int index = targetIndex;
        int dir = direction;
        double walked = 0.0;
        for (int guard = 0; guard < route.size() + 2; guard++) {
            Vec3 node = route.nodePosition(index);
            walked += Geometry.horizontalDistance(cursor, node);
            if (walked >= MAX_BRAKING_HORIZON) return limit;
            // The highest speed now that still slows to the node's limit over the distance walked,
            // from v² = u² + 2ad.
            double allowed = Math.sqrt(square(speedAt(index, dir, tuning))
                    + 2.0 * tuning.comfortDeceleration() * walked);
            limit = Math.min(limit, allowed);
            int next = nextIndex(index, dir);
            if (next < 0) return limit;
            cursor = node;
            index = next;
        }
        return limit;
    }

    /**
     * Speed allowed at node {@code index} when walking in {@code dir}: the
     * turn at the node, the node's speed factor and its kind's limit.
     */
    private double speedAt(int index, int dir, NavigationTuning tuning) {
        RouteNode node = route.node(index);
        double fraction = curveFraction(turnAt(index, dir));
        if (node.speedFactor().isPresent()) fraction = Math.min(fraction, node.speedFactor().get());
        fraction = Math.min(fraction, node.kindSpeedFraction());
        return fraction * tuning.maxSpeed();
    }

    /** Turn angle at node {@code index} between its neighbours in {@code dir}, or 0 at an end. */
    private double turnAt(int index, int dir) {
        int prev = index - dir;
        int next = nextIndex(index, dir);
        // The turn is 0 at the first node of a leg and at a terminal node, so ends are not slowed
        // down by any turn.
        if (prev >= 0 && prev < route.size() && next >= 0) {
            return Geometry.turnAngle(route.nodePosition(prev), route.nodePosition(index), route.nodePosition(next));
        }
        return 0.0;
    }

    /** {@code x * x}. */
    private static double square(double x) { return x * x; }

    /**
     * The turn the path makes within {@code horizon} blocks, measured from
     * the vehicle through the halfway sample to the far sample.
     */
    private double curvatureAhead(Vec3 position, double horizon) {
        Vec3 half = samplePolyline(position, horizon * 0.5);
        Vec3 full = samplePolyline(position, horizon);
        return Geometry.turnAngle(position, half, full);
    }

    /** Cruise fraction for a turn of {@code turnDegrees}: straight through easy bends. */
    static double curveFraction(double turnDegrees) {
        if (turnDegrees <= 10.0) return 1.0;
        // Linear between points: 27.5° sits halfway between 10° and 45°, giving a fraction of
        // 0.775.
        if (turnDegrees <= 45.0) return Mth.m_14139_((turnDegrees - 10.0) / 35.0, 1.0, 0.55);
        if (turnDegrees <= 90.0) return Mth.m_14139_((turnDegrees - 45.0) / 45.0, 0.55, 0.30);
        return 0.22;
    }

    /** Cruise fraction for a heading error: free inside 20°, floor from 90° out. */
    static double headingFraction(double headingErrorDegrees) {
        double error = Math.abs(headingErrorDegrees);
        if (error <= 20.0) return 1.0;
        if (error >= 90.0) return 0.20;
        return Mth.m_14139_((error - 20.0) / 70.0, 1.0, 0.20);
    }

    /** Cruise fraction for a cross-track error: lane-keeping tolerance, then linear, floored at 0.30. */
    static double crossTrackFraction(double crossTrack) {
        if (crossTrack <= CROSS_TRACK_TOLERANCE) return 1.0;
        if (crossTrack >= CROSS_TRACK_FULL_PENALTY) return 0.30;
        double t = (crossTrack - CROSS_TRACK_TOLERANCE) / (CROSS_TRACK_FULL_PENALTY - CROSS_TRACK_TOLERANCE);
        return Mth.m_14139_(t, 1.0, 0.30);
    }

    /**
     * Distance along the path to the next node the vehicle halts at (or the
     * path's end), capped at {@link #MAX_BRAKING_HORIZON}; records that
     * node's reach radius.
     */
    private double distanceToNextHalt(Vec3 position) {
        Vec3 cursor = position;
        int index = targetIndex;
        int dir = direction;
        double walked = 0.0;
        for (int guard = 0; guard < route.size() + 2; guard++) {
            Vec3 node = route.nodePosition(index);
            walked += Geometry.horizontalDistance(cursor, node);
            if (walked >= MAX_BRAKING_HORIZON) return MAX_BRAKING_HORIZON;
            RouteNode routeNode = route.node(index);
            boolean stopHere = isHaltAhead(routeNode, index, walked)
                    || (closingLap && index == 0); // the finish line always stops the car
            if (stopHere) {
                lastHaltReach = routeNode.reachRadius();
                return walked;
            }
            int next = nextIndex(index, dir);
            if (next < 0) {
                lastHaltReach = routeNode.reachRadius();
                // The end of the path is treated as a halt, so the car brakes there even when the
                // route mode would carry on.
                return walked; // over the end: the terminal node handles it
            }
            cursor = node;
            index = next;
        }
        return MAX_BRAKING_HORIZON;
    }

    /**
     * Whether {@code node}, {@code walked} blocks ahead, is where the car
     * will halt, per the same gate logic {@link #consumeReachedNodes} later
     * applies. Updates the committed light as a side effect.
     */
    private boolean isHaltAhead(RouteNode node, int index, double walked) {
        if (!node.isStop() || index == lastStopIndex) return false;
        if (!node.kind().waitsForSignal()) return true;
        if (gate.test(node)) {
            if (committedLight == index) committedLight = -1; // light turned green: forget the choice
            return false;
        }
        // Too close to stop comfortably at a light that may be run on amber:
        // commit to running it.
        if (index == targetIndex && walked < stoppingDistance && node.kind().mayRunOnAmber()) {
            committedLight = index;
            return false;
        }
        if (committedLight == index) committedLight = -1;
        return true;
    }

    /** Human-readable progress string, e.g. for a debug line. */
    public String describeProgress() {
        if (finished) return "finished";
        return (targetIndex + 1) + "/" + route.size() +
                (route.mode() == RouteMode.ONE_WAY ? "" : " lap " + (lapsCompleted + 1));
    }
}
