/*
 * Registers, under the id "tagged" with priority -100, an adapter factory. The factory wraps an
 * entity whose type is in the allowed-drivers tag or counts as an ambient driver type.
 */
package io.github.lanmenia.compat.generic;

import io.github.lanmenia.LanmeNia;
import io.github.lanmenia.api.LanmeNiaApi;
import io.github.lanmenia.init.ModTags;
import io.github.lanmenia.server.AmbientTraffic;

import java.util.Optional;

public final class GenericDriverCompat {
    private GenericDriverCompat() {
    }

    public static void register() {
        LanmeNiaApi.registerDriverAdapter(LanmeNia.id("tagged"), -100, entity -> {
            if (entity.m_6095_().m_204039_(ModTags.ALLOWED_DRIVERS)
                    || AmbientTraffic.isAmbientDriverType(entity.m_6095_())) {
                return Optional.of(new TaggedDriverAdapter(entity));
            }
            // An empty result means this factory declines the entity.
            return Optional.empty();
        });
    }
}
