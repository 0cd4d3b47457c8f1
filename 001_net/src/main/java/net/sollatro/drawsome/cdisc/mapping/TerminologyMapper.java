package net.sollatro.drawsome.cdisc.mapping;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.TerminologyMetadata;
import net.sollatro.drawsome.cdisc.models.CodeListModel;
import net.sollatro.drawsome.cdisc.models.TermModel;
import net.sollatro.drawsome.cdisc.terminologies.ControlledTerminologyReader;

/**
 * Represents the mapping of the loaded terminologies.
 */
public interface TerminologyMapper extends AutoCloseable {
    /** Indicates whether this is an empty terminology mapper. */
    default boolean isEmpty() {
        // Emptiness is judged by the metadata alone, not by readers, code lists or terms.
        return getMetadata().isEmpty();
    }

    /** Returns the {@link ControlledTerminologyReader} loaded by this TerminologyMapper. */
    Collection<ControlledTerminologyReader> getReaders();

    /** Returns the primary metadata for the loaded terminologies. */
    @Nullable TerminologyMetadata getPrimaryMetadata();

    /** Returns the metadata for the loaded terminologies. */
    @Nonnull Collection<TerminologyMetadata> getMetadata();

    /** Returns the code lists in all mapped terminologies. */
    @Nonnull Collection<CodeListModel> getCodeLists();

    /** Returns a code list with the specified OID. */
    default @Nullable CodeListModel getCodeListByOid(final @Nonnull String oid) {
        // When several code lists share the OID, the first in iteration order is returned. Use
        // getCodeListsByOid to see them all.
        return getCodeListsByOid(oid).stream().findFirst().orElse(null);
    }

    /**
     * Returns all code lists with the specified OID.
     *
     * @return all code lists with the specified OID
     */
    @Nonnull Collection<CodeListModel> getCodeListsByOid(final @Nonnull String oid);

    /** Returns a code list with the specified name. */
    default @Nullable CodeListModel getCodeListByName(final @Nonnull String name) {
        // First match by name wins. Code lists from different terminologies may share a name.
        return getCodeListsByName(name).stream().findFirst().orElse(null);
    }

    /**
     * Returns all code lists with the specified name.
     *
     * @return all code lists with the specified name
     */
    @Nonnull Collection<CodeListModel> getCodeListsByName(final @Nonnull String name);

    /** Returns a code list with the specified NCI code. */
    default @Nullable CodeListModel getCodeListByNciCode(final @Nonnull String nciCode) {
        // An NCI code may match code lists in several loaded terminologies, and only the first is
        // returned.
        return getCodeListsByNciCode(nciCode).stream().findFirst().orElse(null);
    }

    /** Returns all code lists with the specified NCI code. */
    @Nonnull Collection<CodeListModel> getCodeListsByNciCode(final @Nonnull String nciCode);

    /** Returns the terms in all mapped terminologies. */
    @Nonnull Collection<TermModel> getTerms();

    /** Returns a code list item (term) with the specified NCI code. */
    default @Nullable TermModel getTermByNciCode(final @Nonnull String nciCode) {
        // A term's NCI code can occur in more than one code list, and only the first match is
        // returned.
        Collection<TermModel> terms = getTermsByNciCode(nciCode);
        return terms.stream().findFirst().orElse(null);
    }

    /** Returns all code list items (term) with the specified NCI code. */
    @Nonnull Collection<TermModel> getTermsByNciCode(final @Nonnull String nciCode);

    /** Closes this mapper. */
    @Override
    void close() throws MappingException;
}
