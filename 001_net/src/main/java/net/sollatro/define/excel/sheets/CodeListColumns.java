/*
 * Defines the header text for each column of the Codelists sheet as string constants. As interface
 * fields they are implicitly public static final, so an implementing class such as CodeListSheet
 * uses them by simple name as Column headers.
 */
package net.sollatro.define.excel.sheets;

/**
 * Interface for descriptions of columns in the "Codelists" sheet
 */
public interface CodeListColumns
{

    public final static String
        ID                          =  "ID";

    public final static String
        NAME                        =  "Name";

    /**
     * CodeListSheet adds this column only for Terminology specs, as it does EXTENSIBLE,
     * TERM_DESCRIPTION, SYNONYNMS and NCI_PREFERRED_TERM.
     */
    public final static String
        CODELIST_DESCRIPTION        =  "Codelist Description";

    public final static String
        EXTENSIBLE                  =  "Extensible";

    public final static String
        NCI_CODELIST_CODE           =  "NCI Codelist Code";

    public final static String
        DATA_TYPE                   =  "Data Type";

    public final static String
        TERMINOLOGY                 =  "Terminology";

    /**
     * CodeListSheet uses this column only for Define specs, where it is marked as since V2_1.
     */
    public final static String
        COMMENT                     =  "Comment";

    public final static String
        ORDER                       =  "Order";

    public final static String
        TERM                        =  "Term";

    public final static String
        NCI_TERM_CODE               =  "NCI Term Code";

    public final static String
        DECODED_VALUE               =  "Decoded Value";

    public final static String
        SYNONYNMS                   =  "Synonyms";

    public final static String
        TERM_DESCRIPTION            =  "Term Description";

    public final static String
        NCI_PREFERRED_TERM          =  "NCI Preferred Term";

}
