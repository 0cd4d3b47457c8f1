/*
 * Unchecked exception for a failed terminology conversion; both the message and the cause may be
 * null.
 */
package net.sollatro.drawsome.terminologies.conversion;

import javax.annotation.Nullable;

/**
 * Raised when a terminology file could not be converted.
 */
public final class ConversionException extends RuntimeException {

    public ConversionException(@Nullable String message) {
        super(message);
    }

    public ConversionException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }
}
