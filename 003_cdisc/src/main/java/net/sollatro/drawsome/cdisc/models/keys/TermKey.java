package net.sollatro.drawsome.cdisc.models.keys;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents a term within a code list.
 */
@SuppressWarnings({ "ClassNameSameAsAncestorName", "unused", "SimplifyingJavaDocs" })
public final class TermKey implements ModelKey {
	// Only the code list key is required; the three strings may be null and all take part in the
	// key's identity.
	@Nonnull private final CodeListKey codeListKey;
	@Nullable
	private final String codedValue;
	@Nullable
	private final String nciCode;
	@Nullable
	private final String variant;

	// Private so the of factories are the only way in; each of them throws NullPointerException on
	// a null code list key.
	private TermKey(@Nonnull CodeListKey codeListKey, @Nullable String codedValue, @Nullable String nciCode, @Nullable String variant) {
		this.codeListKey = codeListKey;
		this.codedValue = codedValue;
		this.nciCode = nciCode;
		this.variant = variant;
	}

	/**
	 * Factory shorthand for {@code of(codeListKey, codedValue, null, null)}.
	 * @param codeListKey the code list this term keys into
	 * @param codedValue the term in the code list
	 * @return a TermKey
	 */
	@Nonnull
	public static TermKey of(@Nonnull CodeListKey codeListKey, @Nullable String codedValue) {
		Objects.requireNonNull(codeListKey);
		return new TermKey(codeListKey, codedValue, null, null);
	}

	/**
	 * Factory shorthand for {@code of(codeListKey, codedValue, nciCode, null)}.
	 * @param codeListKey the code list this term keys into
	 * @param codedValue the term in the code list
	 * @param nciCode the NCI code of the term
	 * @return a TermKey
	 */
	@Nonnull
	public static TermKey of(@Nonnull CodeListKey codeListKey, @Nullable String codedValue, @Nullable String nciCode) {
		Objects.requireNonNull(codeListKey);
		return new TermKey(codeListKey, codedValue, nciCode, null);
	}

	/**
	 * Creates a TermKey.
	 * @param codeListKey the code list this term keys into
	 * @param codedValue the term in the code list
	 * @param nciCode the NCI code of the term
	 * @param variant the preferred variant key name
	 * @return a TermKey
	 */
	@Nonnull
	public static TermKey of(@Nonnull CodeListKey codeListKey, @Nullable String codedValue, @Nullable String nciCode, @Nullable String variant) {
		Objects.requireNonNull(codeListKey);
		return new TermKey(codeListKey, codedValue, nciCode, variant);
	}

	@Nonnull
	public CodeListKey getCodeListKey() { return this.codeListKey; }

	@Nullable
	public String getCodedValue() { return this.codedValue; }
	@Nullable
	public String getNciCode() { return this.nciCode; }
	@Nullable
	public String getVariant() { return this.variant; }

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if ((o == null) || (this.getClass() != o.getClass())) return false;
		TermKey termKey = (TermKey)o;
		// The three optional fields are compared null-safely, so two keys with null coded values
		// can be equal. A key with a variant never equals the same term without one.
		return this.codeListKey.equals(termKey.codeListKey) && Objects.equals(this.codedValue, termKey.codedValue) && Objects.equals(this.nciCode, termKey.nciCode) && Objects.equals(this.variant, termKey.variant);
	}

	@Override
	public int hashCode() { return Objects.hash(this.codeListKey, this.codedValue, this.nciCode, this.variant); }

	@SuppressWarnings("ConstantConditions")
	@Nonnull
	@Override
	public String toString() {
		// Example: code list OID CL.SEX, coded value F, NCI code C1 and no variant give "Term:
		// CL.SEX.F (C1)".
		StringBuilder builder = new StringBuilder("Term: ");
		builder.append(this.codeListKey.getOid());

		List<String> parts = new ArrayList<>();
		if (!StringUtils.isBlank(this.codedValue)) parts.add(this.codedValue);
		if (!StringUtils.isBlank(this.nciCode)) parts.add("(" + this.nciCode + ")");
		if (!StringUtils.isBlank(this.variant)) parts.add("(" + this.variant + ")");

		// Blank parts are dropped, and the dot is written only when at least one part remains, so
		// a key holding only a code list prints as "Term: CL.SEX".
		if (!parts.isEmpty()) {
			builder.append(".");
			builder.append(String.join(" ", parts));
		}
		return builder.toString();
	}


}
