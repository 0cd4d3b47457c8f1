package net.sollatro.oce.events;

/**
 * S is the state type that getState returns, alongside a completion flag.
 */
public interface State<S extends State> {
	/**
	 * Gets the current state
	 *
	 * @return The state.
	 */
	S getState();

	/**
	 * Has reached an end state.
	 *
	 * @return End state.
	 */
	boolean isCompleted();
}
