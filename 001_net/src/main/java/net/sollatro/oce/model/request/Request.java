package net.sollatro.oce.model.request;

/**
 * Each request exposes its RequestType.
 */
public interface Request {

	/**
	 * Gets the request type.
	 *
	 * @return The request type.
	 */
	RequestType getType();
}
