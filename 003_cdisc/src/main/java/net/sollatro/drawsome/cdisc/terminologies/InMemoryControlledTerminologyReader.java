/*
 * Streams a model factory's code lists through the reader interface: read() steps an iterator
 * taken from the factory at construction, keeping each list as the current record and counting it.
 * Metadata is looked up from the factory on each call. getCurrent() returns null until the first
 * read() and after the lists run out.
 */
package net.sollatro.drawsome.cdisc.terminologies;

import java.util.Iterator;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.TerminologyMetadata;
import net.sollatro.drawsome.cdisc.models.CodeListModel;
import net.sollatro.drawsome.cdisc.models.ModelFactory;

/**
 * A reader that reads code lists from an in-memory model factory.
 */
public final class InMemoryControlledTerminologyReader implements ControlledTerminologyReader {
    @Nonnull
    private final Iterator<CodeListModel> iterator;
    @Nonnull
    private final ModelFactory factory;
    @Nullable
    private CodeListModel current;
    /**
     * Counts only successful reads, starting at zero: after two lists and a false read, it stays
     * 2.
     */
    private long recordNumber;

    private InMemoryControlledTerminologyReader(
        @Nonnull
            ModelFactory factory
    ) {
        this.factory = factory;
        this.iterator = factory.getCodeLists().iterator();
    }

    @Nonnull
    public static InMemoryControlledTerminologyReader newInstance(
        @Nonnull
            ModelFactory factory
    ) {
        Objects.requireNonNull(factory);

        return new InMemoryControlledTerminologyReader(factory);
    }

    @Override
    public boolean readMetadata() throws TerminologyException {
        // The metadata is already available from the factory
        return true;
    }

    @Override
    @Nullable
    public TerminologyMetadata getMetadata() {
        return factory.getDefineMetadata().getPrimaryTerminology();
    }

    @Override
    public boolean read() throws TerminologyException {
        if (iterator.hasNext()) {
            current = iterator.next();
            ++recordNumber;

            return true;
        } else {
            // Without this, getCurrent() would keep returning the last list after the end.
            current = null;
            return false;
        }
    }

    @Nullable
    @Override
    public CodeListModel getCurrent() {
        return current;
    }

    @Override
    public void close() {
        // The iterator is not rewound, so a later read() continues where it stopped.
        current = null;
    }

    @Override
    public long getRecordNumber() {
        return recordNumber;
    }
}
