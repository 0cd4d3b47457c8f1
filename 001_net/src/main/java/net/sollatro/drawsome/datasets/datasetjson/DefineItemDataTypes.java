package net.sollatro.drawsome.datasets.datasetjson;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.datasets.datasetjson.models.enums.DataType;
import net.sollatro.drawsome.odm.models.Item;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * Utility methods for deriving Dataset-JSON column data types from Define-XML metadata.
 */
public final class DefineItemDataTypes {
    private DefineItemDataTypes() {
    }

    /**
     * Resolves the effective Dataset-JSON data type for a column based on the observed values
     * in the Dataset-JSON document and optional Define-XML item metadata.
     *
     * @param inferredDataType The data type inferred from the Dataset-JSON column values.
     * @param defineDataType   The Dataset-JSON data type derived from Define-XML column
     *                         metadata, or {@code null} when Define-XML is unavailable.
     * @param variableName     The variable name for the column, or {@code null}.
     * @return The data type that should be reported in the Dataset-JSON column metadata.
     */
    @Nonnull
    public static DataType resolveColumnDataType(@Nullable final DataType inferredDataType,
                                                 @Nullable final DataType defineDataType,
                                                 @Nullable final String variableName) {
        // A date, time or datetime type declared in Define overrides only a STRING inference. An
        // INTEGER or DECIMAL inference for such a column is kept.
        if (defineDataType != null
                && isTemporal(defineDataType)
                && inferredDataType == DataType.STRING) {
            return defineDataType;
        }

        // A Define FLOAT replaces INTEGER or DECIMAL inferences. A STRING inference is left alone.
        if (defineDataType == DataType.FLOAT && isIntegerOrDecimal(inferredDataType)) {
            return defineDataType;
        }

        // This name-based promotion applies even without Define; for example, "LBSTRESN" inferred
        // as INTEGER is reported as FLOAT. Any name ending in the listed suffixes matches.
        if (isStandardFloatVariableName(variableName) && isIntegerOrDecimal(inferredDataType)) {
            return DataType.FLOAT;
        }

        // Otherwise the observed values win. An all-null column (null inference) takes the Define
        // type, or STRING when that is also absent.
        return inferredDataType != null
                ? inferredDataType
                : (defineDataType != null ? defineDataType : DataType.STRING);
    }

    /**
     * Converts an ODM item data type to its closest Dataset-JSON equivalent.
     *
     * <p>The {@code text} type and partial, incomplete, duration and interval date/time
     * representations are serialized as strings.</p>
     *
     * @param item The ODM item metadata for the column.
     * @return The Dataset-JSON data type, or {@code null} when no mapping exists.
     */
    @Nullable
    public static DataType toDatasetJsonDataType(@Nullable final Item item) {
        // A null item, or one with a blank data type, has no mapping.
        if (item == null) {
            return null;
        }

        final String opdDataType = StringSupport.stripToNull(item.getDataType());
        if (opdDataType == null) {
            return null;
        }

        // Locale.ROOT keeps upper-casing independent of the default locale, so "datetime" still
        // matches under locales with special casing of "i".
        switch (opdDataType.toUpperCase(Locale.ROOT)) {
            case "TEXT":
                return DataType.STRING;
            case "INTEGER":
                return DataType.INTEGER;
            case "FLOAT":
                return DataType.FLOAT;
            case "DATETIME":
                return DataType.DATETIME;
            case "DATE":
                return DataType.DATE;
            case "TIME":
                return DataType.TIME;
            case "PARTIALDATE":
            case "PARTIALTIME":
            case "PARTIALDATETIME":
            case "INCOMPLETEDATETIME":
            case "DURATIONDATETIME":
            case "INTERVALDATETIME":
                return DataType.STRING;
            default:
                // Fall back to matching the Dataset-JSON data type name directly.
                return DataType.parseIgnoreCase(opdDataType);
        }
    }

    /**
     * Resolves the effective Dataset-JSON data type for a column based on the observed values
     * in the Dataset-JSON document and the Define-XML item metadata for that column.
     *
     * @param inferredDataType The data type inferred from the Dataset-JSON column values.
     * @param defineDataType   The Dataset-JSON data type derived from Define-XML column
     *                         metadata, or {@code null} when Define-XML is unavailable.
     * @return The data type that should be reported in the Dataset-JSON column metadata.
     */
    @Nonnull
    public static DataType resolveColumnDataType(@Nullable final DataType inferredDataType,
                                                 @Nullable final DataType defineDataType) {
        // Same rules as the three-argument overload but without the variable-name FLOAT promotion.
        if (defineDataType != null
                && isTemporal(defineDataType)
                && inferredDataType == DataType.STRING) {
            return defineDataType;
        }

        if (defineDataType == DataType.FLOAT && isIntegerOrDecimal(inferredDataType)) {
            return defineDataType;
        }

        return inferredDataType != null
                ? inferredDataType
                : (defineDataType != null ? defineDataType : DataType.STRING);
    }

    private static boolean isTemporal(@Nonnull final DataType dataType) {
        return dataType == DataType.DATE
                || dataType == DataType.DATETIME
                || dataType == DataType.TIME;
    }

    private static boolean isIntegerOrDecimal(@Nullable final DataType dataType) {
        return dataType == DataType.INTEGER || dataType == DataType.DECIMAL;
    }

    /**
     * Matched case-sensitively, by suffix for the standard-result and range columns and exactly
     * for the rest.
     */
    private static boolean isStandardFloatVariableName(@Nullable final String variableName) {
        if (variableName == null) {
            return false;
        }

        return variableName.endsWith("STRESN")
                || variableName.endsWith("STNRLO")
                || variableName.endsWith("STNRHI")
                || "CMDOSE".equals(variableName)
                || "CVSTRESN".equals(variableName)
                || "FTORRES".equals(variableName)
                || "FTSTRESC".equals(variableName)
                || "FTSTRESN".equals(variableName)
                || "VISITNUM".equals(variableName);
    }
}
