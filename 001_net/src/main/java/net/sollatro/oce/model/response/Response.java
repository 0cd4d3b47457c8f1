package net.sollatro.oce.model.response;

/**
 * Responses carry a type and an exception held as a String.
 */
public interface Response {

	/**
	 * Gets the type.
	 *
	 * @return The type.
	 */
	ResponseType getType();

	/**
	 * Gets the exception.
	 *
	 * @return The exception.
	 */
	String getException();

	/**
	 * Sets the exception.
	 *
	 * @param exception The exception.
	 */
	void setException(String exception);
}
