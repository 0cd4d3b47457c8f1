/*
 * Carries a job's outcome: the response type, the object the job produced and, on failure, an
 * error text. Jackson leaves out null fields, so success responses carry no exception and errors
 * carry no result.
 */
package net.sollatro.oce.model.response;

import com.fasterxml.jackson.annotation.JsonInclude;

/**
 * A job's response: its type, what it produced and, when it failed, the error.
 */
@JsonInclude(JsonInclude.Include.NON_NULL)
public class DefaultResponse implements Response {
	private final ResponseType type;
	private final Object result;
	private String exception;

	public DefaultResponse(ResponseType type, Object result) {
		this.type = type;
		this.result = result;
	}

	/**
	 * Builds the failure form: type ERROR, no result, and the message set afterwards through the
	 * only mutable field.
	 */
	public static DefaultResponse error(String exception) {
		DefaultResponse response = new DefaultResponse(ResponseType.ERROR, null);
		response.setException(exception);
		return response;
	}

	@Override
	public ResponseType getType() {
		return type;
	}

	public Object getResult() {
		return result;
	}

	@Override
	public String getException() {
		return exception;
	}

	@Override
	public void setException(String exception) {
		this.exception = exception;
	}
}
