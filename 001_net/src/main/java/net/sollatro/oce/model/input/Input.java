package net.sollatro.oce.model.input;

import java.util.Objects;

/**
 * A parameter's value and whether it was given.
 *
 * @param <T> value type
 */
public final class Input<T> {
	private static final Input<?> EMPTY = new Input<>(null, false);

	private final T value;
	private final boolean present;

	private Input(T value, boolean present) {
		this.value = value;
		this.present = present;
	}

	/**
	 * A given value (which may be null, e.g. a label that matched nothing).
	 */
	public static <T> Input<T> of(T value) {
		return new Input<>(value, true);
	}

	@SuppressWarnings("unchecked")
	public static <T> Input<T> empty() {
		return (Input<T>) EMPTY;
	}

	public boolean isPresent() {
		return present;
	}

	public T getValue() {
		return value;
	}

	/**
	 * @return the value when it was given and is not null, else the other
	 */
	public T orElse(T other) {
		return present && value != null ? value : other;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof Input && present == ((Input<?>) o).present && Objects.equals(value, ((Input<?>) o).value);
	}

	@Override
	public int hashCode() {
		return Objects.hash(value, present);
	}

	@Override
	public String toString() {
		return present ? String.valueOf(value) : "<none>";
	}
}
