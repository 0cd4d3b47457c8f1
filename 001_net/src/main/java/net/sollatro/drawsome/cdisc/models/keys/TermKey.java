package net.sollatro.drawsome.cdisc.models.keys;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.utils.StringSupport;

/**
 * Identifies a particular term from a code list.
 */
public final class TermKey implements ModelKey {

  /**
   * Never null: every factory calls Objects.requireNonNull on it, so equals and hashCode rely on
   * it without a check.
   */
  @Nonnull
  private final CodeListKey codeListKey;
  @Nullable
  private final String codedValue;
  @Nullable
  private final String nciCode;
  @Nullable
  private final String variant;

  /**
   * Private so that every instance comes through an of factory, which rejects a null code list
   * key.
   */
  private TermKey(
      @Nonnull CodeListKey codeListKey,
      @Nullable String codedValue,
      @Nullable String nciCode,
      @Nullable String variant
  ) {
    this.codeListKey = codeListKey;
    this.codedValue = codedValue;
    this.nciCode = nciCode;
    this.variant = variant;
  }

  /**
   * Construct a term identifier from the given code list OID and coded value.
   *
   * @param codeListKey identifies the code list
   * @param codedValue  the term's coded value
   * @return fully constructed term identifier
   */
  @Nonnull
  public static TermKey of(
      @Nonnull CodeListKey codeListKey,
      @Nullable String codedValue
  ) {
    Objects.requireNonNull(codeListKey);
    return new TermKey(codeListKey, codedValue, null, null);
  }


  /**
   * Construct a term identifier from the given code list OID, coded value, and NCI C-code.
   *
   * @param codeListKey identifies the code list
   * @param codedValue  the term's coded value
   * @param nciCode     the term's NCI C-code
   * @return fully constructed term identifier
   */
  @Nonnull
  public static TermKey of(
      @Nonnull CodeListKey codeListKey,
      @Nullable String codedValue,
      @Nullable String nciCode
  ) {
    Objects.requireNonNull(codeListKey);
    return new TermKey(codeListKey, codedValue, nciCode, null);
  }

  /**
   * Construct a full term identifier from the given parameters.
   *
   * @param codeListKey identifies the code list
   * @param codedValue  the term's coded value
   * @param nciCode     the term's NCI C-code
   * @param variant     a human-readable blob to handle edge cases (e.g. conflicting coded values)
   * @return fully constructed term identifier
   */
  @Nonnull
  public static TermKey of(
      @Nonnull CodeListKey codeListKey,
      @Nullable String codedValue,
      @Nullable String nciCode,
      @Nullable String variant
  ) {
    Objects.requireNonNull(codeListKey);
    return new TermKey(codeListKey, codedValue, nciCode, variant);
  }

  /**
   * Gets the identifier for the code list containing the term.
   */
  @Nonnull
  public CodeListKey getCodeListKey() {
    return codeListKey;
  }

  /**
   * Gets the coded value of the term.
   */
  @Nullable
  public String getCodedValue() {
    return codedValue;
  }

  /**
   * Gets the NCI-assigned controlled terminology C-code of the term.
   */
  @Nullable
  public String getNciCode() {
    return nciCode;
  }

  /**
   * Gets a human-readable blob to handle edge cases (e.g. conflicting coded values).
   */
  @Nullable
  public String getVariant() {
    return variant;
  }

  @Override
  public boolean equals(@Nullable Object o) {
    if (this == o) {
      return true;
    }
    if (o == null || getClass() != o.getClass()) {
      return false;
    }
    TermKey termKey = (TermKey) o;
    // All four fields count, so two terms with the same code list and coded value are still
    // distinct keys when their NCI code or variant differs.
    return codeListKey.equals(termKey.codeListKey)
        && Objects.equals(codedValue, termKey.codedValue)
        && Objects.equals(nciCode, termKey.nciCode)
        && Objects.equals(variant, termKey.variant);
  }

  @Override
  public int hashCode() {
    // Must use the same four fields as equals, or equal keys would land in different hash buckets.
    return Objects.hash(codeListKey, codedValue, nciCode, variant);
  }

  @Nonnull
  @Override
  public String toString() {
    // Example: OID "CL.X", coded value "Y", NCI code "C1" and no variant give "Term: CL.X.Y (C1)";
    // with only the NCI code it is "Term: CL.X.(C1)".
    StringBuilder builder = new StringBuilder("Term: ");
    builder.append(codeListKey.getOid());

    List<String> parts = new ArrayList<>();

    // Parts for which StringSupport.isBlank holds are left out rather than printed as empty or
    // "null".
    if (!StringSupport.isBlank(codedValue)) {
      parts.add(codedValue);
    }
    if (!StringSupport.isBlank(nciCode)) {
      parts.add("(" + nciCode + ")");
    }
    if (!StringSupport.isBlank(variant)) {
      parts.add("(" + variant + ")");
    }

    // The dot is added only when a part follows, so a bare key prints as "Term: CL.X".
    if (!parts.isEmpty()) {
      builder.append(".");
      builder.append(String.join(" ", parts));
    }

    return builder.toString();
  }
}
