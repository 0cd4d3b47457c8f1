/*
 * Read-only view of a code list: identity (OID, name, NCI code), descriptive fields, terms,
 * synonyms and extension data. Each yes/no attribute comes in three forms: a nullable Boolean, a
 * primitive form taking a fallback, and the raw string. Comment and standard come as text and as a
 * model. Terms can be looked up by NCI code or coded value, and the first match is returned.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.keys.CodeListKey;
import net.sollatro.drawsome.data.ReadonlyBag;

public interface CodeListModel {

    /**
     * Sets the NCI code part to null so that code lists are matched on OID alone; for example, two
     * lists with OID "CL.A" and different NCI codes give equal keys here.
     */
    default @Nonnull CodeListKey asOidOnlyKey() {
        return CodeListKey.of(getOid(), null);
    }

    /**
     * Mirror of asOidOnlyKey: the OID is left null and only the NCI code identifies the list.
     */
    default @Nonnull CodeListKey asNciCodeOnlyKey() {
        return CodeListKey.of(null, getNciCode());
    }

    /**
     * Uses both parts, so lists match only when OID and NCI code both agree, including when either
     * is null.
     */
    default @Nonnull CodeListKey asOidAndNciCodeKey() {
        return CodeListKey.of(getOid(), getNciCode());
    }

    @Nullable
    String getOid();

    @Nullable
    String getName();

    @Nullable
    String getDescription();

    @Nullable
    String getDataType();

    @Nullable
    String getNciCode();

    @Nullable
    Boolean isExtensible();

    /**
     * Primitive counterpart of isExtensible; the caller's defaultValue supplies the answer when no
     * boolean value is available.
     */
    boolean isExtensibleOrElse(boolean defaultValue);

    @Nullable
    String getIsExtensibleString();

    @Nullable
    String getCommentText();

    @Nullable
    CommentModel getComment();

    @Nullable
    Boolean isNonStandard();

    boolean isNonStandardOrElse(boolean defaultValue);

    @Nullable
    String getIsNonStandardString();

    @Nullable
    String getStandardText();

    @Nullable
    StandardReferenceModel getStandard();

    @Nonnull
    Collection<TermModel> getTerms();

    /**
     * Returns the first term from getTermsByNciCode, or null when there is none; with duplicates,
     * the collection's iteration order decides which one wins.
     */
    default @Nullable TermModel getTermByNciCode(@Nonnull String nciCode) {
        return getTermsByNciCode(nciCode).stream().findFirst().orElse(null);
    }

    @Nonnull
    Collection<TermModel> getTermsByNciCode(@Nonnull String nciCode);

    /**
     * Same first-match rule as getTermByNciCode, applied to coded values.
     */
    default @Nullable TermModel getTermByCodedValue(@Nonnull String codedValue) {
        return getTermsByCodedValue(codedValue).stream().findFirst().orElse(null);
    }

    @Nonnull
    Collection<TermModel> getTermsByCodedValue(@Nonnull String codedValue);

    @Nonnull
    Collection<String> getCdiscSynonyms();

    @Nullable
    String getCdiscSubmissionValue();

    @Nullable
    String getPreferredTerm();

    @Nonnull
    ReadonlyBag getExtensions();

}
