package net.sollatro.drawsome.cdisc.mapping;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.TerminologyMetadata;
import net.sollatro.drawsome.cdisc.models.CodeListModel;
import net.sollatro.drawsome.cdisc.models.TermModel;

/**
 * Allows supported metadata elements to be mapped to terminology standards.
 */
public interface TerminologyMapper
        extends AutoCloseable {
    /**
     * Checks if the mapper contains no terminology standards.
     *
     * @return {@code true} if the mapper contains no terminology.
     */
    default boolean isEmpty() {
        // Emptiness depends only on the metadata. A mapper that has metadata but no code lists or
        // terms is not empty.
        return getMetadata().isEmpty();
    }

    /**
     * Gets the primary terminology metadata.
     *
     * @return The primary terminology metadata, {@code null} if the mapper is empty.
     */
    @Nullable
    TerminologyMetadata getPrimaryMetadata();

    /**
     * Gets the terminology standard metadata.
     *
     * @return An unmodifiable collection of terminology metadata.
     */
    @Nonnull
    Collection<TerminologyMetadata> getMetadata();

    /**
     * Returns all of the code lists in the model.
     *
     * @return The code lists.
     * @see #getCodeListByOid(String)
     */
    @Nonnull
    Collection<CodeListModel> getCodeLists();

    /**
     * Returns the code list with the OID.
     *
     * @param oid The OID.
     * @return The code list with the OID, or {@code null} if there is none.
     * @see #getCodeLists()
     */
    @Nullable
    default CodeListModel getCodeListByOid(@Nonnull String oid) {
        // With several code lists sharing the OID, the first in the collection's iteration order
        // is returned. If there is no match, the result is null.
        return getCodeListsByOid(oid).stream().findFirst().orElse(null);
    }

    /**
     * Returns the code lists matching the OID.
     *
     * @param oid The OID.
     * @return The code lists matching the OID.
     * @see #getCodeLists()
     * @see #getCodeListByOid(String)
     */
    @Nonnull
    Collection<CodeListModel> getCodeListsByOid(@Nonnull String oid);

    /**
     * Returns the code list with the name.
     *
     * @param name The name.
     * @return The code list with the name.
     * @see #getCodeLists()
     */
    @Nullable
    default CodeListModel getCodeListByName(@Nonnull String name) {
        // Returns null when no code list has the name, and the first match when several do.
        return getCodeListsByName(name).stream().findFirst().orElse(null);
    }

    /**
     * Returns the code lists with the name.
     *
     * @param name The name.
     * @return The code lists with the name.
     * @see #getCodeLists()
     * @see #getCodeListByName(String)
     */
    @Nonnull
    Collection<CodeListModel> getCodeListsByName(@Nonnull String name);

    /**
     * Returns the code list with the NCI code.
     *
     * @param nciCode The NCI code.
     * @return The code list with the NCI code.
     * @see #getCodeLists()
     * @see #getCodeListsByNciCode(String)
     */
    @Nullable
    default CodeListModel getCodeListByNciCode(@Nonnull String nciCode) {
        // Returns null when no code list has the NCI code, and the first match when several do.
        return getCodeListsByNciCode(nciCode).stream().findFirst().orElse(null);
    }

    /**
     * Returns the code lists with the NCI code.
     *
     * @param nciCode The NCI code.
     * @return The code lists with the NCI code.
     * @see #getCodeLists()
     * @see #getCodeListByNciCode(String)
     */
    @Nonnull
    Collection<CodeListModel> getCodeListsByNciCode(@Nonnull String nciCode);

    /**
     * Returns all of the terms in the model.
     *
     * @return The terms.
     * @see #getTermsByNciCode(String)
     */
    @Nonnull
    Collection<TermModel> getTerms();

    /**
     * Returns the term with the NCI code, if present.
     *
     * @param nciCode The NCI code.
     * @return The term with the NCI code.
     * @see #getTerms()
     * @see #getTermsByNciCode(String)
     */
    @Nullable
    default TermModel getTermByNciCode(@Nonnull String nciCode) {
        // Returns null when no term has the NCI code, and the first match when several do.
        final Collection<TermModel> terms = getTermsByNciCode(nciCode);
        return terms.stream().findFirst().orElse(null);
    }

    /**
     * Returns the terms with the NCI code.
     *
     * @param nciCode The NCI code.
     * @return The terms with the NCI code.
     * @see #getTerms()
     * @see #getTermByNciCode(String)
     */
    @Nonnull
    Collection<TermModel> getTermsByNciCode(@Nonnull String nciCode);

    /**
     * Narrows AutoCloseable.close so that try-with-resources callers only have to handle
     * MappingException.
     */
    @Override
    void close()
            throws MappingException;
}
