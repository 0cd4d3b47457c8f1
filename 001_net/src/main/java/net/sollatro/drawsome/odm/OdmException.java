/*
 * Unchecked exception for ODM failures, carrying a message and, optionally, the exception that
 * caused it.
 */
package net.sollatro.drawsome.odm;

/**
 * Thrown when an ODM document or its metadata can't be read, checked or written.
 */
public class OdmException extends RuntimeException {

    public OdmException(String message) {
        super(message);
    }

    public OdmException(String message, Throwable cause) {
        super(message, cause);
    }
}
