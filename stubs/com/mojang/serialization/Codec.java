// Stand-in for DataFixerUpper's Codec (Mojang's library; no registry serves it): only what LanmeNia and the stand-ins call.
package com.mojang.serialization;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;
import java.util.stream.Stream;

/** Turns values of A into a serialised form T of any DynamicOps and back. */
public interface Codec<A> {
    Codec<String> STRING = primitive(0, v -> (String) v);
    Codec<Boolean> BOOL = primitive(1, v -> (Boolean) v);
    /**
     * DataFixerUpper's INT, FLOAT and DOUBLE write through createInt, createFloat and
     * createDouble; in this stub all three go through createNumeric, so the kind of number written
     * depends on that one method.
     */
    Codec<Integer> INT = primitive(2, v -> ((Number) v).intValue());
    Codec<Float> FLOAT = primitive(2, v -> ((Number) v).floatValue());
    Codec<Double> DOUBLE = primitive(2, v -> ((Number) v).doubleValue());

    <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input);

    <T> DataResult<A> parse(DynamicOps<T> ops, T input);

    /** kind 0 = string, 1 = boolean, 2 = number; {@code read} converts the ops' value (and normalises numbers). */
    private static <A> Codec<A> primitive(int kind, Function<Object, A> read) {
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, A input) {
                return DataResult.success(kind == 0 ? ops.createString((String) input)
                        : kind == 1 ? ops.createBoolean((Boolean) input) : ops.createNumeric((Number) read.apply(input)));
            }

            public <T> DataResult<A> parse(DynamicOps<T> ops, T input) {
                DataResult<?> raw = kind == 0 ? ops.getStringValue(input)
                        : kind == 1 ? ops.getBooleanValue(input) : ops.getNumberValue(input);
                return raw.map(read);
            }
        };
    }

    /** A list; elements that fail are left out of the partial result and their errors reported. */
    default Codec<List<A>> listOf() {
        Codec<A> element = this;
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, List<A> input) {
                List<T> out = new ArrayList<>();
                List<String> errors = new ArrayList<>();
                for (A a : input) {
                    element.encodeStart(ops, a).resultOrPartial(errors::add).ifPresent(out::add);
                }
                T list = ops.createList(out.stream());
                return errors.isEmpty() ? DataResult.success(list) : DataResult.error(() -> String.join("; ", errors), list);
            }

            public <T> DataResult<List<A>> parse(DynamicOps<T> ops, T input) {
                return ops.getStream(input).flatMap(stream -> {
                    List<A> out = new ArrayList<>();
                    List<String> errors = new ArrayList<>();
                    stream.forEach(t -> element.parse(ops, t).resultOrPartial(errors::add).ifPresent(out::add));
                    return errors.isEmpty() ? DataResult.success(out) : DataResult.error(() -> String.join("; ", errors), out);
                });
            }
        };
    }

    default <S> Codec<S> comapFlatMap(Function<? super A, ? extends DataResult<? extends S>> to, Function<? super S, ? extends A> from) {
        Codec<A> self = this;
        return new Codec<>() {
            public <T> DataResult<T> encodeStart(DynamicOps<T> ops, S input) {
                return self.encodeStart(ops, from.apply(input));
            }

            public <T> DataResult<S> parse(DynamicOps<T> ops, T input) {
                return self.parse(ops, input).flatMap(a -> to.apply(a).map(s -> (S) s));
            }
        };
    }

    /** A required field: an absent key is an error. */
    default MapCodec<A> fieldOf(String name) {
        Codec<A> self = this;
        return new MapCodec<>() {
            public <T> Stream<T> keys(DynamicOps<T> ops) {
                return Stream.of(ops.createString(name));
            }

            public <T> DataResult<A> decode(DynamicOps<T> ops, MapLike<T> input) {
                T value = input.get(name);
                return value == null ? DataResult.error(() -> "No key " + name)
                        : self.parse(ops, value).mapError(e -> name + ": " + e);
            }

            public <T> RecordBuilder<T> encode(A input, DynamicOps<T> ops, RecordBuilder<T> prefix) {
                return prefix.add(name, self.encodeStart(ops, input));
            }
        };
    }
}
