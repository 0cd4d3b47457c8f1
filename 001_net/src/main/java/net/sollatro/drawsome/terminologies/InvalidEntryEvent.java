package net.sollatro.drawsome.terminologies;

import javax.annotation.Nullable;

/**
 * Raised by a {@link BaseDictionaryReader} for a record that could not be parsed; the record is skipped.
 */
public final class InvalidEntryEvent {
    @Nullable
    private final String fileName;
    private final long recordNumber;
    @Nullable
    private final Object rawData;

    public InvalidEntryEvent(@Nullable String fileName, long recordNumber, @Nullable Object rawData) {
        this.fileName = fileName;
        this.recordNumber = recordNumber;
        this.rawData = rawData;
    }

    @Nullable
    public String getFileName() {
        return fileName;
    }

    public long getRecordNumber() {
        return recordNumber;
    }

    @Nullable
    public Object getRawData() {
        return rawData;
    }
}
