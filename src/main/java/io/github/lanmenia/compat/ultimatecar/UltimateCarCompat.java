/*
 * Registers a vehicle adapter factory under the id "ultimate_car" with the value 100. The factory
 * wraps any EntityCarBase in a new UltimateCarVehicleAdapter and returns empty for every other
 * entity.
 */
package io.github.lanmenia.compat.ultimatecar;

import de.maxhenkel.car.entity.car.base.EntityCarBase;

import io.github.lanmenia.LanmeNia;
import io.github.lanmenia.api.LanmeNiaApi;

import java.util.Optional;

public final class UltimateCarCompat {

    private UltimateCarCompat() {
    }

    public static void register() {
        LanmeNiaApi.registerVehicleAdapter(LanmeNia.id("ultimate_car"), 100, entity -> {
            if (entity instanceof EntityCarBase car) {
                return Optional.of(new UltimateCarVehicleAdapter(car));
            }
            return Optional.empty();
        });
    }
}
