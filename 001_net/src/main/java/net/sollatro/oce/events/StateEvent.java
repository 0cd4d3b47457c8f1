/*
 * Value object for one progress report; it has no getters and is read only through toString, which
 * BootstrapCli's reporter prints.
 */
package net.sollatro.oce.events;

/**
 * Progress of a job: what is processed, where it goes and how far it got.
 */
public class StateEvent {
	private final String origin;
	private final String destination;
	private final long position;

	public StateEvent(String origin, String destination, long position) {
		this.origin = origin;
		this.destination = destination;
		this.position = position;
	}

	@Override
	public String toString() {
		// With origin a.xpt, destination out and position 42 this gives "a.xpt -> out (42)".
		return origin + " -> " + destination + " (" + position + ")";
	}
}
