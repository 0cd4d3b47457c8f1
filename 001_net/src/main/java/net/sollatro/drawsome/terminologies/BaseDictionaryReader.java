/*
 * Drives reading for dictionary formats. read first makes sure the header step has run once, then
 * pulls raw records from the subclass, counts each one and hands it to parseRecord. A null result
 * notifies the invalid-entry listeners and moves on to the next record. The first non-null entry
 * becomes the current entry, notifies the parsed listeners and ends the call. Subclasses supply
 * the record source and the parser, and override hasHeader and processHeader when the input starts
 * with a header.
 */
package net.sollatro.drawsome.terminologies;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.terminologies.TerminologyException;

/**
 * A dictionary reader built on a source of raw records: an optional header first, then one entry per
 * raw record. A record that {@link #parseRecord} rejects raises an {@link InvalidEntryEvent} and is
 * skipped.
 *
 * @param <R> The type of the raw records.
 * @param <T> The type of the entries.
 */
public abstract class BaseDictionaryReader<R, T> implements DictionaryReader<T> {
    @Nonnull
    private final List<Consumer<InvalidEntryEvent>> invalidEntryListeners = new ArrayList<>();
    @Nonnull
    private final List<Consumer<EntryParsedEvent<T>>> entryParsedListeners = new ArrayList<>();
    /**
     * Reset to null at the start of every read, so after read returns false, getCurrent gives
     * null.
     */
    @Nullable
    private T current;
    @Nullable
    private String[] headerNames;
    /**
     * Once this is true, readHeader returns at once and no later record is ever taken as a header.
     */
    private boolean headerRead;
    /**
     * Counts every record taken after the header, valid or not, and is never reset.
     */
    private long recordNumber;

    /**
     * @return The next raw record, or null at the end of the input.
     */
    @Nullable
    protected abstract R readRawData() throws TerminologyException;

    /**
     * @return The entry, or null if the record is not a valid entry.
     */
    @Nullable
    protected abstract T parseRecord(@Nonnull R data) throws TerminologyException;

    @Nullable
    protected abstract String getFileName();

    @Nonnull
    protected abstract Class<? extends T> getEntityClass();

    protected boolean hasHeader() {
        return false;
    }

    /**
     * @return The header names, or null if the record is not a valid header.
     */
    @Nullable
    protected String[] processHeader(@Nonnull R data) throws TerminologyException {
        return null;
    }

    public void addInvalidEntryListeners(@Nonnull Collection<Consumer<InvalidEntryEvent>> listeners) {
        invalidEntryListeners.addAll(listeners);
    }

    public void addEntryParsedListeners(@Nonnull Collection<Consumer<EntryParsedEvent<T>>> listeners) {
        entryParsedListeners.addAll(listeners);
    }

    @Override
    public boolean readHeader() throws TerminologyException {
        if (headerRead) {
            return true;
        }
        if (hasHeader()) {
            R data = readRawData();
            // Input that ends before the header leaves headerRead false, so read returns false and
            // a later call tries to read the header again.
            if (data == null) {
                return false;
            }
            headerNames = processHeader(data);
            if (headerNames == null) {
                // The number 0 is passed where other errors pass the record number, since the
                // header is not counted as a record.
                throw new TerminologyException("The header of the " + getEntityClass().getSimpleName()
                        + " file " + getFileName() + " is not valid.", 0);
            }
        }
        headerRead = true;
        return true;
    }

    @Nullable
    @Override
    public String[] getHeaderNames() {
        return headerNames;
    }

    /**
     * @return The number of records read so far, the header excluded.
     */
    protected long getRecordNumber() {
        return recordNumber;
    }

    @Override
    public boolean read() throws TerminologyException {
        current = null;
        if (!readHeader()) {
            return false;
        }
        R data;
        while ((data = readRawData()) != null) {
            // The record is counted before it is parsed, so a rejected record still advances the
            // number, and an exception from parseRecord leaves it already counted.
            recordNumber++;
            T entry = parseRecord(data);
            if (entry == null) {
                InvalidEntryEvent event = new InvalidEntryEvent();
                // Events carry no data, and listeners added after reading has begun miss the
                // earlier events.
                invalidEntryListeners.forEach(listener -> listener.accept(event));
                continue;
            }
            current = entry;
            EntryParsedEvent<T> event = new EntryParsedEvent<>();
            entryParsedListeners.forEach(listener -> listener.accept(event));
            return true;
        }
        return false;
    }

    @Nullable
    @Override
    public T getCurrent() {
        return current;
    }
}
