/*
 * Extends the streaming reader contract with an explicit header step and access to the header
 * names.
 */
package net.sollatro.drawsome.terminologies;

import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.terminologies.TerminologyException;
import net.sollatro.drawsome.streaming.StreamingReader;

/**
 * Reads the entries of a dictionary file one at a time.
 *
 * @param <T> The type of the entries.
 */
public interface DictionaryReader<T> extends StreamingReader<T> {

    /**
     * Reads the header, when the file has one. {@link #read()} does so itself before the first entry.
     *
     * @return false if the input ended before the header.
     */
    boolean readHeader() throws TerminologyException;

    /**
     * @return The names of the header, or null when there is none or it was not read yet.
     */
    @Nullable
    String[] getHeaderNames();

    /**
     * Redeclared so that a dictionary reader's close reports its failures only as
     * TerminologyException.
     */
    @Override
    void close() throws TerminologyException;
}
