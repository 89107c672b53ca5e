// Stand-in for Minecraft's NbtOps (the host; no registry serves it): DynamicOps over the stand-in tags.
package net.minecraft.nbt;

import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapLike;

import java.util.Map;
import java.util.stream.Stream;

/** NBT as a serialised form; booleans are bytes, numbers keep their own type. */
public final class NbtOps implements DynamicOps<Tag> {
    public static final NbtOps f_128958_ = new NbtOps();

    private NbtOps() {
    }

    /**
     * Keeps the number's own type, unlike Minecraft's NbtOps, which stores any number given here
     * as a double tag.
     */
    public Tag createNumeric(Number value) {
        return new NumericTag(value);
    }

    public DataResult<Number> getNumberValue(Tag input) {
        return input instanceof NumericTag n ? DataResult.success(n.value()) : DataResult.error(() -> "Not a number: " + input);
    }

    public Tag createString(String value) {
        return new StringTag(value);
    }

    public DataResult<String> getStringValue(Tag input) {
        return input instanceof StringTag s ? DataResult.success(s.value()) : DataResult.error(() -> "Not a string: " + input);
    }

    public Tag createBoolean(boolean value) {
        return new NumericTag((byte) (value ? 1 : 0));
    }

    public DataResult<Boolean> getBooleanValue(Tag input) {
        return getNumberValue(input).map(n -> n.byteValue() != 0);
    }

    /**
     * Always a plain list, where Minecraft's NbtOps gives a byte, int or long array tag when every
     * element is of that type.
     */
    public Tag createList(Stream<Tag> values) {
        ListTag list = new ListTag();
        values.forEach(list::add);
        return list;
    }

    public DataResult<Stream<Tag>> getStream(Tag input) {
        return input instanceof ListTag l ? DataResult.success(l.stream()) : DataResult.error(() -> "Not a list: " + input);
    }

    public Tag createMap(Map<String, Tag> entries) {
        CompoundTag tag = new CompoundTag();
        tag.tags.putAll(entries);
        return tag;
    }

    public DataResult<MapLike<Tag>> getMap(Tag input) {
        return input instanceof CompoundTag c ? DataResult.success(c::m_128423_) : DataResult.error(() -> "Not a map: " + input);
    }
}
