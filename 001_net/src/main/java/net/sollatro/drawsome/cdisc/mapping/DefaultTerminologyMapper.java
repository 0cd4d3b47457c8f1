/*
 * Serves code lists from one controlled terminology reader. loadCodeLists walks the reader entry
 * by entry into a list and then closes the reader. getPrimaryMetadata asks the same reader for its
 * metadata, and getMetadata wraps that result in a list of zero or one element. loadCodeLists,
 * getPrimaryMetadata and close are synchronized on this instance, so their use of the reader does
 * not interleave.
 */
package net.sollatro.drawsome.cdisc.mapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.TerminologyMetadata;
import net.sollatro.drawsome.cdisc.models.CodeListModel;
import net.sollatro.drawsome.cdisc.terminologies.ControlledTerminologyReader;
import net.sollatro.drawsome.cdisc.terminologies.TerminologyException;

/**
 * The default implementation of {@link TerminologyMapper} backed by a single {@link
 * ControlledTerminologyReader}.
 */
public final class DefaultTerminologyMapper extends BaseTerminologyMapper {
    /**
     * The only source for code lists and metadata; it is closed by loadCodeLists and again by
     * close.
     */
    @Nonnull private final ControlledTerminologyReader reader;

    private DefaultTerminologyMapper(@Nonnull ControlledTerminologyReader reader) {
        this.reader = reader;
    }

    /**
     * Creates a new {@code DefaultTerminologyMapper} instance from the specified {@code reader}.
     *
     * @param reader The controlled terminology reader.
     *
     * @return A new {@code DefaultTerminologyMapper} instance.
     */
    @Nonnull
    public static DefaultTerminologyMapper newInstance(
            @Nonnull ControlledTerminologyReader reader) {
        // The reader is checked here because the private constructor stores it without a check.
        Objects.requireNonNull(reader);
        return new DefaultTerminologyMapper(reader);
    }

    @Override
    @Nonnull
    protected synchronized Collection<CodeListModel> loadCodeLists() {
        List<CodeListModel> codeLists = new ArrayList<>();

        // read advances the reader and reports whether a current code list exists. Each current
        // code list is added in reading order.
        while (reader.read()) {
            CodeListModel codeList = reader.getCurrent();
            codeLists.add(codeList);
        }

        // The reader is closed right after a complete pass, so it is drained once per call.
        reader.close();

        return codeLists;
    }

    @Override
    public Collection<ControlledTerminologyReader> getReaders() {
        return Collections.singletonList(reader);
    }

    @Override
    @Nullable
    public synchronized TerminologyMetadata getPrimaryMetadata() {
        // When the reader reports no metadata, null is returned.
        if (!reader.readMetadata()) {
            return null;
        }

        return reader.getMetadata();
    }

    @Override
    @Nonnull
    public Collection<TerminologyMetadata> getMetadata() {
        TerminologyMetadata metadata = getPrimaryMetadata();

        // The primary metadata becomes a one-element list, or an empty list when it is null.
        return metadata == null ? Collections.emptyList() : Collections.singletonList(metadata);
    }

    @Override
    public synchronized void close() throws MappingException {
        try {
            reader.close();
        } catch (TerminologyException exception) {
            // The reader's failure is rethrown as a MappingException that keeps the original
            // cause.
            throw new MappingException("Failed to close the ODM terminology mapper.", exception);
        }
    }
}
