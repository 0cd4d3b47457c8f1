/*
 * Unchecked, so it can leave parsers and checks without throws clauses; it carries a
 * ValidationExceptions kind beside the message, which BootstrapCli prints alone.
 */
package net.sollatro.oce.exceptions;

/**
 * Invalid input: the CLI prints the message and ends with a non-zero exit code.
 */
public class CLIException extends RuntimeException {
	private static final long serialVersionUID = 1L;

	private final ValidationExceptions error;

	public CLIException(ValidationExceptions error, String message) {
		super(message);
		this.error = error;
	}

	public ValidationExceptions getError() {
		return error;
	}
}
