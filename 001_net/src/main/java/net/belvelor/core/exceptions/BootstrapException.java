/*
 * Unchecked failure for setup a job depends on, optionally keeping the underlying cause for the
 * stack trace.
 */
package net.belvelor.core.exceptions;

/**
 * Failure to set up what a job needs (engine, libraries, dictionaries, files).
 */
public class BootstrapException extends RuntimeException {
    private static final long serialVersionUID = 1L;

    public BootstrapException(String message) {
        super(message);
    }

    public BootstrapException(String message, Throwable cause) {
        super(message, cause);
    }
}
