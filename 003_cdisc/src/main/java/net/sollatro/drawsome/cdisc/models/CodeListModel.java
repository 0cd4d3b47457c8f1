/*
 * A read-only code list that is identified by an OID, an NCI code, or both. Its terms can be
 * looked up by NCI code or coded value, and its yes/no attributes are offered as nullable Boolean,
 * defaulted boolean and raw string forms.
 */
package net.sollatro.drawsome.cdisc.models;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.keys.CodeListKey;
import net.sollatro.drawsome.data.ReadonlyBag;

public interface CodeListModel
{
    /**
     * Each of the three key builders passes null for the part it leaves out, so a key can be
     * matched on the OID only, on the NCI code only, or on both.
     */
    @Nonnull default CodeListKey asOidOnlyKey() { return CodeListKey.of(getOid(), null); }
    @Nonnull default CodeListKey asNciCodeOnlyKey() { return CodeListKey.of(null, getNciCode()); }
    @Nonnull default CodeListKey asOidAndNciCodeKey() { return CodeListKey.of(getOid(), getNciCode()); }

    @Nullable String getOid();
    @Nullable String getName();
    @Nullable String getDescription();
    @Nullable String getDataType();
    @Nullable String getNciCode();
    @Nullable Boolean isExtensible();
    boolean isExtensibleOrElse(boolean defaultValue);
    @Nullable String getIsExtensibleString();
    @Nullable String getCommentText();
    @Nullable CommentModel getComment();
    @Nullable Boolean isNonStandard();
    boolean isNonStandardOrElse(boolean defaultValue);
    @Nullable String getIsNonStandardString();
    @Nullable String getStandardText();
    @Nullable StandardReferenceModel getStandard();
    @Nonnull Collection<TermModel> getTerms();
    /**
     * Returns the first term from getTermsByNciCode, or null when there is none; the coded-value
     * lookup below works the same way.
     */
    @Nullable default TermModel getTermByNciCode(@Nonnull String nciCode)
    {
        return getTermsByNciCode(nciCode).stream().findFirst().orElse(null);
    }
    @Nonnull Collection<TermModel> getTermsByNciCode(@Nonnull String nciCode);
    @Nullable default TermModel getTermByCodedValue(@Nonnull String codedValue)
    {
        return getTermsByCodedValue(codedValue).stream().findFirst().orElse(null);
    }
    @Nonnull Collection<TermModel> getTermsByCodedValue(@Nonnull String codedValue);
    @Nonnull Collection<String> getCdiscSynonyms();
    @Nullable String getCdiscSubmissionValue();
    @Nullable String getPreferredTerm();
    @Nonnull ReadonlyBag getExtensions();
}
