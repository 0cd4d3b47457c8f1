/*
 * Defines the header text for each column of the Datasets sheet as string constants, implicitly
 * public static final, so an implementing class can name them without qualification.
 */
package net.sollatro.define.excel.sheets;

/**
 * Interface for descriptions of columns in the "Datasets" sheet
 */
public interface DatasetColumns
{

    public final static String
        DATASET             =   "Dataset";

    public final static String
        VARIANT             =   "Variant";

    public final static String
        LABEL               =   "Label";

    public final static String
        DESCRIPTION         =   "Description";

    public final static String
        CLASS               =   "Class";

    /**
     * The header text has no space, so it must be matched exactly as SubClass.
     */
    public final static String
        SUB_CLASS           =   "SubClass";

    public final static String
        STRUCTURE           =   "Structure";

    public final static String
        KEY_VARIABLES       =   "Key Variables";

    public final static String
        STANDARD            =   "Standard";

    public final static String
        PROTOTYPE           =   "Prototype";

    public final static String
        HAS_NO_DATA         =   "Has No Data";

    public final static String
        REPEATING           =   "Repeating";

    public final static String
        REFERENCE_DATA      =   "Reference Data";

    /**
     * COMMENT, DEVELOPER_NOTES, HAS_NO_DATA and SPEC_COLUMN_VALUES share both name and text with
     * VariableColumns. A class implementing both interfaces must qualify these names where it uses
     * them, because Java rejects an unqualified reference to a field inherited from two interfaces
     * as ambiguous.
     */
    public final static String
        COMMENT             =   "Comment";

    public final static String
        DEVELOPER_NOTES     =   "Developer Notes";

    public final static String
        FILENAME            =   "Filename";

    public final static String
        FILE_FORMAT         =   "File Format";

    public final static String
        FILE_FORMAT_OPTIONS =   "File Format Options";

    public final static String
        SPEC_COLUMN_VALUES  =   "Spec Column Values";

}
