package net.sollatro.drawsome.terminologies.delimited;

import java.io.InputStream;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.terminologies.PerLineDictionaryReader;
import net.sollatro.drawsome.terminologies.delimited.models.DictionaryEntry;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * A class for reading generic dictionary files, which contain entries represented by a coded value
 * and a decoded value, delimited by a tab character.
 */
public final class DelimitedDictionaryReader extends
        PerLineDictionaryReader<DictionaryEntry> {
    //region Constructor

    /**
     * Initializes a new instance of the {@link DelimitedDictionaryReader} class.
     *
     * @param input The input stream from which the generic dictionary data will be read.
     */
    private DelimitedDictionaryReader(@Nonnull InputStream input) {
        super(input);
    }

    //endregion Constructor

    //region Methods

    /**
     * Creates a new instance of the {@link DelimitedDictionaryReader} class.
     *
     * @param input The input stream from which the generic dictionary data will be read.
     *
     * @return An instance of the {@link DelimitedDictionaryReader} class.
     */
    @Nonnull
    public static DelimitedDictionaryReader newInstance(@Nonnull InputStream input) {
        // Null is rejected here, before the base reader receives the stream.
        Objects.requireNonNull(input);
        return new DelimitedDictionaryReader(input);
    }

    @Override
    @Nullable
    protected DictionaryEntry parseRecord(@Nonnull String line) {
        // Dictionary files are plaintext, line-delimited files. Each line represents a single
        // dictionary entry. Each line is split by the tab character, with the first component
        // being the coded value and the second component being the decoded value.

        String[] parts = StringSupport.split(line, '\t', 2);
        // A line without a tab has no decoded value, so no entry is built from it.
        if (parts.length < 2) {
            return null;
        }

        // The first part is the coded value and the rest of the line is the decoded value, in the
        // same order the writer emits them.
        return new DictionaryEntry(parts[0], parts[1]);
    }

    @Nullable
    @Override
    protected String getFileName() {
        return null;
    }

    @Nonnull
    @Override
    protected Class<? extends DictionaryEntry> getEntityClass() {
        return DictionaryEntry.class;
    }

    //endregion Methods
}
