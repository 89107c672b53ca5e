package io.github.lanmenia.route;

import com.mojang.serialization.Codec;

import io.github.lanmenia.LanmeNia;
import io.github.lanmenia.api.Route;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtOps;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.saveddata.SavedData;

/**
 * Persists all named {@link Route}s in the Overworld {@link SavedData} — one file for the whole server.
 */
public final class RouteStore extends SavedData {

	public static final String DATA_NAME = "lanmenia_routes";

	/**
	 * Routes are stored as one list; the map key is rebuilt from each name on load.
	 */
	private static final Codec<List<Route>> ROUTES_CODEC = Route.CODEC.listOf();

	/** Name keys are case-insensitive but the route keeps the case it was given. */
	private final Map<String, Route> routes = new LinkedHashMap<>();

	/** Bumped on every change. */
	private int version;

	public int version() {
		return version;
	}

	/** Fetch (or lazily create) the store for a server, attaching it to the Overworld data storage. */
	public static RouteStore get(final MinecraftServer server) {
		// Always the Overworld storage, so every dimension shares one file.
		final ServerLevel overworld = server.m_129783_();
		return overworld.m_8895_().m_164861_(RouteStore::load, RouteStore::new, DATA_NAME);
	}

	/** Convenience: the store is server-wide regardless of which level you hand it. */
	public static RouteStore get(final ServerLevel level) {
		return get(level.m_7654_());
	}

	private static RouteStore load(final CompoundTag tag) {
		final RouteStore store = new RouteStore();
		// A missing or malformed "routes" entry is logged and yields an empty or partial store,
		// not a failure.
		ROUTES_CODEC.parse(NbtOps.f_128958_, tag.m_128423_("routes"))
				.resultOrPartial(err -> LanmeNia.LOGGER.error("Dropping unreadable route data: {}", err))
				.ifPresent(list -> {
					// Names that differ only in case collapse to one entry on load; the later one
					// in the list wins.
					for (Route route : list) store.routes.put(key(route.name()), route);
				});
		return store;
	}

	@Override
	public CompoundTag m_7176_(final CompoundTag tag) {
		ROUTES_CODEC.encodeStart(NbtOps.f_128958_, new ArrayList<>(routes.values()))
				.resultOrPartial(err -> LanmeNia.LOGGER.error("Could not write route data: {}", err))
				.ifPresent(encoded -> tag.m_128365_("routes", encoded));
		return tag;
	}

	private static String key(final String name) {
		// Locale.ROOT keeps the key stable whatever the server's default locale is.
		return name.toLowerCase(Locale.ROOT);
	}

	public Optional<Route> find(final String name) {
		return name == null ? Optional.empty() : Optional.ofNullable(routes.get(key(name)));
	}

	public boolean exists(final String name) {
		return find(name).isPresent();
	}

	public Collection<Route> all() {
		// A live view; callers see later puts and removes.
		return routes.values();
	}

	public List<String> names() {
		return routes.values().stream().map(Route::name).toList();
	}

	public void put(final Route route) {
		// Replaces any route whose name matches ignoring case, and the new route's case is kept.
		routes.put(key(route.name()), route);
		version++;
		// Marks the data dirty so it is written on the next save.
		m_77762_();
	}

	public boolean remove(final String name) {
		// Throws on a null name, unlike find.
		if (routes.remove(key(name)) != null) {
			version++;
			m_77762_();
			return true;
		}
		return false;
	}

	public int size() {
		return routes.size();
	}
}
