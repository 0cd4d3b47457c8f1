/*
 * Checked, so callers must catch or declare it; both constructors keep the message.
 */
package net.sollatro.drawsome.cdisc.mapping;

/**
 * Raised when a mapper or a mapper factory fails, e.g. while it is closed.
 */
public class MappingException extends Exception {
    public MappingException(String message) {
        super(message);
    }

    public MappingException(String message, Throwable cause) {
        super(message, cause);
    }
}
