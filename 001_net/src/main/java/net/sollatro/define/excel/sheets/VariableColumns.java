/*
 * Defines the header text for each column of the Variables sheet as string constants, implicitly
 * public static final, so implementing classes can use them without qualification. It holds every
 * ValueLevelColumns constant but WHERE_CLAUSE, with identical text. It adds columns such as
 * DESCRIPTION, CORE, COMMON, ROLE, BLINDED and NAME_OVERRIDE.
 */
package net.sollatro.define.excel.sheets;

/**
 * Interface for descriptions of columns in the "Variables" sheet
 */
public interface VariableColumns
{

    public final static String
        ORDER                   = "Order";

    public final static String
        DATASET                 = "Dataset";

    public final static String
        VARIABLE                = "Variable";

    public final static String
        VARIANT                 = "Variant";

    public final static String
        LABEL                   = "Label";

    /**
     * Same text as DatasetColumns.DESCRIPTION.
     */
    public final static String
        DESCRIPTION             = "Description";

    public final static String
        DATA_TYPE               = "Data Type";

    public final static String
        LENGTH                  = "Length";

    public final static String
        SIGNIFICANT_DIGITS      = "Significant Digits";

    public final static String
        FORMAT                  = "Format";

    public final static String
        CORE                    = "Core";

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
    
    /**
     * COMMON is declared here only, not in ValueLevelColumns or DatasetColumns.
     */
    public final static String
        COMMON                 = "Common";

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
        ROLE                    = "Role";

    /**
     * Same text as DatasetColumns.HAS_NO_DATA, but the two are separate constants, so changing one
     * leaves the other as it was.
     */
    public final static String
        HAS_NO_DATA             = "Has No Data";

    public final static String
        COMMENT                 = "Comment";

    public final static String
        DEVELOPER_NOTES         = "Developer Notes";

    public final static String
        BLINDED                 = "Blinded";

    /**
     * Headed Source Variables although the constant is named RAW_VARIABLES; lookups by this
     * constant match that text.
     */
    public final static String
        RAW_VARIABLES           = "Source Variables";

    public final static String
        SPEC_COLUMN_VALUES      = "Spec Column Values";

    /**
     * Another name and text mismatch: NAME_OVERRIDE stands for the column headed Target Variable.
     */
    public final static String
        NAME_OVERRIDE           = "Target Variable";

}
