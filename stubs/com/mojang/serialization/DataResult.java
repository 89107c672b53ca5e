// Stand-in for DataFixerUpper's DataResult (Mojang's library; no registry serves it): only what LanmeNia and the stand-ins call.
package com.mojang.serialization;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;
import java.util.function.UnaryOperator;

/** A success value, or an error message with an optional partial value. */
public final class DataResult<R> {
    private final Optional<R> value;
    private final String message;

    private DataResult(Optional<R> value, String message) {
        this.value = value;
        this.message = message;
    }

    public static <R> DataResult<R> success(R result) {
        return new DataResult<>(Optional.of(result), null);
    }

    /**
     * This stub builds the message at once, while DataFixerUpper keeps the supplier and builds the
     * message only when it is asked for.
     */
    public static <R> DataResult<R> error(Supplier<String> message) {
        return new DataResult<>(Optional.empty(), message.get());
    }

    public static <R> DataResult<R> error(Supplier<String> message, R partialResult) {
        return new DataResult<>(Optional.ofNullable(partialResult), message.get());
    }

    public Optional<R> result() {
        return message == null ? value : Optional.empty();
    }

    public Optional<R> resultOrPartial(Consumer<String> onError) {
        if (message != null) {
            onError.accept(message);
        }
        return value;
    }

    public <T> DataResult<T> map(Function<? super R, ? extends T> function) {
        return new DataResult<>(value.map(function), message);
    }

    public <T> DataResult<T> flatMap(Function<? super R, ? extends DataResult<T>> function) {
        if (value.isEmpty()) {
            return new DataResult<>(Optional.empty(), message);
        }
        DataResult<T> next = function.apply(value.get());
        if (message == null) {
            return next;
        }
        return new DataResult<>(next.value, next.message == null ? message : message + "; " + next.message);
    }

    public DataResult<R> mapError(UnaryOperator<String> function) {
        return message == null ? this : new DataResult<>(value, function.apply(message));
    }
}
