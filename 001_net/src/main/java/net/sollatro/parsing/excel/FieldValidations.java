/*
 * Static checks of single cell values that report a failure on a parse instead of throwing.
 */
package net.sollatro.parsing.excel;

/**
 * Checks of single field values; a failed check is raised as an error on the given parse.
 */
public final class FieldValidations {

    private FieldValidations() {
    }

    public static void checkMaxlength(RowIdentifier identifier, String field, String value, int maxLength,
            ValidatedExcelParse parse) {
        // A null value passes; with maxLength 8, a 10-character value is reported as "is 10
        // characters long, the maximum is 8".
        if (value != null && value.length() > maxLength) {
            parse.error(identifier, "'%s' is %d characters long, the maximum is %d", field, value.length(), maxLength);
        }
    }
}
