package net.sollatro.drawsome.cdisc.models.keys;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents a value level definition of a source variable.
 */
@SuppressWarnings({ "ClassNameSameAsAncestorName", "unused", "SimplifyingJavaDocs" })
public final class ValueLevelKey implements ModelKey {
	// The source variable is required; the where clause and variant may be null, and both take
	// part in equality and hashing.
	@Nonnull private final VariableKey sourceVariableKey;
	@Nullable private final String whereClause;
	@Nullable private final String variant;

	// Private. The VariableKey factories reject a null source variable key, while the name-based
	// ones build the dataset and variable keys from raw names.
	private ValueLevelKey(@Nonnull VariableKey sourceVariableKey, @Nullable String whereClause, @Nullable String variant) {
		this.sourceVariableKey = sourceVariableKey;
		this.whereClause = whereClause;
		this.variant = variant;
	}

	/**
	 * Factory shorthand for {@code of(VariableKey.of(DatasetKey.of(datasetName), sourceVariableName), whereClause)}.
	 * @param datasetName the dataset name
	 * @param sourceVariableName the source variable name
	 * @param whereClause the where clause
	 * @return a ValueLevelKey
	 */
	@Nonnull
	public static ValueLevelKey of(@Nullable String datasetName, @Nullable String sourceVariableName, @Nullable String whereClause) {
		// The variable key built here carries no variant; only this key's own variant is set, and
		// here that is null.
		DatasetKey datasetKey = DatasetKey.of(datasetName);
		VariableKey variableKey = VariableKey.of(datasetKey, sourceVariableName);
		return new ValueLevelKey(variableKey, whereClause, null);
	}

	/**
	 * Factory shorthand for {@code of(VariableKey.of(DatasetKey.of(datasetName), sourceVariableName), whereClause, variant)}.
	 * @param datasetName the dataset name
	 * @param sourceVariableName the source variable name
	 * @param whereClause the where clause
	 * @param variant the preferred variant key name
	 * @return a ValueLevelKey
	 */
	@Nonnull
	public static ValueLevelKey of(@Nullable String datasetName, @Nullable String sourceVariableName, @Nullable String whereClause, @Nullable String variant) {
		DatasetKey datasetKey = DatasetKey.of(datasetName);
		VariableKey variableKey = VariableKey.of(datasetKey, sourceVariableName);
		return new ValueLevelKey(variableKey, whereClause, variant);
	}

	/**
	 * Factory shorthand for {@code of(sourceVariableKey, whereClause, null)}.
	 * @param sourceVariableKey the variable this value level keys into
	 * @param whereClause the where clause
	 * @return a ValueLevelKey
	 */
	@Nonnull
	public static ValueLevelKey of(@Nonnull VariableKey sourceVariableKey, @Nullable String whereClause) {
		Objects.requireNonNull(sourceVariableKey);
		return new ValueLevelKey(sourceVariableKey, whereClause, null);
	}

	/**
	 * Creates a ValueLevelKey.
	 * @param sourceVariableKey the variable this value level keys into
	 * @param whereClause the where clause
	 * @param variant the preferred variant key name
	 * @return a ValueLevelKey
	 */
	@Nonnull
	public static ValueLevelKey of(@Nonnull VariableKey sourceVariableKey, @Nullable String whereClause, @Nullable String variant) {
		Objects.requireNonNull(sourceVariableKey);
		return new ValueLevelKey(sourceVariableKey, whereClause, variant);
	}

	@Nonnull
	public VariableKey getSourceVariableKey() { return this.sourceVariableKey; }
	@Nullable
	public String getWhereClause() {return this.whereClause; }
	@Nullable
	public String getVariant() { return this.variant; }

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if ((o == null) || (this.getClass() != o.getClass())) return false;
		ValueLevelKey that = (ValueLevelKey)o;
		// The variant is compared too, so two value levels that differ only in variant are
		// distinct keys.
		return this.sourceVariableKey.equals(that.sourceVariableKey) && Objects.equals(this.whereClause, that.whereClause) && Objects.equals(this.variant, that.variant);
	}

	@Override
	public int hashCode() { return Objects.hash(this.sourceVariableKey, this.whereClause, this.variant); }

	@SuppressWarnings("ConstantConditions")
	@Nonnull
	@Override
	public String toString() {
		// Example: dataset LB, variable LBORRES, where clause LBTESTCD EQ X and variant V2 print
		// "Value Level: LB.LBORRES.LBTESTCD EQ X (V2)".
		StringBuilder builder = new StringBuilder("Value Level: ");
		builder.append(this.sourceVariableKey.getDatasetKey().getName());
		builder.append(".");
		builder.append(this.sourceVariableKey.getName());
		builder.append(".");
		builder.append(this.whereClause);
		// The variant suffix is added only when it is not blank; the where clause is always
		// appended.
		if (!StringUtils.isBlank(this.variant)) {
			builder.append(" (");
			builder.append(this.variant);
			builder.append(")");
		}
		return builder.toString();
	}


}
