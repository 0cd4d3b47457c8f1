package net.sollatro.drawsome.utils;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides functionalities related to the found result of a search.
 *
 * @param <T> the value type
 */
final class FoundSearchResult<T> implements SearchResult<T> {
    /**
     * May be null: a found result holding null is still found, so presence must be checked with
     * isFound, not by testing the value.
     */
    @Nullable
    private final T value;

    /**
     * Initializes a new instance of the {@code FoundSearchResult<T>} class.
     *
     * @param value the value
     */
    public FoundSearchResult(@Nullable T value) {
        this.value = value;
    }

    /**
     * Gets the value.
     *
     * @return the value
     */
    @Nullable
    public T value() {
        return value;
    }

    @Override
    public boolean isFound() {
        return true;
    }

    /**
     * The supplier is never invoked here, so no exception object is created.
     */
    @Nullable
    @Override
    public <E extends Throwable> T orElseThrow(@Nonnull Supplier<E> exceptionSupplier) {
        return value;
    }

    @Nullable
    @Override
    public T orElse(@Nullable T fallback) {
        return value;
    }

    @Nullable
    @Override
    public T orElseGet(@Nonnull Supplier<T> fallbackSupplier) {
        return value;
    }

    @Override
    public void ifFound(@Nonnull Consumer<T> consumer) {
        consumer.accept(value);
    }

    @Nonnull
    @Override
    public <U> SearchResult<U> map(@Nonnull Function<T, U> mappingFunction) {
        // A null mapping result stays found rather than becoming not found.
        U result = mappingFunction.apply(value);
        return SearchResult.found(result);
    }

    @Nonnull
    @Override
    public <U> SearchResult<U> flatMap(@Nonnull Function<T, SearchResult<U>> mappingFunction) {
        return mappingFunction.apply(value);
    }

    @Nonnull
    @Override
    public Optional<T> asOptional() {
        // A found null value becomes an empty Optional, so the found state is not kept here.
        return Optional.ofNullable(value);
    }
}
