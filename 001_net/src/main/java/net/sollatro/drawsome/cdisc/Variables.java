/*
 * Gathers variable names, name suffixes and placeholder texts as string constants in a class that
 * cannot be instantiated. Each individual variable's value equals its field name, each suffix
 * constant's value is its field name without _SUFFIX, and only the three special values differ in
 * form. Many variable names are a two-letter domain code joined to one of the suffixes, so the two
 * groups overlap in text.
 */
package net.sollatro.drawsome.cdisc;

/**
 * Final with only a private constructor, so the class serves solely as a holder for its static
 * fields.
 */
public final class Variables {

    // Special values
    public static final String ADAM_WILDCARD = "*"; // Wildcard for ADaM variable names
    /**
     * Both placeholders are two characters long, the same length as two-letter domain codes such
     * as AE or LB.
     */
    public static final String UNDERSCORE_DOMAIN_PLACEHOLDER = "__"; // Domain placeholder written with underscores (e.g. __RESCAT)
    public static final String DASH_DOMAIN_PLACEHOLDER = "--"; // Domain placeholder written with dashes (e.g. --RESCAT)

    // Assorted individual variables
    public static final String AEACN = "AEACN";
    /**
     * From here through AETRTEM the names start with the AE domain code, and several are that code
     * plus a suffix below: AEDECOD is "AE" followed by DECOD_SUFFIX, and AESTDY is "AE" followed
     * by STDY_SUFFIX.
     */
    public static final String AEBODSYS = "AEBODSYS";
    public static final String AEDECOD = "AEDECOD";
    public static final String AEENDTC = "AEENDTC";
    public static final String AEENDY = "AEENDY";
    public static final String AEENRF = "AEENRF";
    public static final String AEMODIFY = "AEMODIFY";
    public static final String AEOCCUR = "AEOCCUR";
    public static final String AEREL = "AEREL";
    public static final String AESEQ = "AESEQ";
    public static final String AESER = "AESER";
    public static final String AESEV = "AESEV";
    public static final String AESPID = "AESPID";
    public static final String AESTDTC = "AESTDTC";
    public static final String AESTDY = "AESTDY";
    public static final String AETERM = "AETERM";
    public static final String AETRTEM = "AETRTEM";
    public static final String AGE = "AGE";
    public static final String ANL01FL = "ANL01FL";
    public static final String APID = "APID";
    public static final String ARMCD = "ARMCD";
    public static final String AVAL = "AVAL";
    public static final String AVALC = "AVALC";
    public static final String AVISIT = "AVISIT";
    public static final String CMFAST = "CMFAST";
    public static final String COUNTRY = "COUNTRY";
    public static final String DAORRES = "DAORRES";
    public static final String DATEST = "DATEST";
    public static final String DATESTCD = "DATESTCD";
    public static final String DOMAIN = "DOMAIN";
    public static final String DSDECOD = "DSDECOD";
    public static final String EFFFL = "EFFFL";
    public static final String EPOCH = "EPOCH";
    public static final String FATESTCD = "FATESTCD";
    /**
     * HLGT, HLT and LLT have exactly the text of HLGT_SUFFIX, HLT_SUFFIX and LLT_SUFFIX, so a bare
     * name also passes an endsWith check against its own suffix.
     */
    public static final String HLGT = "HLGT";
    public static final String HLT = "HLT";
    public static final String IDVAR = "IDVAR";
    public static final String IDVARVAL = "IDVARVAL";
    public static final String LBBLFL = "LBBLFL";
    public static final String LBCAT = "LBCAT";
    public static final String LBDTC = "LBDTC";
    public static final String LBMETHOD = "LBMETHOD";
    /**
     * LBORRES and LBORRESU are "LB" plus ORRES_SUFFIX and ORRESU_SUFFIX; LBORRESU ends in U, so it
     * does not match ORRES_SUFFIX.
     */
    public static final String LBORRES = "LBORRES";
    public static final String LBORRESU = "LBORRESU";
    public static final String LBSCAT = "LBSCAT";
    public static final String LBSPEC = "LBSPEC";
    public static final String LBSTDTC = "LBSTDTC";
    public static final String LBSTRESC = "LBSTRESC";
    public static final String LBSTRESU = "LBSTRESU";
    public static final String LBTESTCD = "LBTESTCD";
    public static final String LLT = "LLT";
    /**
     * PARAM and PARAMCD equal PARAM_SUFFIX and PARAMCD_SUFFIX; PARAMCD does not end in PARAM, so
     * the two never match the same endsWith check.
     */
    public static final String PARAM = "PARAM";
    public static final String PARAMCD = "PARAMCD";
    public static final String QLABEL = "QLABEL";
    public static final String QNAM = "QNAM";
    public static final String QORIG = "QORIG";
    public static final String QSCAT = "QSCAT";
    public static final String QSTEST = "QSTEST";
    public static final String QSTESTCD = "QSTESTCD";
    public static final String QVAL = "QVAL";
    public static final String RDOMAIN = "RDOMAIN";
    public static final String RELID = "RELID";
    public static final String SAFFL = "SAFFL";
    public static final String SEX = "SEX";
    public static final String SPDEVID = "SPDEVID";
    public static final String STSPRMCD = "STSPRMCD";
    public static final String STUDYID = "STUDYID";
    public static final String SUBJID = "SUBJID";
    public static final String TRT01AN = "TRT01AN";
    public static final String TRTAN = "TRTAN";
    public static final String TRTEMFL = "TRTEMFL";
    public static final String TRTP = "TRTP";
    public static final String TSPARM = "TSPARM";
    /**
     * TSPARMCD is "TS" plus PARMCD_SUFFIX; the TX names below repeat the same four endings with
     * the TX code.
     */
    public static final String TSPARMCD = "TSPARMCD";
    public static final String TSVAL = "TSVAL";
    public static final String TSVALCD = "TSVALCD";
    public static final String TXPARM = "TXPARM";
    public static final String TXPARMCD = "TXPARMCD";
    public static final String TXVAL = "TXVAL";
    public static final String TXVALCD = "TXVALCD";
    public static final String USUBJID = "USUBJID";
    public static final String VISITNUM = "VISITNUM";
    public static final String VSDTC = "VSDTC";
    /**
     * VSDY is "VS" plus DY_SUFFIX, and VSORRES is "VS" plus ORRES_SUFFIX.
     */
    public static final String VSDY = "VSDY";
    public static final String VSORRES = "VSORRES";
    public static final String VSSEQ = "VSSEQ";
    public static final String VSSTRESN = "VSSTRESN";
    public static final String VSTESTCD = "VSTESTCD";

    // Variable prefixes/suffixes
    public static final String BDSYCD_SUFFIX = "BDSYCD";
    /**
     * Suffix values carry no domain code; prefixing a two-letter code yields full names such as
     * LBSTRESC from "LB" and STRESC_SUFFIX.
     */
    public static final String BODSYS_SUFFIX = "BODSYS";
    public static final String CAT_SUFFIX = "CAT";
    public static final String DECOD_SUFFIX = "DECOD";
    public static final String DTC_SUFFIX = "DTC";
    public static final String DUR_SUFFIX = "DUR";
    public static final String DY_SUFFIX = "DY";
    public static final String ELTM_SUFFIX = "ELTM";
    public static final String ENDY_SUFFIX = "ENDY";
    /**
     * HLGTCD and HLGT share a start but neither ends with the other, so no name matches both;
     * HLTCD and HLT, LLTCD and LLT, PARMCD and PARM, SOCCD and SOC, and TESTCD and TEST behave the
     * same way.
     */
    public static final String HLGTCD_SUFFIX = "HLGTCD";
    public static final String HLGT_SUFFIX = "HLGT";
    public static final String HLTCD_SUFFIX = "HLTCD";
    public static final String HLT_SUFFIX = "HLT";
    public static final String LLTCD_SUFFIX = "LLTCD";
    public static final String LLT_SUFFIX = "LLT";
    public static final String METHOD_SUFFIX = "METHOD";
    public static final String ORRESU_SUFFIX = "ORRESU";
    public static final String ORRES_SUFFIX = "ORRES";
    public static final String PARAMCD_SUFFIX = "PARAMCD";
    public static final String PARAM_SUFFIX = "PARAM";
    public static final String PARMCD_SUFFIX = "PARMCD";
    public static final String PARM_SUFFIX = "PARM";
    public static final String PTCD_SUFFIX = "PTCD";
    /**
     * SCAT ends with CAT, so LBSCAT passes endsWith checks for both SCAT_SUFFIX and CAT_SUFFIX;
     * QSCAT, which is "QS" plus CAT_SUFFIX, also ends in SCAT, so an endsWith check alone cannot
     * tell the two apart.
     */
    public static final String SCAT_SUFFIX = "SCAT";
    public static final String SOCCD_SUFFIX = "SOCCD";
    public static final String SOC_SUFFIX = "SOC";
    public static final String SPEC_SUFFIX = "SPEC";
    /**
     * STDY and ENDY both end with DY, so AESTDY and AEENDY pass a DY_SUFFIX check just as VSDY
     * does.
     */
    public static final String STDY_SUFFIX = "STDY";
    public static final String STRESC_SUFFIX = "STRESC";
    public static final String STRESU_SUFFIX = "STRESU";
    public static final String TESTCD_SUFFIX = "TESTCD";
    public static final String TEST_SUFFIX = "TEST";
    /**
     * AVAL, QVAL, TSVAL and TXVAL end with VAL_SUFFIX, while AVALC, TSVALCD and TXVALCD do not.
     */
    public static final String VAL_SUFFIX = "VAL";

    /** This class is not instantiable. */
    private Variables() {
    }
}
