/*
 * Narrows an item data type to one of three evaluation kinds: integer and float keep their kind,
 * while a null type and every other type fall back to string.
 */
package net.sollatro.drawsome.cdisc.conditions.evaluation;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.models.enums.DataType;

/**
 * Equivalent to CDISC data types but only for string, integer, and float.
 */
public enum VariableType {
    STRING, INTEGER, FLOAT;

    @Nonnull
    static VariableType fromItemDataType(@Nullable String dataTypeString) {
        DataType dataType = DataType.parseIgnoreCase(dataTypeString);

        return fromItemDataType(dataType);
    }

    @Nonnull
    static VariableType fromItemDataType(@Nullable DataType dataType) {
        // A null type, whether passed in or produced by parsing, is treated as string rather than
        // rejected.
        if (dataType == null) {
            return STRING;
        }

        switch (dataType) {
            case INTEGER:
                return INTEGER;
            case FLOAT:
                return FLOAT;
            default:
                return STRING;
        }
    }
}
