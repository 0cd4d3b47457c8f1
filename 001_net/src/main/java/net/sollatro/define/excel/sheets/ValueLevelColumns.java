/*
 * Defines the header text for each column of the ValueLevel sheet as string constants. Every
 * constant except WHERE_CLAUSE reappears in VariableColumns under the same name with the same
 * text, so a change to one header usually means checking the other interface too. A class
 * implementing both must qualify the shared names, since Java treats them as ambiguous.
 */
package net.sollatro.define.excel.sheets;

/**
 * Interface for descriptions of columns in the "ValueLevel" sheet
 */
public interface ValueLevelColumns
{

    /**
     * Same text as CodeListColumns.ORDER.
     */
    public final static String
        ORDER                   = "Order";

    public final static String
        DATASET                 = "Dataset";

    public final static String
        VARIABLE                = "Variable";

    public final static String
        VARIANT                 = "Variant";

    /**
     * WHERE_CLAUSE is the only column here with no counterpart in VariableColumns.
     */
    public final static String
        WHERE_CLAUSE            = "Where Clause";

    public final static String
        LABEL                   = "Label";

    public final static String
        DATA_TYPE               = "Data Type";

    public final static String
        LENGTH                  = "Length";

    public final static String
        SIGNIFICANT_DIGITS      = "Significant Digits";

    public final static String
        FORMAT                  = "Format";

    public final static String
        MANDATORY               = "Mandatory";

    public final static String
        ASSIGNED_VALUE          = "Assigned Value";

    public final static String
        CODELIST                = "Codelist";

    public final static String
        DECODED_VARIABLE        = "Decoded Variable";

    public final static String
        CODELIST_EXPECTED       = "Codelist Expected";

    public final static String
        EXPECTED_CODELIST_ID    = "Expected Codelist ID";

    public final static String
        EXPECTED_CODELIST_NAME  = "Expected Codelist Name";

    public final static String
        ORIGIN                  = "Origin";

    public final static String
        SOURCE                  = "Source";

    public final static String
        PAGES                   = "Pages";

    public final static String
        METHOD                  = "Method";

    public final static String
        PREDECESSOR             = "Predecessor";

    public final static String
        COMMENT                 = "Comment";

    public final static String
        DEVELOPER_NOTES         = "Developer Notes";

    /**
     * The constant name and its text differ: code that refers to RAW_VARIABLES works with a column
     * headed Source Variables, and VariableColumns uses the same pairing.
     */
    public final static String
        RAW_VARIABLES           = "Source Variables";

    public final static String
        SPEC_COLUMN_VALUES      = "Spec Column Values";

}
