package io.github.lanmenia.api;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Optional;
import java.util.function.Function;
import java.util.function.Supplier;

import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extension point for driver and vehicle adapters.
 *
 * <p>Registration stays open until the work enqueued during common setup runs; after that it is
 * frozen. Adapters are consulted in descending priority, and the first one that returns a result
 * wins.</p>
 */
public final class LanmeNiaApi {

    private static final Logger LOGGER = LoggerFactory.getLogger("LanmeNia/API");

    /** Wraps a living entity as a {@link DriverAdapter} if it is something this adapter handles. */
    @FunctionalInterface
    public interface DriverAdapterFactory extends Function<LivingEntity, Optional<DriverAdapter>> {}

    /** Wraps any entity as a {@link VehicleAdapter} if it is something this adapter handles. */
    @FunctionalInterface
    public interface VehicleAdapterFactory extends Function<Entity, Optional<VehicleAdapter>> {}

    /**
     * Registration order is kept among equal priorities because List.sort is stable, so the
     * earlier entry wins a tie.
     */
    private record Entry<T>(ResourceLocation id, int priority, T factory) {}

    private static final List<Entry<DriverAdapterFactory>> DRIVER_FACTORIES = new ArrayList<>();
    private static final List<Entry<VehicleAdapterFactory>> VEHICLE_FACTORIES = new ArrayList<>();
    /**
     * Volatile so a freeze set on the main thread is seen by registrations coming from setup
     * worker threads.
     */
    private static volatile boolean frozen = false;

    private LanmeNiaApi() {}

    // -------------------------------------------------------------------------
    // Registration
    // -------------------------------------------------------------------------

    public static synchronized void registerDriverAdapter(ResourceLocation id, int priority,
            DriverAdapterFactory factory) {
        checkOpen(id);
        DRIVER_FACTORIES.add(new Entry<>(id, priority, factory));
        // Sorted by descending priority on every insert, so lookups can take the first match
        // without sorting again.
        DRIVER_FACTORIES.sort(Comparator.<Entry<DriverAdapterFactory>>comparingInt(Entry::priority).reversed());
    }

    public static synchronized void registerVehicleAdapter(ResourceLocation id, int priority,
            VehicleAdapterFactory factory) {
        checkOpen(id);
        VEHICLE_FACTORIES.add(new Entry<>(id, priority, factory));
        VEHICLE_FACTORIES.sort(Comparator.<Entry<VehicleAdapterFactory>>comparingInt(Entry::priority).reversed());
    }

    /**
     * Must be called inside the synchronized register methods so the check and the add happen
     * together.
     */
    private static void checkOpen(ResourceLocation id) {
        if (frozen) {
            throw new IllegalStateException("Mob Drivers adapter registration is closed; "
                    + id + " registered too late");
        }
    }

    /** Close registration. Enqueued from {@code commonSetup}. */
    public static void freeze() {
        frozen = true;
    }

    // -------------------------------------------------------------------------
    // Lookup
    // -------------------------------------------------------------------------

    /** The highest-priority adapter for the given entity, or empty if nothing wants to drive it. */
    public static Optional<DriverAdapter> findDriverAdapter(LivingEntity entity) {
        if (entity == null) {
            return Optional.empty();
        }
        // Iterated without the lock; this is sound only because the list no longer changes once
        // registration is frozen.
        for (Entry<DriverAdapterFactory> entry : DRIVER_FACTORIES) {
            Optional<DriverAdapter> adapter = safeApply(entry.id(),
                    () -> entry.factory().apply(entity));
            if (adapter.isPresent()) {
                return adapter;
            }
        }
        return Optional.empty();
    }

    /** The highest-priority vehicle adapter for the given entity, or empty if nothing wants to be driven. */
    public static Optional<VehicleAdapter> findVehicleAdapter(Entity entity) {
        if (entity == null) {
            return Optional.empty();
        }
        for (Entry<VehicleAdapterFactory> entry : VEHICLE_FACTORIES) {
            Optional<VehicleAdapter> adapter = safeApply(entry.id(),
                    () -> entry.factory().apply(entity));
            if (adapter.isPresent()) {
                return adapter;
            }
        }
        return Optional.empty();
    }

    /**
     * Catches Throwable so a single broken factory is logged and skipped and the lookup goes on to
     * the next one. Errors are swallowed too.
     */
    private static <T> Optional<T> safeApply(ResourceLocation id, Supplier<Optional<T>> call) {
        try {
            return call.get();
        } catch (Throwable t) {
            LOGGER.warn("Adapter factory {} threw while inspecting an entity; skipping it", id, t);
            return Optional.empty();
        }
    }

    // -------------------------------------------------------------------------
    // Introspection
    // -------------------------------------------------------------------------

    public static List<ResourceLocation> registeredDriverAdapters() {
        // Returns an unmodifiable snapshot in priority order.
        return DRIVER_FACTORIES.stream().map(Entry::id).toList();
    }

    public static List<ResourceLocation> registeredVehicleAdapters() {
        return VEHICLE_FACTORIES.stream().map(Entry::id).toList();
    }
}
