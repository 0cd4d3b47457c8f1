package net.sollatro.drawsome.terminologies;

import javax.annotation.Nonnull;

/**
 * Raised by a {@link BaseDictionaryReader} for each entry it parsed.
 *
 * @param <T> The type of the entry.
 */
public final class EntryParsedEvent<T> {
    private final long recordNumber;
    @Nonnull
    private final T entry;

    public EntryParsedEvent(long recordNumber, @Nonnull T entry) {
        this.recordNumber = recordNumber;
        this.entry = entry;
    }

    public long getRecordNumber() {
        return recordNumber;
    }

    @Nonnull
    public T getEntry() {
        return entry;
    }
}
