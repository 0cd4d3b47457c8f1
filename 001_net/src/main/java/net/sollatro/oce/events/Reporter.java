package net.sollatro.oce.events;

/**
 * Receives state events, one at a time, through report.
 */
public interface Reporter {
	/**
	 * Reports an event.
	 *
	 * @param event Reported event.
	 */
	void report(StateEvent event);
}
