package net.sollatro.drawsome.utils;

import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides functionalities related to the result of a search that is not found.
 *
 * @param <T> the value type
 */
final class NotFoundSearchResult<T> implements SearchResult<T> {
    /**
     * One shared instance serves every type argument; the unchecked cast in getInstance holds
     * because this class stores no value of type T.
     */
    private static final NotFoundSearchResult<?> INSTANCE = new NotFoundSearchResult<>();

    private NotFoundSearchResult() {
    }

    /**
     * Gets the singleton instance of this class.
     *
     * @param <T> the value type
     * @return the singleton instance
     */
    @SuppressWarnings("unchecked")
    public static <T> NotFoundSearchResult<T> getInstance() {
        return (NotFoundSearchResult<T>) INSTANCE;
    }

    @Override
    public boolean isFound() {
        return false;
    }

    @Nullable
    @Override
    public <E extends Throwable> T orElseThrow(@Nonnull Supplier<E> exceptionSupplier) throws E {
        // The exception returned by the supplier is thrown as it is.
        throw exceptionSupplier.get();
    }

    @Nullable
    @Override
    public T orElse(@Nullable T fallback) {
        // The fallback is returned even when it is null.
        return fallback;
    }

    @Nullable
    @Override
    public T orElseGet(@Nonnull Supplier<T> fallbackSupplier) {
        return fallbackSupplier.get();
    }

    @Override
    public void ifFound(@Nonnull Consumer<T> consumer) {
        // no op
    }

    @Nonnull
    @Override
    public <U> SearchResult<U> map(@Nonnull Function<T, U> mappingFunction) {
        // The mapping function is never called; the shared not-found instance is returned.
        return SearchResult.notFound();
    }

    @Nonnull
    @Override
    public <U> SearchResult<U> flatMap(@Nonnull Function<T, SearchResult<U>> mappingFunction) {
        // The mapping function is never called.
        return SearchResult.notFound();
    }

    @Nonnull
    @Override
    public Optional<T> asOptional() {
        return Optional.empty();
    }
}
