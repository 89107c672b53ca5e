// Stand-in for DataFixerUpper's RecordCodecBuilder (Mojang's library; no registry serves it): group sizes 3, 5 and 8 as LanmeNia uses them.
package com.mojang.serialization.codecs;

import com.mojang.datafixers.util.Function3;
import com.mojang.datafixers.util.Function5;
import com.mojang.datafixers.util.Function8;
import com.mojang.serialization.Codec;
import com.mojang.serialization.DataResult;
import com.mojang.serialization.DynamicOps;
import com.mojang.serialization.MapCodec;
import com.mojang.serialization.MapLike;
import com.mojang.serialization.RecordBuilder;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.stream.Stream;

/** One field of a record O: how to read it from O and how to (de)serialise it. */
public final class RecordCodecBuilder<O, F> {
    private final Function<O, F> getter;
    private final MapCodec<F> codec;

    private RecordCodecBuilder(Function<O, F> getter, MapCodec<F> codec) {
        this.getter = getter;
        this.codec = codec;
    }

    public static <O, F> RecordCodecBuilder<O, F> of(Function<O, F> getter, MapCodec<F> codec) {
        return new RecordCodecBuilder<>(getter, codec);
    }

    public static <O> Codec<O> create(Function<Instance<O>, ? extends RecordCodecBuilder<O, O>> builder) {
        RecordCodecBuilder<O, O> record = builder.apply(new Instance<>());
        return record.codec.codec();
    }

    private <T> void encodeField(O object, DynamicOps<T> ops, RecordBuilder<T> into) {
        codec.encode(getter.apply(object), ops, into);
    }

    /**
     * DataFixerUpper offers group for one to sixteen fields; this stub has only the sizes 3, 5 and
     * 8.
     */
    public static final class Instance<O> {
        @SuppressWarnings("unchecked")
        public <F1, F2, F3> Product<O, Function3<F1, F2, F3, O>> group(RecordCodecBuilder<O, F1> f1,
                RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3) {
            return new Product<>(List.of(f1, f2, f3), (f, v) -> f.apply((F1) v[0], (F2) v[1], (F3) v[2]));
        }

        @SuppressWarnings("unchecked")
        public <F1, F2, F3, F4, F5> Product<O, Function5<F1, F2, F3, F4, F5, O>> group(RecordCodecBuilder<O, F1> f1,
                RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3, RecordCodecBuilder<O, F4> f4,
                RecordCodecBuilder<O, F5> f5) {
            return new Product<>(List.of(f1, f2, f3, f4, f5),
                    (f, v) -> f.apply((F1) v[0], (F2) v[1], (F3) v[2], (F4) v[3], (F5) v[4]));
        }

        @SuppressWarnings("unchecked")
        public <F1, F2, F3, F4, F5, F6, F7, F8> Product<O, Function8<F1, F2, F3, F4, F5, F6, F7, F8, O>> group(
                RecordCodecBuilder<O, F1> f1, RecordCodecBuilder<O, F2> f2, RecordCodecBuilder<O, F3> f3,
                RecordCodecBuilder<O, F4> f4, RecordCodecBuilder<O, F5> f5, RecordCodecBuilder<O, F6> f6,
                RecordCodecBuilder<O, F7> f7, RecordCodecBuilder<O, F8> f8) {
            return new Product<>(List.of(f1, f2, f3, f4, f5, f6, f7, f8), (f, v) -> f.apply((F1) v[0], (F2) v[1],
                    (F3) v[2], (F4) v[3], (F5) v[4], (F6) v[5], (F7) v[6], (F8) v[7]));
        }
    }

    /** The grouped fields, waiting for the constructor-like function {@code Fn}. */
    public static final class Product<O, Fn> {
        private final List<RecordCodecBuilder<O, ?>> fields;
        private final BiFunction<Fn, Object[], O> call;

        private Product(List<RecordCodecBuilder<O, ?>> fields, BiFunction<Fn, Object[], O> call) {
            this.fields = fields;
            this.call = call;
        }

        /** Decoding reports every field's error; the partial record exists only when each field gave a value. */
        public RecordCodecBuilder<O, O> apply(Instance<O> instance, Fn function) {
            return of(Function.identity(), new MapCodec<O>() {
                public <T> Stream<T> keys(DynamicOps<T> ops) {
                    return fields.stream().flatMap(f -> f.codec.keys(ops));
                }

                public <T> DataResult<O> decode(DynamicOps<T> ops, MapLike<T> input) {
                    Object[] values = new Object[fields.size()];
                    List<String> errors = new ArrayList<>();
                    boolean complete = true;
                    for (int k = 0; k < values.length; k++) {
                        Optional<?> value = fields.get(k).codec.decode(ops, input).resultOrPartial(errors::add);
                        values[k] = value.orElse(null);
                        complete &= value.isPresent();
                    }
                    if (errors.isEmpty()) {
                        return DataResult.success(call.apply(function, values));
                    }
                    String message = String.join("; ", errors);
                    return complete ? DataResult.error(() -> message, call.apply(function, values))
                            : DataResult.error(() -> message);
                }

                public <T> RecordBuilder<T> encode(O input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                    fields.forEach(f -> f.encodeField(input, ops, prefix));
                    return prefix;
                }
            });
        }
    }
}
