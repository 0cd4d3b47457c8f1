/*
 * Streaming writer for dictionary entries, whose close reports failures as TerminologyException.
 */
package net.sollatro.drawsome.terminologies;

import net.sollatro.drawsome.cdisc.terminologies.TerminologyException;
import net.sollatro.drawsome.streaming.StreamingWriter;

/**
 * Writes the entries of a dictionary file one at a time.
 *
 * @param <T> The type of the entries.
 */
public interface DictionaryWriter<T> extends StreamingWriter<T> {

    /**
     * Redeclared to narrow what close may throw to TerminologyException.
     */
    @Override
    void close() throws TerminologyException;
}
