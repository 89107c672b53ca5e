// Stand-in for DataFixerUpper's RecordBuilder (Mojang's library; no registry serves it): only what the codecs call.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Collects encoded fields (and encoding errors) of one map. */
public final class RecordBuilder<T> {
    private final DynamicOps<T> ops;
    private final Map<String, T> entries = new LinkedHashMap<>();
    private final List<String> errors = new ArrayList<>();

    public RecordBuilder(DynamicOps<T> ops) {
        this.ops = ops;
    }

    public RecordBuilder<T> add(String key, DataResult<T> value) {
        value.resultOrPartial(errors::add).ifPresent(v -> entries.put(key, v));
        return this;
    }

    public DataResult<T> build() {
        T map = ops.createMap(entries);
        return errors.isEmpty() ? DataResult.success(map) : DataResult.error(() -> String.join("; ", errors), map);
    }
}
