package io.github.lanmenia.route;

import io.github.lanmenia.api.NodeKind;
import io.github.lanmenia.api.Route;
import io.github.lanmenia.api.RouteMode;
import io.github.lanmenia.api.RouteNode;
import io.github.lanmenia.api.SignalPhase;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;

import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Builds a rectangular practice loop around a point the author picks, plus a straight companion route
 * crossing it.
 *
 * <ul>
 *   <li>The loop runs clockwise seen from above, with nodes laid about one per {@value #SPACING} blocks
 *       along each edge.</li>
 *   <li>A traffic light (phase A) sits in the middle of the north edge and a stop sign in the middle of
 *       the south edge.</li>
 *   <li>A depot, a bus stop, a fuel stop and a yield are spread round the loop by quarters, with a slow
 *       node shortly before the last quarter.</li>
 *   <li>The crossing route runs back and forth north-south through the centre, with a traffic light
 *       (phase B) where it meets the north edge and a yield where it meets the south edge.</li>
 * </ul>
 */
public final class TestCircuit {

	/** Half the loop's length (x axis), in blocks. */
	private static final double HALF_LENGTH = 24.0;
	/** Half the loop's width (z axis), in blocks. */
	private static final double HALF_WIDTH = 14.0;
	/** Target spacing between generated nodes along each edge, in blocks. */
	private static final double SPACING = 12.0;
	/** No two nodes are placed closer together than this, however an edge is proportioned. */
	private static final double MIN_SPACING = 3.0;
	/** How far the crossing route runs past the loop's edge at each end, in blocks. */
	private static final double CROSSING_OVERRUN = 22.0;
	/** Lane value handed to both generated routes. */
	private static final double LANE = 1.5;
	/** Speed factor of the slow node placed before the last quarter of the loop. */
	private static final double SLOW_STRETCH = 0.4;
	/** Ticks to dwell at the bus stop. */
	private static final int BUS_STOP_TICKS = 100; // 5 seconds
	/** Ticks to linger in the depot before departing. */
	private static final int DEPOT_TICKS = 200; // 10 seconds

	/** Suffix of the companion crossing route {@link #build} creates. */
	public static final String CROSSING_SUFFIX = "_cross";

	private TestCircuit() {
	}

	/**
	 * Build the demo loop in {@code dimension} centred on {@code centre}. Also builds a
	 * {@link #CROSSING_SUFFIX companion route} that runs north-south through the centre, across the
	 * loop's north and south edges.
	 *
	 * @return the loop first, the crossing route second
	 */
	public static List<Route> build(final String name, final ResourceKey<Level> dimension, final Vec3 centre) {
		// Callers depend on this order: loop at index 0, crossing at index 1.
		return List.of(
				circuit(name, dimension, centre),
				crossing(name + CROSSING_SUFFIX, dimension, centre));
	}

	/** The clockwise rectangular loop. */
	private static Route circuit(final String name, final ResourceKey<Level> dimension, final Vec3 centre) {
		final List<RouteNode> nodes = new ArrayList<>();
		final double x0 = centre.f_82479_ - HALF_LENGTH;
		final double x1 = centre.f_82479_ + HALF_LENGTH;
		final double z0 = centre.f_82481_ - HALF_WIDTH;
		final double z1 = centre.f_82481_ + HALF_WIDTH;
		final double y = centre.f_82480_;

		// Clockwise: east along the north edge, south along the east edge, west along the south edge and
		// north along the west edge. Each run stops short of its end, which the next run starts at. The
		// north and south edges get a node forced at the centre's x for the light and the stop sign.
		addRun(nodes, new Vec3(x0, y, z0), new Vec3(x1, y, z0), centre.f_82479_); // north: from west corner
		// Passing null here places no extra node, since the east and west edges run along z.
		addRun(nodes, new Vec3(x1, y, z0), new Vec3(x1, y, z1), null);            // east: from NE corner
		addRun(nodes, new Vec3(x1, y, z1), new Vec3(x0, y, z1), centre.f_82479_); // south: from SE corner
		addRun(nodes, new Vec3(x0, y, z1), new Vec3(x0, y, z0), null);            // west: from SW corner

		// Traffic light in the middle of the north edge, stop sign in the middle of the south edge.
		set(nodes, indexNearest(nodes, new Vec3(centre.f_82479_, y, z0)), NodeKind.TRAFFIC_LIGHT, null, 0,
				SignalPhase.PHASE_A);
		set(nodes, indexNearest(nodes, new Vec3(centre.f_82479_, y, z1)), NodeKind.STOP_SIGN, null, 0,
				SignalPhase.REDSTONE);

		// The remaining landmarks spread around the loop by index, each on the first plain node at or
		// after its quarter; the slow node sits two before the last quarter.
		place(nodes, 0, NodeKind.DEPOT, "Depot", DEPOT_TICKS, SignalPhase.REDSTONE);
		place(nodes, quarterOf(nodes, 1), NodeKind.BUS_STOP, "Market", BUS_STOP_TICKS, SignalPhase.REDSTONE);
		place(nodes, quarterOf(nodes, 2), NodeKind.FUEL_STOP, null, 0, SignalPhase.REDSTONE);
		place(nodes, quarterOf(nodes, 3), NodeKind.YIELD, null, 0, SignalPhase.REDSTONE);
		// floorMod wraps to the end of the list should the last quarter fall below index 2.
		final int slow = Math.floorMod(quarterOf(nodes, 3) - 2, nodes.size());
		// The slow node may already carry a landmark; only its speed factor is changed.
		nodes.set(slow, nodes.get(slow).withSpeedFactor(Optional.of(SLOW_STRETCH)));

		return new Route(name, dimension, RouteMode.LOOP, nodes,
				LANE, 0, 24, false);
	}

	/**
	 * A straight back-and-forth run north-south through the centre, overrunning the loop by
	 * {@link #CROSSING_OVERRUN} at each end.
	 */
	private static Route crossing(final String name, final ResourceKey<Level> dimension, final Vec3 centre) {
		final List<RouteNode> nodes = new ArrayList<>();
		final double z0 = centre.f_82481_ - HALF_WIDTH - CROSSING_OVERRUN;
		final double z1 = centre.f_82481_ + HALF_WIDTH + CROSSING_OVERRUN;
		addRun(nodes,
				new Vec3(centre.f_82479_, centre.f_82480_, z0),
				new Vec3(centre.f_82479_, centre.f_82480_, z1), null);
		// addRun stops short of its end point, so add the far end explicitly.
		nodes.add(RouteNode.of(new Vec3(centre.f_82479_, centre.f_82480_, z1)));

		// A light where the run meets the loop's north edge, a yield where it meets the south edge.
		set(nodes, indexNearest(nodes, new Vec3(centre.f_82479_, centre.f_82480_, centre.f_82481_ - HALF_WIDTH)),
				NodeKind.TRAFFIC_LIGHT, null, 0, SignalPhase.PHASE_B);
		set(nodes, indexNearest(nodes, new Vec3(centre.f_82479_, centre.f_82480_, centre.f_82481_ + HALF_WIDTH)),
				NodeKind.YIELD, null, 0, SignalPhase.REDSTONE);

		return new Route(name, dimension, RouteMode.BACK_AND_FORTH, nodes,
				LANE, 0, 24, false);
	}

	/**
	 * Lay nodes along one straight edge, about one per {@value #SPACING} blocks from {@code from} up to but
	 * excluding {@code to}, never placing two closer than {@link #MIN_SPACING}. When {@code lockTo} is
	 * given, a node is also placed where the edge crosses that x coordinate.
	 */
	private static void addRun(final List<RouteNode> nodes, final Vec3 from, final Vec3 to, final Double lockTo) {
		// Full 3D distance; the runs built here are level, so it equals the horizontal length.
		final double length = from.m_82554_(to);
		// At least one step, so even a very short edge gets its starting node; a 48-block edge
		// gives 4 steps.
		final int steps = Math.max(1, (int) Math.round(length / SPACING));
		final List<Double> fractions = new ArrayList<>(steps + 1);
		for (int k = 0; k < steps; k++) fractions.add((double) k / steps);
		// A run along z (unchanged x) has no crossing point to lock, so it is skipped to avoid
		// dividing by zero.
		if (lockTo != null && Math.abs(to.f_82479_ - from.f_82479_) > 1e-06) {
			final double t = (lockTo - from.f_82479_) / (to.f_82479_ - from.f_82479_);
			// Endpoints are excluded: t = 0 is already in the list and t = 1 belongs to the next
			// run.
			if (t > 0.0 && t < 1.0) fractions.add(t);
		}
		// Sorting puts the locked fraction in order so the spacing check compares true neighbours.
		fractions.sort(Double::compare);
		double previous = Double.NEGATIVE_INFINITY;
		for (final double t : fractions) {
			// Where the locked node falls under 3 blocks after a regular one, it is dropped, not
			// the regular one.
			if ((t - previous) * length < MIN_SPACING) continue;
			nodes.add(RouteNode.of(lerp(from, to, t)));
			previous = t;
		}
	}

	/**
	 * Mark the first plain ({@link NodeKind#PASS}) node at or after {@code preferred}, wrapping round the
	 * list. Never steals one that already carries a signal or station; does nothing when none is left.
	 */
	private static void place(final List<RouteNode> nodes, final int preferred, final NodeKind kind,
			final String label, final int boardingTicks, final SignalPhase signal) {
		for (int k = 0; k < nodes.size(); k++) {
			// Wraps around so a preferred index near the end can still land on a plain node at the
			// start.
			final int index = Math.floorMod(preferred + k, nodes.size());
			if (nodes.get(index).kind() != NodeKind.PASS) continue;
			set(nodes, index, kind, label, boardingTicks, signal);
			return;
		}
	}

	private static Vec3 lerp(final Vec3 a, final Vec3 b, final double t) {
		return new Vec3(a.f_82479_ + (b.f_82479_ - a.f_82479_) * t, a.f_82480_ + (b.f_82480_ - a.f_82480_) * t,
				a.f_82481_ + (b.f_82481_ - a.f_82481_) * t);
	}

	/** Index of the route node closest to {@code target}. */
	private static int indexNearest(final List<RouteNode> nodes, final Vec3 target) {
		int best = 0;
		double bestDistance = Double.MAX_VALUE;
		for (int i = 0; i < nodes.size(); i++) {
			// Squared distance is enough for ranking; ties keep the lower index.
			final double distance = nodes.get(i).position().m_82557_(target);
			if (distance < bestDistance) {
				bestDistance = distance;
				best = i;
			}
		}
		return best;
	}

	/** Index of the point {@code quarter}/4 of the way round the loop's node list. */
	private static int quarterOf(final List<RouteNode> nodes, final int quarter) {
		// The multiply comes before the integer divide: with 10 nodes, quarter 3 gives 30 / 4 = 7.
		return Math.floorMod(nodes.size() * quarter / 4, nodes.size());
	}

	/** Set a node's kind, signal and label, and a stop duration when {@code boardingTicks} is positive. */
	private static void set(final List<RouteNode> nodes, final int index, final NodeKind kind,
			final String label, final int boardingTicks, final SignalPhase signal) {
		final RouteNode node = nodes.get(index)
				.withKind(kind)
				.withSignal(signal)
				.withLabel(Optional.ofNullable(label));
		// A zero or negative tick count leaves the node's existing stop duration in place.
		nodes.set(index, boardingTicks > 0 ? withStop(node, boardingTicks) : node);
	}

	/** Copy of {@code node} with its stop duration set to {@code ticks}. */
	private static RouteNode withStop(final RouteNode node, final int ticks) {
		return new RouteNode(node.position(), node.heading(), node.speedFactor(),
				node.reachRadius(), ticks, node.kind(), node.label(), node.signal());
	}
}
