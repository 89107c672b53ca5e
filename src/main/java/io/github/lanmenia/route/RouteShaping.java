package io.github.lanmenia.route;

import io.github.lanmenia.api.Route;
import io.github.lanmenia.api.RouteNode;
import io.github.lanmenia.navigation.Geometry;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.world.phys.Vec3;

/**
 * Smooths the raw motorist route into the curve actually driven.
 *
 * <p>This keeps the nodes (so every station stays exactly where the author put it) and inserts
 * Catmull-Rom points between them — but <b>only where the course turns</b>. A straight stretch between
 * two distant nodes is left untouched, so a long highway never sprouts hundreds of points; only the
 * corners get rounded.
 *
 * <p>Stops, signal lights, signs and the depot are preserved on the node they belong to.
 */
public final class RouteShaping {

	/** A course change at least this sharp (degrees) gets smoothed; gentler bends are left alone. */
	private static final double MIN_TURN_DEGREES = 15.0;
	/** Target spacing between inserted points on a turning stretch. */
	private static final double MAX_SPACING = 3.0;
	/** Never put more than this many points between two nodes, however long the stretch. */
	private static final int MAX_INSERTED = 6;
	/** Catmull-Rom tension — 0.5 is the standard case and behaves like a natural curve. */
	private static final double TENSION = 0.5;

	private RouteShaping() {
	}

	/**
	 * @return a smoothed copy of {@code route} sharing its name, mode and driving parameters, with
	 *         points inserted around the corners. Returns the original unchanged when there is nothing
	 *         to smooth (fewer than three nodes, no real turn). Insertion stops once the node list
	 *         reaches 4095 entries.
	 */
	public static Route smoothed(final Route route) {
		// With fewer than three nodes no interior node exists, so there is no corner to round.
		if (route.size() < 3) return route;
		final List<RouteNode> out = new ArrayList<>(route.size() * 2);
		for (int i = 0; i < route.size() - 1; i++) {
			out.add(route.node(i));
			final int inserted = pointsFor(route, i);
			// The 4095 cap bounds only the inserted points; the original nodes are always added,
			// so the result can still exceed it.
			for (int k = 1; k <= inserted && out.size() < 4095; k++) {
				// For inserted = 3 the fractions are 1/4, 2/4 and 3/4, spread evenly and never
				// landing on either node.
				out.add(RouteNode.of(interpolate(route, i, (double) k / (inserted + 1))));
			}
		}
		// The loop stops one short so each stretch has a next node, so the last node is added
		// here.
		out.add(route.node(route.size() - 1));
		// Returning the same instance when nothing was inserted lets callers compare by identity.
		return out.size() == route.size() ? route : route.withNodes(out);
	}

	/** Whether {@link #smoothed} would add anything. */
	public static boolean wouldChange(final Route route) {
		if (route.size() < 3) return false;
		for (int i = 0; i < route.size() - 1; i++) {
			if (pointsFor(route, i) > 0) return true;
		}
		return false;
	}

	/** How many points to put between node {@code i} and {@code i + 1}: none on a straight, more on a corner. */
	private static int pointsFor(final Route route, final int i) {
		// A stretch is rounded when either of its ends is a corner, so both sides of a turn get
		// points.
		final double turn = Math.max(turnAt(route, i), turnAt(route, i + 1));
		if (turn < MIN_TURN_DEGREES) return 0;
		final double length = Geometry.horizontalDistance(route.nodePosition(i), route.nodePosition(i + 1));
		// For a 10-block stretch: floor(10 / 3) = 3 points; a 40-block stretch is capped at 6.
		return Math.min(MAX_INSERTED, (int) Math.floor(length / MAX_SPACING));
	}

	/** Course change in degrees at an interior node; zero at the ends, which have no corner. */
	private static double turnAt(final Route route, final int index) {
		if (index <= 0 || index >= route.size() - 1) return 0.0;
		return Geometry.turnAngle(route.nodePosition(index - 1), route.nodePosition(index), route.nodePosition(index + 1));
	}

	/** Catmull-Rom interpolation, borrowing its control points from the neighbouring nodes. */
	private static Vec3 interpolate(final Route route, final int i, final double t) {
		// At the route's ends the missing control point is clamped to the end node itself.
		final Vec3 p0 = route.nodePosition(Math.max(0, i - 1));
		final Vec3 p1 = route.nodePosition(i);
		final Vec3 p2 = route.nodePosition(i + 1);
		final Vec3 p3 = route.nodePosition(Math.min(route.size() - 1, i + 2));

		final double t2 = t * t;
		final double t3 = t2 * t;
		// At t = 0 the weights are (0, 1, 0, 0) and at t = 1 they are (0, 0, 1, 0), so the curve
		// passes through both nodes.
		final double w0 = -TENSION * t3 + 2 * TENSION * t2 - TENSION * t;
		final double w1 = (2 - TENSION) * t3 + (TENSION - 3) * t2 + 1;
		final double w2 = (TENSION - 2) * t3 + (3 - 2 * TENSION) * t2 + TENSION * t;
		final double w3 = TENSION * t3 - TENSION * t2;

		return new Vec3(
				p0.f_82479_ * w0 + p1.f_82479_ * w1 + p2.f_82479_ * w2 + p3.f_82479_ * w3,
				p0.f_82480_ * w0 + p1.f_82480_ * w1 + p2.f_82480_ * w2 + p3.f_82480_ * w3,
				p0.f_82481_ * w0 + p1.f_82481_ * w1 + p2.f_82481_ * w2 + p3.f_82481_ * w3);
	}
}
