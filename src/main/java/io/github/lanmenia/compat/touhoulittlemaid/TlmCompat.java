package io.github.lanmenia.compat.touhoulittlemaid;

import com.github.tartaricacid.touhoulittlemaid.entity.passive.EntityMaid;

import io.github.lanmenia.LanmeNia;
import io.github.lanmenia.api.LanmeNiaApi;

import java.util.Optional;

/**
 * Registers the Touhou Little Maid integration, which supplies a driver adapter for maids.
 */
public final class TlmCompat {

    private TlmCompat() {
    }

    public static void register() {
        // The factory answers empty for anything that is not a maid, so other registered adapters
        // can still claim the entity.
        LanmeNiaApi.registerDriverAdapter(LanmeNia.id("touhou_little_maid"), 100, entity -> {
            if (entity instanceof EntityMaid maid) {
                return Optional.of(new MaidDriverAdapter(maid));
            }
            return Optional.empty();
        });
    }
}
