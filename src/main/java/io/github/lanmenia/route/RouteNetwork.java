package io.github.lanmenia.route;

import io.github.lanmenia.api.Route;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.minecraft.world.phys.Vec3;

/**
 * The routes form a shared network: where a node of one route lies close to
 * a node of another route in the same dimension, heading roughly the same
 * way, a branch point is recorded.
 *
 * <p>The network is cached and rebuilt only when the
 * {@linkplain RouteStore store} or its {@link RouteStore#version() version}
 * changes. Links are found through a grid of cells {@link #LINK_DISTANCE}
 * wide, to avoid comparing every node pair.</p>
 */
public final class RouteNetwork {

    /** One outgoing link: the route a driver may switch to and the node index on it. */
    public record Branch(String route, int index) {
    }

    /** Largest horizontal distance between linked nodes; also the grid cell size. */
    public static final double LINK_DISTANCE = 4.0;

    /** Largest height difference between linked nodes. */
    public static final double LINK_VERTICAL = 2.5;

    /** Headings whose dot product is below this are not taken as forking. */
    private static final double MIN_ALIGNMENT = -0.7;

    private static final RouteNetwork EMPTY = new RouteNetwork(Map.of());

    private static RouteStore cachedStore;
    /**
     * -1 cannot match a real version on the first call, so the first call always builds, unless a
     * store reports -1.
     */
    private static int cachedVersion = -1;
    private static RouteNetwork cached = EMPTY;

    private final Map<String, List<List<Branch>>> junctions;

    private RouteNetwork(Map<String, List<List<Branch>>> junctions) {
        this.junctions = junctions;
    }

    /** The network of a store, rebuilt only when its contents have changed. */
    public static synchronized RouteNetwork of(RouteStore store) {
        // A new store instance or a bumped version forces a full rebuild. The cache holds a single
        // store, so switching back and forth between stores rebuilds each time.
        if (store != cachedStore || store.version() != cachedVersion) {
            cached = build(store.all());
            cachedStore = store;
            cachedVersion = store.version();
        }
        return cached;
    }

    /** Where a driver on the given route node may switch routes (usually empty). */
    public List<Branch> branchesAt(String routeName, int index) {
        List<List<Branch>> perNode = junctions.get(key(routeName));
        // An unknown route, or one with no junctions, and an out-of-range index all give an empty
        // list.
        if (perNode == null || index < 0 || index >= perNode.size()) {
            return List.of();
        }
        // Lists come from List.of or List.copyOf, so callers cannot change them.
        return perNode.get(index);
    }

    /** Whether the given node links to another route. */
    public boolean isJunction(String routeName, int index) {
        return !branchesAt(routeName, index).isEmpty();
    }

    /** Links every node within reach of another route's node in the same dimension. */
    static RouteNetwork build(Collection<Route> routes) {
        // Bucket every node by cell once, then link each node against
        // its own and the eight neighbouring cells.
        Map<String, Map<Long, List<Point>>> grid = new HashMap<>();
        for (Route route : routes) {
            Map<Long, List<Point>> cells = grid.computeIfAbsent(
                    dimensionKey(route), dimension -> new HashMap<>());
            for (int index = 0; index < route.size(); index++) {
                Vec3 position = route.nodePosition(index);
                cells.computeIfAbsent(cellOf(position), cell -> new ArrayList<>())
                        .add(new Point(route, index, position));
            }
        }
        Map<String, List<List<Branch>>> junctions = new HashMap<>();
        for (Route route : routes) {
            // Always present, because the first pass created an entry for every route's dimension.
            Map<Long, List<Point>> cells = grid.get(dimensionKey(route));
            List<List<Branch>> perNode = new ArrayList<>(route.size());
            boolean any = false;
            for (int index = 0; index < route.size(); index++) {
                List<Branch> branches = branchesFrom(route, index, cells);
                any |= !branches.isEmpty();
                perNode.add(branches);
            }
            // Only routes with at least one junction are stored; branchesAt treats missing routes
            // as having none.
            if (any) {
                junctions.put(key(route.name()), perNode);
            }
        }
        return new RouteNetwork(junctions);
    }

    private static List<Branch> branchesFrom(Route route, int index, Map<Long, List<Point>> cells) {
        // At most one branch per other route: its nearest qualifying node.
        Vec3 here = route.nodePosition(index);
        Vec3 heading = route.localDirection(index);
        // Cells are LINK_DISTANCE wide, so any node within reach lies in this cell or one of the
        // eight around it. Example: x = -1 floors to cell -1, not 0.
        int cellX = (int) Math.floor(here.f_82479_ / LINK_DISTANCE);
        int cellZ = (int) Math.floor(here.f_82481_ / LINK_DISTANCE);
        Map<String, Point> nearest = new HashMap<>();
        Map<String, Double> nearestDistance = new HashMap<>();
        for (int dx = -1; dx <= 1; dx++) {
            for (int dz = -1; dz <= 1; dz++) {
                List<Point> bucket = cells.get(pack(cellX + dx, cellZ + dz));
                if (bucket == null) {
                    continue;
                }
                for (Point other : bucket) {
                    // A route does not fork into itself.
                    if (key(other.route().name()).equals(key(route.name()))) {
                        continue;
                    }
                    Vec3 there = other.position();
                    double horizontal = Math.hypot(there.f_82479_ - here.f_82479_, there.f_82481_ - here.f_82481_);
                    if (horizontal > LINK_DISTANCE || Math.abs(there.f_82480_ - here.f_82480_) > LINK_VERTICAL) {
                        continue;
                    }
                    // Facing the other way on the same road is not a junction.
                    Vec3 theirs = other.route().localDirection(other.index());
                    // Horizontal dot product of the two headings. Example: exactly opposite gives
                    // -1 and is skipped; perpendicular gives 0 and still links.
                    if (heading.f_82479_ * theirs.f_82479_ + heading.f_82481_ * theirs.f_82481_ < MIN_ALIGNMENT) {
                        continue;
                    }
                    String otherKey = key(other.route().name());
                    // A later node of the same route replaces the earlier one only if strictly
                    // nearer, so on a tie the first found is kept.
                    if (horizontal < nearestDistance.getOrDefault(otherKey, Double.MAX_VALUE)) {
                        nearestDistance.put(otherKey, horizontal);
                        nearest.put(otherKey, other);
                    }
                }
            }
        }
        if (nearest.isEmpty()) {
            return List.of();
        }
        List<Branch> branches = new ArrayList<>(nearest.size());
        for (Point point : nearest.values()) {
            branches.add(new Branch(point.route().name(), point.index()));
        }
        // Sorting by name makes the order fixed, whatever the hash map order was.
        branches.sort(Comparator.comparing(Branch::route));
        return List.copyOf(branches);
    }

    private static String dimensionKey(Route route) {
        return route.dimension().m_135782_().toString();
    }

    private static long cellOf(Vec3 position) {
        return pack((int) Math.floor(position.f_82479_ / LINK_DISTANCE),
                (int) Math.floor(position.f_82481_ / LINK_DISTANCE));
    }

    private static long pack(int x, int z) {
        // z is masked so a negative z does not sign-extend over x's upper half; x sits in the high
        // 32 bits, giving one key per (x, z) pair.
        return ((long) x << 32) ^ ((long) z & 0xFFFFFFFFL);
    }

    private static String key(String name) {
        return name.toLowerCase(Locale.ROOT);
    }

    private record Point(Route route, int index, Vec3 position) {
    }
}
