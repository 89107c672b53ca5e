// Stand-in for DataFixerUpper's MapLike (Mojang's library; no registry serves it): lookup by key only.
package com.mojang.serialization;

/** A serialised map; {@code get} answers null for an absent key. */
@FunctionalInterface
public interface MapLike<T> {
    T get(String key);
}
