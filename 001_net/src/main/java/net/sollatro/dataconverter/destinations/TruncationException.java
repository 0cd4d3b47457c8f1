/*
 * Checked exception that carries, besides its message, the name passed when it is thrown, which
 * callers can read back with getName.
 */
package net.sollatro.dataconverter.destinations;

/**
 * The destination could not hold every record of the dataset; the file holds the ones it could.
 */
public class TruncationException extends Exception {
	private static final long serialVersionUID = 1L;

	private final String name;

	public TruncationException(String message, String name) {
		super(message);
		this.name = name;
	}

	public String getName() {
		return name;
	}
}
