/*
 * Implements a TerminologyMapper with no terminology. isEmpty returns true, getPrimaryMetadata
 * returns null, and every collection lookup returns an immutable empty list whatever key is
 * passed. close does nothing. It has no fields, so all instances behave identically.
 */
package net.sollatro.drawsome.cdisc.mapping;

import java.util.Collection;
import java.util.Collections;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.TerminologyMetadata;
import net.sollatro.drawsome.cdisc.models.CodeListModel;
import net.sollatro.drawsome.cdisc.models.TermModel;

/**
 * Implementation of {@link TerminologyMapper} used to represent an absence of information.
 */
final class EmptyTerminologyMapper implements TerminologyMapper {
    /**
     * Creates a new instance of this class.
     */
    public EmptyTerminologyMapper() {}

    @Override
    public boolean isEmpty() {
        // Returns true unconditionally, matching the empty results of every getter below.
        return true;
    }

    @Override
    @Nullable
    public TerminologyMetadata getPrimaryMetadata() {
        // Returns null rather than throwing, so callers must handle a missing primary metadata
        // entry.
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
        return Collections.emptyList();
    }

    @Override
    @Nonnull
    public Collection<CodeListModel> getCodeListsByOid(@Nonnull String oid) {
        // The OID, name and NCI-code lookups ignore their argument, so any key yields an empty
        // list, never null.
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
     * Nothing to release, so close is a no-op.
     */
    @Override
    public void close() {}
}
