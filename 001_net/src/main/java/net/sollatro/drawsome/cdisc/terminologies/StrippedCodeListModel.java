/*
 * Decorates a code list so that its OID is rewritten through NciCodeStripper.strip, while every
 * other getter delegates straight to the wrapped code list. For example, an OID of the form
 * prefix.C12345.term, where prefix is the Define 2.0 code list prefix, reads back as prefix.term;
 * any other OID is returned unchanged. The stripped OID is recomputed on each getOid() call rather
 * than stored, so it always reflects the wrapped model's current OID.
 */
package net.sollatro.drawsome.cdisc.terminologies;

import java.util.Collection;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.CodeListModel;
import net.sollatro.drawsome.cdisc.models.CommentModel;
import net.sollatro.drawsome.cdisc.models.StandardReferenceModel;
import net.sollatro.drawsome.cdisc.models.TermModel;
import net.sollatro.drawsome.data.ReadonlyBag;

final class StrippedCodeListModel implements CodeListModel {

  @Nonnull
  private final CodeListModel codeList;

  /**
   * The wrapped code list is kept by reference and not copied, so later changes to it show through
   * every getter.
   */
  public StrippedCodeListModel(@Nonnull final CodeListModel codeList) {
    super();
    this.codeList = codeList;
  }

  @Override
  @Nullable
  public String getOid() {
    // Only the OID is rewritten; getNciCode() and the term lookups keep the wrapped values, so
    // getTermsByNciCode behaves exactly as on the wrapped code list.
    return NciCodeStripper.strip(codeList.getOid());
  }

  @Override
  @Nullable
  public String getName() {
    return codeList.getName();
  }

  @Override
  @Nullable
  public String getDescription() {
    return codeList.getDescription();
  }

  @Override
  @Nullable
  public String getDataType() {
    return codeList.getDataType();
  }

  @Override
  @Nullable
  public String getNciCode() {
    return codeList.getNciCode();
  }

  @Override
  @Nullable
  public Boolean isExtensible() {
    return codeList.isExtensible();
  }

  @Override
  public boolean isExtensibleOrElse(final boolean defaultValue) {
    return codeList.isExtensibleOrElse(defaultValue);
  }

  @Override
  @Nullable
  public String getIsExtensibleString() {
    return codeList.getIsExtensibleString();
  }

  @Override
  @Nullable
  public String getCommentText() {
    return codeList.getCommentText();
  }

  @Override
  @Nullable
  public CommentModel getComment() {
    return codeList.getComment();
  }

  @Override
  @Nullable
  public Boolean isNonStandard() {
    return codeList.isNonStandard();
  }

  @Override
  public boolean isNonStandardOrElse(final boolean defaultValue) {
    return codeList.isNonStandardOrElse(defaultValue);
  }

  @Override
  @Nullable
  public String getIsNonStandardString() {
    return codeList.getIsNonStandardString();
  }

  @Override
  @Nullable
  public String getStandardText() {
    return codeList.getStandardText();
  }

  @Override
  @Nullable
  public StandardReferenceModel getStandard() {
    return codeList.getStandard();
  }

  @Override
  @Nonnull
  public Collection<TermModel> getTerms() {
    // Terms come from the wrapped code list unchanged; stripping applies to the code list OID
    // alone.
    return codeList.getTerms();
  }

  @Override
  @Nonnull
  public Collection<TermModel> getTermsByNciCode(@Nonnull final String nciCode) {
    return codeList.getTermsByNciCode(nciCode);
  }

  @Override
  @Nonnull
  public Collection<TermModel> getTermsByCodedValue(@Nonnull final String value) {
    return codeList.getTermsByCodedValue(value);
  }

  @Override
  @Nonnull
  public Collection<String> getCdiscSynonyms() {
    return codeList.getCdiscSynonyms();
  }

  @Override
  @Nullable
  public String getCdiscSubmissionValue() {
    return codeList.getCdiscSubmissionValue();
  }

  @Override
  @Nullable
  public String getPreferredTerm() {
    return codeList.getPreferredTerm();
  }

  @Override
  @Nonnull
  public ReadonlyBag getExtensions() {
    return codeList.getExtensions();
  }

}
