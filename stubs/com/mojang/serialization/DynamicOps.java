// Stand-in for DataFixerUpper's DynamicOps (Mojang's library; no registry serves it): the primitives the stand-in codecs need.
package com.mojang.serialization;

import java.util.Map;
import java.util.stream.Stream;

/** Reads and writes one serialised form (NBT tags, JSON elements). */
public interface DynamicOps<T> {
    T createNumeric(Number value);

    DataResult<Number> getNumberValue(T input);

    T createString(String value);

    DataResult<String> getStringValue(T input);

    T createBoolean(boolean value);

    DataResult<Boolean> getBooleanValue(T input);

    T createList(Stream<T> values);

    DataResult<Stream<T>> getStream(T input);

    T createMap(Map<String, T> entries);

    DataResult<MapLike<T>> getMap(T input);
}
