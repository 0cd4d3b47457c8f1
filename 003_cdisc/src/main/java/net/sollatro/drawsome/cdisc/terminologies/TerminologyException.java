package net.sollatro.drawsome.cdisc.terminologies;

import javax.annotation.Nullable;

/**
 * An exception that can be raised while reading a terminology.
 */
public final class TerminologyException extends RuntimeException {
    /**
     * -1 means that no record applies. Readers report record numbers as long, so callers must
     * narrow them to fit this field.
     */
    private final int recordNumber;

    /**
     * Creates an exception with a given detailed message. Record number will be -1.
     *
     * @param message The detailed message.
     */
    public TerminologyException(
        @Nullable
            String message
    ) {
        // This delegates to the full constructor so that -1 is the single marker for an unknown
        // record.
        this(message, -1, null);
    }

    /**
     * Creates an exception with a given detailed message.
     *
     * @param message      The detailed message.
     * @param recordNumber The record number where the exception occurred.
     */
    public TerminologyException(
        @Nullable
            String message,
        int recordNumber
    ) {
        this(message, recordNumber, null);
    }

    /**
     * Creates an exception with a given detailed message and an inner exception. Record number will be -1.
     *
     * @param message The detailed message.
     * @param cause   The inner exception.
     */
    public TerminologyException(
        @Nullable
            String message,
        @Nullable
            Throwable cause
    ) {
        // The cause is kept without a record number, which is -1 as in the message-only
        // constructor.
        this(message, -1, cause);
    }

    /**
     * Creates an exception with a given detailed message and an inner exception.
     *
     * @param message      The detailed message.
     * @param recordNumber The record number where the exception occurred.
     * @param cause        The inner exception.
     */
    public TerminologyException(
        @Nullable
            String message,
        int recordNumber,
        @Nullable
            Throwable cause
    ) {
        // Both message and cause may be null. Because the exception is unchecked, it can pass
        // through reader methods without being declared.
        super(message, cause);

        this.recordNumber = recordNumber;
    }

    /**
     * Returns the record number where the terminology exception occurred.
     *
     * @return The record number, or -1 if it doesn't make sense.
     */
    public int getRecordNumber() {
        return recordNumber;
    }
}
