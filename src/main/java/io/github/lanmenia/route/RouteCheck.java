package io.github.lanmenia.route;

import io.github.lanmenia.api.NodeKind;
import io.github.lanmenia.api.Route;
import io.github.lanmenia.api.RouteNode;
import io.github.lanmenia.api.SignalPhase;
import io.github.lanmenia.navigation.Geometry;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;

import net.minecraft.world.phys.Vec3;

/**
 * Scores a route's geometry and conventions, so problems surface at
 * authoring time rather than mid-run.
 *
 * <p>Findings are either {@link Severity#FAULT faults} or
 * {@link Severity#WARNING warnings}.</p>
 *
 * <p>Problems carry enough detail (node number, measurement) for the reader
 * to act, and are rendered through stable translation keys rather than
 * baked text.</p>
 */
public final class RouteCheck {

    private RouteCheck() {}

    public enum Severity {
        /** Advisory: the route works, just worth looking at. */
        WARNING,

        /** Mechanically unsound: geometry is missing or degenerate. */
        FAULT
    }

    public enum Kind {
        /** Geometry cannot be driven along at all. */
        TOO_SHORT(Severity.FAULT),
        /** Consecutive nodes far apart. */
        LONG_GAP(Severity.WARNING),
        /** Consecutive nodes practically on top of each other. */
        DUPLICATE(Severity.WARNING),
        /** A heading reversal sharper than {@link #HAIRPIN_DEGREES}. */
        HAIRPIN(Severity.WARNING),
        /** A grade steeper than {@link #STEEP_GRADIENT}. */
        STEEP(Severity.WARNING),
        /** A stop with no name. */
        UNNAMED_STOP(Severity.WARNING),
        /** Two stops with one name (ignoring case). */
        DUPLICATE_STOP_NAME(Severity.WARNING),
        /** Only one signal phase exists here and none of the other phase elsewhere. */
        LIGHTS_ONE_PHASE(Severity.WARNING),
        /** The route has limited service hours but no depot node. */
        NO_DEPOT_OUT_OF_HOURS(Severity.WARNING);

        public Severity severity() {
            return severity;
        }

        /** Translation key for the check readout. */
        public String translationKey() {
            return "lanmenia.check." + name().toLowerCase(Locale.ROOT);
        }

        private final Severity severity;

        Kind(Severity severity) {
            this.severity = severity;
        }
    }

    /**
     * One finding. {@code node} is 1-based, {@code 0} when it concerns the
     * route as a whole; {@code detail} is a measurement or a name.
     */
    public record Problem(Kind kind, int node, String detail) {
        public Severity severity() {
            return kind.severity();
        }
    }

    public static List<Problem> inspect(Route route) {
        return inspect(route, List.of());
    }

    /**
     * Everything that could be wrong with the route. {@code others} is the
     * other routes — needed to know whether signal phases elsewhere in the
     * same dimension supply the half that this route is missing.
     * Pass {@code List.of()} where lights are out of scope.
     */
    public static List<Problem> inspect(Route route, Collection<Route> others) {
        List<Problem> problems = new ArrayList<>();
        if (!route.isDriveable()) {
            // Geometry checks below need consecutive nodes, so an undriveable route reports only
            // this and stops; the detail is the node count.
            problems.add(new Problem(Kind.TOO_SHORT, 0, String.valueOf(route.size())));
            return problems;
        }
        List<String> stopNames = new ArrayList<>();
        boolean sawPhaseA = false;
        boolean sawPhaseB = false;
        boolean sawDepot = false;
        for (int index = 0; index < route.size(); index++) {
            RouteNode node = route.node(index);
            checkShape(route, index, problems);
            if (node.kind().isNameable()) {
                String name = node.labelOrEmpty();
                if (name.isEmpty()) {
                    problems.add(new Problem(Kind.UNNAMED_STOP, index + 1, ""));
                } else if (containsIgnoreCase(stopNames, name)) {
                    problems.add(new Problem(Kind.DUPLICATE_STOP_NAME, index + 1, name));
                } else {
                    stopNames.add(name);
                }
            }
            if (node.kind() == NodeKind.TRAFFIC_LIGHT) {
                // The flags only ever turn on, so one light of a phase anywhere in the route is
                // enough.
                sawPhaseA |= node.signal() == SignalPhase.PHASE_A;
                sawPhaseB |= node.signal() == SignalPhase.PHASE_B;
            }
            sawDepot |= node.kind() == NodeKind.DEPOT;
        }
        // Warns only when exactly one phase appears here; none or both are fine. The missing phase
        // is then looked for on other routes.
        if (sawPhaseA != sawPhaseB
                && !elsewhereInTheWorld(route, others, sawPhaseA
                ? SignalPhase.PHASE_B
                : SignalPhase.PHASE_A)) {
            problems.add(new Problem(Kind.LIGHTS_ONE_PHASE, 0, sawPhaseA ? "A" : "B"));
        }
        // A route that is not served all day and has no DEPOT node gets a warning.
        if (!route.isAllDay() && !sawDepot) {
            problems.add(new Problem(Kind.NO_DEPOT_OUT_OF_HOURS, 0, ""));
        }
        return problems;
    }

    /**
     * Whether another route in the same dimension has a traffic light of the
     * given phase.
     */
    private static boolean elsewhereInTheWorld(Route route, Collection<Route> others, SignalPhase phase) {
        for (Route other : others) {
            // Skips the route itself by name, ignoring case, since the collection may include it,
            // and skips routes in other dimensions.
            if (other.name().equalsIgnoreCase(route.name())
                    || !other.dimension().equals(route.dimension())) {
                continue;
            }
            for (RouteNode node : other.nodes()) {
                if (node.kind() == NodeKind.TRAFFIC_LIGHT
                        && node.signal() == phase) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shape findings for one node, numbered 1-based like the other problems. The gap checks look
     * back at the previous node, and the turn check needs a node on each side.
     */
    private static void checkShape(Route route, int index, List<Problem> problems) {
        if (index > 0) {
            Vec3 prev = route.nodePosition(index - 1);
            Vec3 here = route.nodePosition(index);
            double horizontal = Geometry.horizontalDistance(prev, here);
            // Only one of gap, duplicate or steep is reported per segment, in that order. A
            // segment over 40 blocks is never also judged steep.
            if (horizontal > LONG_GAP) {
                problems.add(new Problem(Kind.LONG_GAP, index + 1, String.valueOf(Math.round(horizontal))));
            } else if (horizontal < CLOSE_TOGETHER
                    && Math.abs(here.f_82480_ - prev.f_82480_) < CLOSE_TOGETHER) {
                problems.add(new Problem(Kind.DUPLICATE, index + 1, ""));
            } else if (horizontal > 0.1
                    && Math.abs(here.f_82480_ - prev.f_82480_) / horizontal > STEEP_GRADIENT) {
                // Rise over horizontal run; tiny runs are skipped to avoid dividing by ~0.
                problems.add(new Problem(Kind.STEEP, index + 1,
                        String.valueOf(Math.round(here.f_82480_ - prev.f_82480_))));
            }
        }
        // The first and last nodes have no turn angle.
        if (index > 0 && index < route.size() - 1) {
            double turn = Geometry.turnAngle(
                    route.nodePosition(index - 1), route.nodePosition(index), route.nodePosition(index + 1));
            if (turn > HAIRPIN_DEGREES) {
                problems.add(new Problem(Kind.HAIRPIN, index + 1, String.valueOf(Math.round(turn))));
            }
        }
    }

    private static boolean containsIgnoreCase(List<String> names, String wanted) {
        for (String name : names) {
            if (name.equalsIgnoreCase(wanted)) {
                return true;
            }
        }
        return false;
    }

    /** Consecutive nodes further apart than this are reported as a long gap. */
    private static final double LONG_GAP = 40.0;

    /** Nodes closer than this (horizontally and vertically) are duplicates. */
    private static final double CLOSE_TOGETHER = 0.75;

    /** Turns sharper than this, in degrees, are reported as hairpins. */
    private static final double HAIRPIN_DEGREES = 110.0;

    /** Rise over run beyond which a segment is reported as steep. */
    private static final double STEEP_GRADIENT = 1.2;
}
