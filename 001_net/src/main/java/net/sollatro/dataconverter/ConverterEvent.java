/*
 * Holds the progress of a conversion, fixed at construction: a state, a current and maximum count,
 * a name, and the time in milliseconds when it was made.
 */
package net.sollatro.dataconverter;

public class ConverterEvent {

	/**
	 * Marks a count that was not given; the shorter constructors fill current or maximum with -1,
	 * and the no-argument one also leaves state and name null.
	 */
	private static final int NULL_INT = -1;

	private final long timestamp;
	private final State state;
	private final long current;
	private final long maximum;
	private final String name;

	public enum State {
		PROCESSING,
		COMPLETED
	}

	public ConverterEvent(State state, long current, long maximum, String name) {
		this.timestamp = System.currentTimeMillis();
		this.state = state;
		this.current = current;
		this.maximum = maximum;
		this.name = name;
	}

	public ConverterEvent(State state, long current, String name) {
		this(state, current, NULL_INT, name);
	}

	public ConverterEvent(State state, String name) {
		this(state, NULL_INT, NULL_INT, name);
	}

	public ConverterEvent(State state, long current) {
		this(state, current, NULL_INT, null);
	}

	public ConverterEvent() {
		this(null, NULL_INT, NULL_INT, null);
	}

	public long getCurrent() {
		return current;
	}

	public long getMaximum() {
		return maximum;
	}

	public String getName() {
		return name;
	}

	public State getState() {
		return state;
	}

	public long getTimestamp() {
		return timestamp;
	}

}
