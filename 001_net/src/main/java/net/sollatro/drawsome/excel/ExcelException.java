package net.sollatro.drawsome.excel;

import javax.annotation.Nullable;

/**
 * Represents a general exception that occurs when reading or writing Excel
 * spreadsheets.
 */
public final class ExcelException extends RuntimeException {
    /**
     * Instantiates a new {@link ExcelException}.
     *
     * @param message The exception message.
     */
    public ExcelException(@Nullable String message) {
        // No cause is recorded, so getCause returns null.
        super(message);
    }

    /**
     * Instantiates a new {@link ExcelException}.
     *
     * @param message The exception message.
     * @param cause The original exception that was caught.
     */
    public ExcelException(@Nullable String message, @Nullable Throwable cause) {
        // Keeps the caught failure as the cause, so its stack trace is reported together with this
        // one.
        super(message, cause);
    }
}
