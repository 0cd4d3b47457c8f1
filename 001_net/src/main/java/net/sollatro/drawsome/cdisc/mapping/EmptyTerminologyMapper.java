/*
 * Implements TerminologyMapper with no terminology behind it. isEmpty reports true, the primary
 * metadata is null, and every collection query returns an immutable empty list whatever the
 * argument. close does nothing, and no state is held.
 */
package net.sollatro.drawsome.cdisc.mapping;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.TerminologyMetadata;
import net.sollatro.drawsome.cdisc.models.CodeListModel;
import net.sollatro.drawsome.cdisc.models.TermModel;
import net.sollatro.drawsome.cdisc.terminologies.ControlledTerminologyReader;

final class EmptyTerminologyMapper implements TerminologyMapper {
    /**
     * Takes no arguments and stores nothing.
     */
    public EmptyTerminologyMapper() {}

    @Override
    public boolean isEmpty() {
        // Lets callers recognise the mapper that has no terminology.
        return true;
    }

    @Override
    public Collection<ControlledTerminologyReader> getReaders() {
        return Collections.emptyList();
    }

    @Override
    @Nullable
    public TerminologyMetadata getPrimaryMetadata() {
        // Null and not an empty value, so callers must check for it; getMetadata is the list form
        // and is empty.
        return null;
    }

    @Override
    @Nonnull
    public Collection<TerminologyMetadata> getMetadata() {
        return Collections.emptyList();
    }

    @Override
    @Nonnull
    public Collection<CodeListModel> getCodeLists() {
        // Code list and term lookups return empty lists directly instead of loading from a reader,
        // since getReaders is empty.
        return Collections.emptyList();
    }

    @Override
    @Nonnull
    public Collection<CodeListModel> getCodeListsByOid(@Nonnull String oid) {
        return Collections.emptyList();
    }

    @Override
    @Nonnull
    public Collection<CodeListModel> getCodeListsByName(@Nonnull String name) {
        return Collections.emptyList();
    }

    @Override
    @Nonnull
    public Collection<CodeListModel> getCodeListsByNciCode(@Nonnull String nciCode) {
        return Collections.emptyList();
    }

    @Override
    @Nonnull
    public Collection<TermModel> getTerms() {
        return Collections.emptyList();
    }

    @Override
    @Nonnull
    public Collection<TermModel> getTermsByNciCode(@Nonnull String nciCode) {
        return Collections.emptyList();
    }

    /**
     * There is no reader to close, so this can be called any number of times.
     */
    @Override
    public void close() {
        // no op
    }
}
