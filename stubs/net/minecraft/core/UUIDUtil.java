// Stand-in for Minecraft's UUIDUtil (the host; no registry serves it): only the UUID codec LanmeNia uses.
package net.minecraft.core;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;

import java.util.List;
import java.util.UUID;

public final class UUIDUtil {
    /** A UUID as four ints, most significant first. */
    public static final Codec<UUID> f_235867_ = Codec.INT.listOf().comapFlatMap(ints -> ints.size() == 4
            ? DataResult.success(new UUID((long) ints.get(0) << 32 | ints.get(1) & 0xFFFFFFFFL,
                    (long) ints.get(2) << 32 | ints.get(3) & 0xFFFFFFFFL))
            : DataResult.error(() -> "A UUID needs 4 ints, not " + ints), uuid -> List.of(
            (int) (uuid.getMostSignificantBits() >> 32), (int) uuid.getMostSignificantBits(),
            (int) (uuid.getLeastSignificantBits() >> 32), (int) uuid.getLeastSignificantBits()));
}
