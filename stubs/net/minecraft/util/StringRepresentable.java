// Stand-in for Minecraft's StringRepresentable (the host; no registry serves it): only what LanmeNia calls and implements.
package net.minecraft.util;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Supplier;

public interface StringRepresentable {
    /** The serialised name. */
    String m_7912_();

    /** An enum codec by serialised name; an unknown name is an error. */
    static <E extends Enum<E> & StringRepresentable> Codec<E> m_216439_(Supplier<E[]> values) {
        Map<String, E> byName = new HashMap<>();
        for (E e : values.get()) {
            byName.put(e.m_7912_(), e);
        }
        return Codec.STRING.comapFlatMap(name -> byName.containsKey(name) ? DataResult.success(byName.get(name))
                : DataResult.error(() -> "Unknown element name: " + name), E::m_7912_);
    }
}
