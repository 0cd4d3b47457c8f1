package net.sollatro.drawsome.utils;

import java.util.NoSuchElementException;
import java.util.Objects;
import java.util.Optional;
import java.util.function.Supplier;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.utils.function.BooleanConsumer;
import net.sollatro.drawsome.utils.function.BooleanSupplier;

/**
 * Provides functionalities related to a container object which may or may not contain a {@code boolean} value.
 */
public final class OptionalBoolean {
    /**
     * These three instances cover every state, so the factories never allocate and equality can
     * rely on identity.
     */
    @Nonnull
    private static final OptionalBoolean EMPTY = new OptionalBoolean();

    @Nonnull
    private static final OptionalBoolean TRUE = new OptionalBoolean(true);

    @Nonnull
    private static final OptionalBoolean FALSE = new OptionalBoolean(false);

    /**
     * Separates empty from a present false; value means something only when present is true.
     */
    private final boolean present;
    private final boolean value;

    /**
     * Constructors are private so that the three constants stay the only instances.
     */
    private OptionalBoolean() {
        this(false, false);
    }

    private OptionalBoolean(boolean value) {
        this(true, value);
    }

    private OptionalBoolean(boolean present, boolean value) {
        this.present = present;
        this.value = value;
    }

    /**
     * Creates an empty optional {@code boolean} object.
     *
     * @return an empty optional {@code boolean} object
     */
    @Nonnull
    public static OptionalBoolean empty() {
        return EMPTY;
    }

    /**
     * Creates a non-empty optional {@code boolean} object reflecting a {@code true}.
     *
     * @return a non-empty optional {@code boolean} object reflecting a {@code true}
     */
    @Nonnull
    public static OptionalBoolean trueValue() {
        return TRUE;
    }

    /**
     * Creates a non-empty optional {@code boolean} object reflecting a {@code false}.
     *
     * @return a non-empty optional {@code boolean} object reflecting a {@code false}
     */
    @Nonnull
    public static OptionalBoolean falseValue() {
        return FALSE;
    }

    /**
     * Creates a non-empty optional {@code boolean} object reflecting the given {@code boolean} value.
     *
     * @return a non-empty optional {@code boolean} object reflecting the given {@code boolean} value
     */
    @Nonnull
    public static OptionalBoolean of(boolean value) {
        // Returns a shared constant rather than a new object, which the identity-based equals
        // depends on.
        return value ? TRUE : FALSE;
    }

    /**
     * Creates a non-empty optional {@code boolean} object reflecting the given nullable {@code Boolean} value.
     *
     * @return a non-empty optional {@code boolean} object reflecting the given nullable {@code Boolean} value,
     * or an empty optional {@code boolean} object if the given {@code Boolean} value is {@code null}
     */
    @Nonnull
    public static OptionalBoolean ofNullable(@Nullable Boolean value) {
        // Null is checked before the unboxing in the next step.
        if (value == null)
            return EMPTY;
        return value ? TRUE : FALSE;
    }

    /**
     * Returns an equivalent {@code Optional<Boolean>} instance.
     *
     * @return an equivalent {@code Optional<Boolean>} instance
     */
    @Nonnull
    public Optional<Boolean> boxed() {
        return present ? Optional.of(value) : Optional.empty();
    }

    /**
     * Gets the {@code boolean} value.
     *
     * @return the {@code boolean} value
     * @throws NoSuchElementException if there is no value present
     */
    public boolean getAsBoolean() throws NoSuchElementException {
        // Delegates to orElseThrow, so an empty instance throws NoSuchElementException with the
        // message "No value present".
        return orElseThrow(() -> new NoSuchElementException("No value present"));
    }

    /**
     * Indicates whether a {@code boolean} value is present.
     *
     * @return {@code true} if a {@code boolean} value is present, otherwise {@code false}
     */
    public boolean isPresent() {
        return present;
    }

    /**
     * Executes the given consumer with the value, if a value is present, otherwise no action will be performed.
     *
     * @param consumer the consumer
     * @throws NullPointerException if the consumer is {@code null}
     */
    public void ifPresent(@Nonnull BooleanConsumer consumer) {
        // Checked up front, so a null consumer fails even when the instance is empty.
        Objects.requireNonNull(consumer);

        if (present)
            consumer.accept(value);
    }

    /**
     * If a value is present, performs the given action with the value, otherwise performs the given
     * {@code emptyAction}.
     *
     * @param action      the action to be performed, if a value is present
     * @param emptyAction the empty-based action to be performed, if no value is present
     * @throws NullPointerException if the given action or the given empty-based action is {@code null}
     */
    public void ifPresentOrElse(@Nonnull BooleanConsumer action, @Nonnull Runnable emptyAction) {
        // Both arguments are checked before branching, so a null fails whichever branch would run.
        Objects.requireNonNull(action);
        Objects.requireNonNull(emptyAction);

        if (present)
            action.accept(value);
        else
            emptyAction.run();
    }

    /**
     * Gets the {@code boolean} value, if a value is present, otherwise returns a given {@code boolean} value.
     *
     * @param other the default {@code boolean} value to be returned, if no value is present
     * @return the {@code boolean} value, if a value is present, otherwise {@code other}
     */
    public boolean orElse(boolean other) {
        return present ? value : other;
    }

    /**
     * Gets the {@code boolean} value, if a value is present, otherwise returns {@code true}.
     *
     * @return {@code true} if the {@code boolean} value, if a value is present, equals to {@code true},
     * or no value is present, otherwise {@code false}
     */
    public boolean orTrue() {
        // Empty counts as true: empty gives true, a present false gives false, a present true
        // gives true.
        return !present || value;
    }

    /**
     * Gets the {@code boolean} value, if a value is present, otherwise returns {@code false}.
     *
     * @return {@code false} if the {@code boolean} value is not present, or a value is present and equals to {@code
     * false},
     * otherwise {@code true}
     */
    public boolean orFalse() {
        // Empty counts as false: only a present true gives true.
        return present && value;
    }

    /**
     * Gets the {@code boolean} value, if a value is present, otherwise returns the {@code boolean} value returned by
     * the given supplier function.
     *
     * @param supplier the function which returns a {@code boolean} value to be used, if no {@code boolean} value is
     *                 present
     * @return the {@code boolean} value, if a value is present, otherwise the value returned by the supplier function
     * @throws NullPointerException if the supplier function is {@code null}
     */
    public boolean orElseGet(@Nonnull BooleanSupplier supplier) {
        Objects.requireNonNull(supplier);

        // The supplier is called only when no value is present.
        return present ? value : supplier.getAsBoolean();
    }

    /**
     * Gets the {@code boolean} value, if a value is present, otherwise throws a {@code NoSuchElementException}.
     *
     * @return the {@code boolean} value
     * @throws NoSuchElementException if no value is present
     */
    public boolean orElseThrow() throws NoSuchElementException {
        return getAsBoolean();
    }

    /**
     * Gets the {@code boolean} value, if a value is present, otherwise throws an exception from the exception supplier
     * function.
     *
     * @param <X>               the type of the exception to be thrown
     * @param exceptionSupplier the function which returns the exception to be thrown
     * @return the {@code boolean} value
     * @throws X                    if no {@code boolean} value is present
     * @throws NullPointerException if the exception supplier function is {@code null}
     */
    public <X extends Throwable> boolean orElseThrow(@Nonnull Supplier<X> exceptionSupplier) throws X {
        // Checked even when a value is present, so a null supplier fails on every call.
        Objects.requireNonNull(exceptionSupplier);

        if (present)
            return value;
        throw exceptionSupplier.get();
    }

    @Override
    public int hashCode() {
        // Empty hashes to 0; present values use Boolean.hashCode, which is 1231 for true and 1237
        // for false.
        return present ? Boolean.hashCode(value) : 0;
    }

    @Override
    public boolean equals(@Nullable Object obj) {
        // Identity is enough because the constructors are private and every factory returns one of
        // the three constants.
        return this == obj;
    }

    @Override
    @Nonnull
    public String toString() {
        return present ? "OptionalBoolean[" + value + "]" : "OptionalBoolean.empty";
    }
}
