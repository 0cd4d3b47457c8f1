/*
 * Represents one equality test of a variable, optionally qualified by a dataset name, against a
 * string value, as used in a predecessor WHERE clause. Instances come only from the of factories,
 * and asText renders the test with the value in single quotes.
 */
package net.sollatro.drawsome.cdisc.predecessors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.utils.StringSupport;

public final class PredecessorCondition {

    @Nullable
    private final String datasetName;

    @Nonnull
    private final String variableName;

    @Nonnull
    private final String value;

    private PredecessorCondition(@Nullable String datasetName, @Nonnull String variableName, @Nonnull String value) {
        this.datasetName = datasetName;
        this.variableName = variableName;
        this.value = value;
    }

    @Nonnull
    public static PredecessorCondition of(@Nonnull String variableName, @Nonnull String value) {
        // Delegates with a null dataset name, so asText prints the bare variable name.
        return of(null, variableName, value);
    }

    @Nonnull
    public static PredecessorCondition of(@Nullable String datasetName, @Nonnull String variableName, @Nonnull String value) {
        // Only the variable name is validated; the dataset name and the value are stored as given.
        if (StringSupport.isBlank(variableName)) {
            throw new IllegalArgumentException("The predecessor variable name cannot be blank.");
        }
        return new PredecessorCondition(datasetName, variableName, value);
    }

    @Nullable
    public String getDatasetName() {
        return datasetName;
    }

    @Nonnull
    public String getVariableName() {
        return variableName;
    }

    @Nonnull
    public String getValue() {
        return value;
    }

    @Nonnull
    public String asText() {
        StringBuilder builder = new StringBuilder();
        if (datasetName != null) {
            builder.append(datasetName);
            builder.append(".");
        }
        builder.append(variableName);
        builder.append(" = ");
        String quotedValue = quoteValue(value);
        builder.append(quotedValue);
        return builder.toString();
    }

    @Nonnull
    private static String quoteValue(@Nonnull String value) {
        // Embedded single quotes are doubled, SQL style: the value O'Neil becomes 'O''Neil', which
        // is the doubled form the parser collapses when it reads a single-quoted value.
        return "'" + value.replace("'", "''") + "'";
    }

    @Override
    public String toString() {
        return asText();
    }

}
