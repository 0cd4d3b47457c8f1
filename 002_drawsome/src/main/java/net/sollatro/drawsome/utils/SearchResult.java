package net.sollatro.drawsome.utils;

import java.util.NoSuchElementException;
import java.util.Optional;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Provides functionalities related to the result of a search.
 *
 * @param <T> the value type
 */
public interface SearchResult<T> {
    /**
     * Creates the result of a search that is not found.
     *
     * @param <T> the value type
     * @return the result of the special case where the search is not found
     */
    static <T> SearchResult<T> notFound() {
        // Every call returns the same shared instance.
        return NotFoundSearchResult.getInstance();
    }

    /**
     * Creates the result of a search that is found.
     *
     * @param value the value
     * @param <T>   the value type
     * @return a {@code SearchResult<T>} object
     */
    static <T> SearchResult<T> found(@Nullable T value) {
        // Allocates on each call; a null value is accepted and still counts as found.
        return new FoundSearchResult<>(value);
    }

    /**
     * Indicates whether the search is found.
     *
     * @return <code>true</code> if the search is found; <code>false</code> otherwise
     */
    boolean isFound();

    /**
     * Gets the value.
     *
     * @return the value or {@code null} if it is absent
     * @throws NoSuchElementException if the search is not found
     */
    @Nullable
    default T get() {
        // A not-found result throws NoSuchElementException with no message; a found null returns
        // null.
        return orElseThrow(NoSuchElementException::new);
    }

    /**
     * Gets the value.
     *
     * @return the value or {@code null} if it is absent
     * @throws NoSuchElementException if the search is not found
     */
    @Nullable
    default <E extends Throwable> T orElseThrow() throws E {
        // Delegates to get, so the exception is always NoSuchElementException whatever E is
        // inferred as; E only widens the declared throws clause.
        return get();
    }

    /**
     * Gets the value.
     *
     * @param exceptionSupplier the exception supplier
     * @param <E>               the exception type
     * @return the value or {@code null} if it is absent
     * @throws E if the search is not found
     */
    @Nullable
    <E extends Throwable> T orElseThrow(@Nonnull Supplier<E> exceptionSupplier) throws E;

    /**
     * Gets the value.
     *
     * @param fallback the fallback value
     * @return the value if the search is found; the fallback value if the search is not found
     */
    @Nullable
    T orElse(@Nullable T fallback);

    /**
     * Gets the value.
     *
     * @param fallbackSupplier the fallback supplier
     * @return the value if the search is found; the fallback value if the search is not found
     */
    @Nullable
    T orElseGet(@Nonnull Supplier<T> fallbackSupplier);

    /**
     * Conditionally performs an action associated with the operation.
     *
     * @param consumer the consumer
     */
    void ifFound(@Nonnull Consumer<T> consumer);

    /**
     * Maps the result value to another value.
     *
     * @param mappingFunction the mapping function
     * @param <U>             the mapped value type
     * @return a new instance of {@code SearchResult<U>} class
     */
    @Nonnull
    <U> SearchResult<U> map(@Nonnull Function<T, U> mappingFunction);

    /**
     * Maps the result value to another value as a search result and flattens the result.
     *
     * @param mappingFunction the mapping function
     * @param <U>             the mapped value type
     * @return a new instance of {@code SearchResult<U>} class
     */
    @Nonnull
    <U> SearchResult<U> flatMap(@Nonnull Function<T, SearchResult<U>> mappingFunction);

    /**
     * Converts the result of the search to an {@code Optional} object.
     *
     * @return an instance of {@code Optional<T>} class
     */
    @Nonnull
    Optional<T> asOptional();
}
