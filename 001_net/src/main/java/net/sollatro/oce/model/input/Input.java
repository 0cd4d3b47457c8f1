/*
 * Wraps a parameter value with a flag that tells whether it was given, so callers can tell an
 * omitted option from one given as null.
 */
package net.sollatro.oce.model.input;

/**
 * A parameter's value and whether it was given.
 *
 * @param <T> value type
 */
public final class Input<T> {
	/**
	 * One instance serves every empty Input; the unchecked cast in empty() holds because it
	 * carries only null.
	 */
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
		// Example: Input.of(null).orElse(".") gives "." even though isPresent() is true.
		return present && value != null ? value : other;
	}
}
