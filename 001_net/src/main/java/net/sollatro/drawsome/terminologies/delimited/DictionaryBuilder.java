package net.sollatro.drawsome.terminologies.delimited;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.cdisc.terminologies.TerminologyException;
import net.sollatro.drawsome.terminologies.EntryParsedEvent;
import net.sollatro.drawsome.terminologies.InvalidEntryEvent;
import net.sollatro.drawsome.terminologies.delimited.models.Dictionary;
import net.sollatro.drawsome.terminologies.delimited.models.DictionaryEntry;

/**
 * A class for constructing dictionaries conforming to the DRAWSOME delimited format using
 * instances of {@link DelimitedDictionaryReader}.
 */
public final class DictionaryBuilder {
    //region Fields
    @Nonnull
    private final List<Consumer<InvalidEntryEvent>> invalidEntryListeners = new ArrayList<>();
    /**
     * Listeners registered here are passed to each reader given to readDictionary. Registration
     * must happen before that call for a listener to observe that reader.
     */
    @Nonnull
    private final List<Consumer<EntryParsedEvent<DictionaryEntry>>> entryListeners = new ArrayList<>();
    //endregion Fields

    //region Methods

    /**
     * Adds a consumer to observe and handle {@link InvalidEntryEvent} events raised by each
     * {@link DelimitedDictionaryReader} passed to this builder.
     *
     * @param listener The invalid entry event consumer to add.
     */
    public void addInvalidEntryListener(@Nonnull Consumer<InvalidEntryEvent> listener) {
        // Null listeners are rejected at registration, so a null consumer is never passed to a
        // reader.
        Objects.requireNonNull(listener);
        invalidEntryListeners.add(listener);
    }

    /**
     * Adds a consumer to observe and handle {@link EntryParsedEvent} events raised by each
     * {@link DelimitedDictionaryReader} passed to this builder.
     *
     * @param listener The entry parsed event consumer to add.
     */
    public void addEntryParsedListener(@Nonnull Consumer<EntryParsedEvent<DictionaryEntry>> listener) {
        Objects.requireNonNull(listener);
        entryListeners.add(listener);
    }

    /**
     * Constructs a new dictionary from the given dictionary reader.
     *
     * @param reader The dictionary reader.
     *
     * @return A dictionary containing the entries read by the reader.
     *
     * @throws TerminologyException The dictionary reader failed to read a dictionary file.
     */
    @Nonnull
    public Dictionary readDictionary(@Nonnull DelimitedDictionaryReader reader)
            throws TerminologyException {
        Dictionary dictionary = new Dictionary();
        // Fills a new, empty dictionary, so the result holds only this reader's entries.
        readDictionary(reader, dictionary);
        return dictionary;
    }

    /**
     * Adds the entries read by the specified dictionary reader to the given dictionary.
     *
     * @param reader     The dictionary reader.
     * @param dictionary The dictionary.
     *
     * @throws TerminologyException The dictionary reader failed to read a dictionary file.
     */
    public void readDictionary(@Nonnull DelimitedDictionaryReader reader,
                               @Nonnull Dictionary dictionary) throws TerminologyException {
        // Forward the builder's listeners to the reader.
        reader.addInvalidEntryListeners(invalidEntryListeners);
        reader.addEntryParsedListeners(entryListeners);

        // Reads the reader until it is exhausted. The reader is not closed here; the caller owns
        // it.
        while (reader.read()) {
            DictionaryEntry entry = reader.getCurrent();
            assert entry != null;
            // Entries are added to the given dictionary, so calling this repeatedly with one
            // dictionary merges several files into it.
            dictionary.add(entry);
        }
    }

    //endregion Methods
}
