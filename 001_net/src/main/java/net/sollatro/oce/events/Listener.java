package net.sollatro.oce.events;

import net.sollatro.oce.model.response.Response;

/**
 * Signifies a class that is looking for specific state changes.
 *
 * @param <T> The type of events allowed.
 */
public interface Listener<T extends StateEvent> {
	/**
	 * Listen to the events.
	 *
	 * @param event The state event.
	 */
	void listen(T event);

	/**
	 * Get the response.
	 *
	 * @return The response.
	 */
	Response getResponse();
}
