package net.sollatro.drawsome.cdisc.models.keys;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

/**
 * Represents a variable (column) in a dataset.
 */
@SuppressWarnings({ "ClassNameSameAsAncestorName", "unused", "SimplifyingJavaDocs" })
public final class VariableKey implements ModelKey {
	// The dataset key is required; the name and variant may be null and are part of the key's
	// identity.
	@Nonnull private final DatasetKey datasetKey;
	@Nullable private final String name;
	@Nullable private final String variant;

	// Private. The DatasetKey factories throw NullPointerException on a null dataset key, while
	// the name-based ones pass the name straight to DatasetKey.of.
	private VariableKey(@Nonnull DatasetKey datasetKey, @Nullable String name, @Nullable String variant) {
		this.datasetKey = datasetKey;
		this.name = name;
		this.variant = variant;
	}

	/**
	 * Factory shorthand for {@code of(DatasetKey.of(datasetName), name)}.
	 * @param datasetName the dataset name
	 * @param name the variable name
	 * @return a VariableKey
	 */
	@Nonnull
	public static VariableKey of(@Nullable String datasetName, @Nullable String name) {
		DatasetKey datasetKey = DatasetKey.of(datasetName);
		// The variant is left null, so this key is not equal to one for the same variable built
		// with a variant.
		return new VariableKey(datasetKey, name, null);
	}

	/**
	 * Factory shorthand for {@code of(DatasetKey.of(datasetName), name, variant)}.
	 * @param datasetName the dataset name
	 * @param name the variable name
	 * @param variant the preferred variant key name
	 * @return a VariableKey
	 */
	@Nonnull
	public static VariableKey of(@Nullable String datasetName, @Nullable String name, @Nullable String variant) {
		DatasetKey datasetKey = DatasetKey.of(datasetName);
		return new VariableKey(datasetKey, name, variant);
	}

	/**
	 * Factory shorthand for {@code of(datasetKey, name, null)}.
	 * @param datasetKey the dataset key this column keys into
	 * @param name the variable name
	 * @return a VariableKey
	 */
	@Nonnull
	public static VariableKey of(@Nonnull DatasetKey datasetKey, @Nullable String name) {
		Objects.requireNonNull(datasetKey);
		return new VariableKey(datasetKey, name, null);
	}

	/**
	 * Creates a VariableKey.
	 * @param datasetKey the dataset key this column keys into
	 * @param name the variable name
	 * @param variant the preferred variant key name
	 * @return a VariableKey
	 */
	@Nonnull
	public static VariableKey of(@Nonnull DatasetKey datasetKey, @Nullable String name, @Nullable String variant) {
		Objects.requireNonNull(datasetKey);
		return new VariableKey(datasetKey, name, variant);
	}

	@Nonnull
	public DatasetKey getDatasetKey() { return this.datasetKey; }
	@Nullable
	public String getName() { return this.name; }
	@Nullable
	public String getVariant() { return this.variant; }

	@Override
	public boolean equals(@Nullable Object o) {
		if (this == o) return true;
		if ((o == null) || (this.getClass() != o.getClass())) return false;
		VariableKey that = (VariableKey)o;
		// A key without a variant and the same variable with a variant are not equal.
		return this.datasetKey.equals(that.datasetKey) && Objects.equals(this.name, that.name) && Objects.equals(this.variant, that.variant);
	}

	@Override
	public int hashCode() { return Objects.hash(this.datasetKey, this.name, this.variant); }

	@SuppressWarnings("ConstantConditions")
	@Nonnull
	@Override
	public String toString() {
		// Example: dataset DM, name AGE and variant V1 give "Variable: DM.AGE (V1)"; a blank
		// variant drops the part in parentheses.
		StringBuilder builder = new StringBuilder("Variable: ");
		builder.append(this.datasetKey.getName());
		builder.append(".");
		builder.append(this.name);
		if (!StringUtils.isBlank(this.variant)) {
			builder.append(" (");
			builder.append(this.variant);
			builder.append(")");
		}
		return builder.toString();
	}


}
