package net.sollatro.drawsome.datasets.datasetjson;

import java.math.BigDecimal;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.datasets.datasetjson.models.enums.DataType;

/**
 * The class responsible for determining the Dataset-JSON data type of a series of column values.
 */
public final class DataTypeExtractor {
    /**
     * When true, non-numeric values are parsed as text so numeric strings still count as INTEGER
     * or DECIMAL. When false, any non-Number value makes the column STRING.
     */
    private final boolean parsingEnabled;
    @Nullable
    private DataType dataType;

    /**
     * Constructs a new instance of {@link DataTypeExtractor}.
     *
     * @param isParsingEnabled {@code true} if numeric parsing of non-numeric values is enabled;
     *                         {@code false} otherwise.
     */
    public DataTypeExtractor(final boolean isParsingEnabled) {
        this.parsingEnabled = isParsingEnabled;
    }

    /**
     * Updates the {@link DataTypeExtractor} assuming that a new value exists in the column.
     *
     * @param value The object for the column value.
     */
    public void accept(@Nullable final Object value) {
        if (value == null) {
            return;
        }

        // STRING is terminal: once any value fails to be numeric, later values cannot change the
        // result.
        if (this.dataType == DataType.STRING) {
            return;
        }

        if (value instanceof Number) {
            final Number numericValue = (Number) value;
            extractNumericDataType(numericValue);
        } else if (parsingEnabled) {
            // Booleans and other non-Number objects go through their text form. For example,
            // "true" fails to parse and makes the column STRING.
            final String textValue = value.toString();
            final Number numericValue = tryParseNumber(textValue);

            if (numericValue == null) {
                this.dataType = DataType.STRING;
            } else {
                extractNumericDataType(numericValue);
            }
        } else {
            this.dataType = DataType.STRING;
        }
    }

    @Nullable
    private static Number tryParseNumber(@Nonnull String textValue) {
        // Values with leading zeros (e.g., 0123) are not treated as numbers.
        // We do allow "0" and values starting with "0." such as "0.", "0.000" and "0.123".
        if (textValue.length() != 1 && textValue.startsWith("0") && !textValue.startsWith("0.")) {
            return null;
        }

        try {
            // BigDecimal accepts forms such as "-2.5", "+1" and "1E3" but rejects surrounding
            // whitespace, so " 12" makes the column STRING.
            return new BigDecimal(textValue);
        } catch (final NumberFormatException exception) {
            return null;
        }
    }

    private void extractNumericDataType(@Nonnull final Number value) {
        // You can't get more general than decimal.
        if (this.dataType == DataType.DECIMAL) {
            return;
        }

        // Whole values, including 3.0, count as INTEGER; 2.5 gives 2 vs 2.5 and becomes DECIMAL.
        // INTEGER can widen to DECIMAL but never the reverse.
        final boolean isInteger = value.longValue() == value.doubleValue();

        this.dataType = isInteger
                ? DataType.INTEGER
                : DataType.DECIMAL;
    }

    /**
     * Gets the data type for the values in this column.
     *
     * @return The {@link DataType} for the column in the Dataset-JSON file.
     */
    @Nullable
    public DataType getDataType() {
        // Null until a non-null value has been accepted, so an all-null or empty column has no
        // type.
        return this.dataType;
    }
}
