package io.github.lanmenia.codec;

import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import java.util.Optional;
import java.util.stream.Stream;

/**
 * Optional record fields that do not forgive bad data.
 *
 * <p>A missing field is fine and gives empty (or the default). A field that is present but does
 * not decode is an error, not a silent fallback, so a typo in a route file or damaged saved data
 * is reported through {@code resultOrPartial} instead of quietly turning into a default.</p>
 */
public final class StrictCodecs {

    private StrictCodecs() {
    }

    /**
     * An optional field.
     *
     * @param codec codec of the field's value
     * @param name field name
     * @param <A> value type
     * @return a map codec giving empty when the field is absent; encoding leaves out an empty value
     */
    public static <A> MapCodec<Optional<A>> optionalField(final Codec<A> codec, final String name) {
        return new MapCodec<>() {
            @Override
            public <T> Stream<T> keys(final DynamicOps<T> ops) {
                // Its only key is name, the one field it reads and writes.
                return Stream.of(ops.createString(name));
            }

            @Override
            public <T> DataResult<Optional<A>> decode(final DynamicOps<T> ops, final MapLike<T> input) {
                final T value = input.get(name);
                // Null from input.get means the field is absent, and only then does decoding give
                // empty.
                if (value == null) {
                    return DataResult.success(Optional.empty());
                }
                // A malformed value stays an error; map keeps the element codec's partial value,
                // if it gave one.
                return codec.parse(ops, value)
                        .map(Optional::of)
                        .mapError(error -> "Field '" + name + "': " + error);
            }

            @Override
            public <T> RecordBuilder<T> encode(final Optional<A> input, final DynamicOps<T> ops, final RecordBuilder<T> prefix) {
                // An empty value writes nothing, so decoding the result gives empty again. An
                // encoding error of the value is passed to the builder, not dropped.
                return input.isPresent() ? prefix.add(name, codec.encodeStart(ops, input.get())) : prefix;
            }
        };
    }

    /**
     * An optional field with a default value.
     *
     * @param codec codec of the field's value
     * @param name field name
     * @param defaultValue value used when the field is absent
     * @param <A> value type
     * @return a map codec giving {@code defaultValue} when the field is absent; the value, default
     *         or not, is always written
     */
    public static <A> MapCodec<A> optionalField(final Codec<A> codec, final String name, final A defaultValue) {
        // The default applies only on decode. Encoding wraps every value in Optional.of, so it is
        // written even when it equals the default. With Codec.INT, "speed" and 5, {} decodes to 5
        // and is written back as {"speed": 5}, while {"speed": "x"} is an error.
        return optionalField(codec, name).xmap(value -> value.orElse(defaultValue), Optional::of);
    }
}
