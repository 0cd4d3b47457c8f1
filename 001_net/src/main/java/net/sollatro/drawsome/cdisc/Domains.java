package net.sollatro.drawsome.cdisc;

/**
 * Holds dataset and class names as plain strings. Because names are compared as text, several of
 * them share leading letters with the prefixes below.
 */
public final class Domains {

    // Special names
    public static final String ADAMOTHER = "ADAMOTHER"; // Represents ADaM OTHER classes in tests and logic
    public static final String BDS = "BDS"; // Represents BDS class in TA specification
    public static final String EVENTS = "EVENTS"; // Represents EVENTS class in TA specification
    public static final String FINDINGS = "FINDINGS"; // Respresents FINDINGS class in TA specification
    public static final String MDBDS = "MDBDS"; // Represents MDBDS class in TA specification
    public static final String SUPPQUAL = "SUPPQUAL"; // Used in metadata when a domain is used by multiple Supp-- datasets
    public static final String UNRECOGNIZED = "UNRECOGNIZED"; // Used if the domain does not match a specific SDTM/ADaM

    public static final String GLOBAL = "GLOBAL"; // Used for rules that apply across all datasets
    public static final String DEFINE = "DEFINE"; // Used for Define.xml
    public static final String ADAE = "ADAE";
    public static final String ADLB = "ADLB";
    public static final String ADQSADAS = "ADQSADAS";
    public static final String ADSL = "ADSL";
    public static final String AE = "AE";
    public static final String APAE = "APAE";
    public static final String CLINSITE = "CLINSITE";
    public static final String CM = "CM";
    public static final String DA = "DA";
    public static final String DE = "DE";
    public static final String DI = "DI";
    public static final String DM = "DM";
    public static final String DO = "DO";
    public static final String DR = "DR";
    public static final String DS = "DS";
    public static final String DT = "DT";
    public static final String DU = "DU";
    public static final String DX = "DX";
    public static final String EX = "EX";
    public static final String FA = "FA";
    public static final String LB = "LB";
    public static final String LBCH = "LBCH";
    public static final String LBHE = "LBHE";
    public static final String LBUR = "LBUR";
    public static final String MH = "MH";
    public static final String OI = "OI";
    public static final String POOLDEF = "POOLDEF";
    public static final String QS = "QS";
    public static final String RELREC = "RELREC";
    public static final String SUPPAE = "SUPPAE";
    public static final String SUPPDM = "SUPPDM";
    public static final String SUPPLB = "SUPPLB";
    public static final String SUPPLBCH = "SUPPLBCH";
    public static final String SUPPLBHE = "SUPPLBHE";
    public static final String SUPPLBUR = "SUPPLBUR";
    public static final String SV = "SV";
    public static final String TS = "TS";
    public static final String TV = "TV";
    public static final String TX = "TX";
    public static final String VS = "VS";

    // Individual dataset prefixes
    public static final String AP_PREFIX = "AP"; // Used for Associated Persons (e.g. APFA)
    /**
     * A supplemental dataset name is this prefix plus the parent domain, e.g. "SUPP" + "LBCH"
     * gives SUPPLBCH. SUPPQUAL also starts with this prefix, so a prefix test alone does not
     * separate it from per-domain datasets.
     */
    public static final String SUPP_PREFIX = "SUPP"; // Used on supplemental qualifier datasets
    public static final String SQ_PREFIX = "SQ"; // Used on TES special qualifiers
    public static final String SQAP_PREFIX = "SQAP"; // Used on Associated Persons (e.g. APFA) special qualifiers
    public static final String AD_PREFIX = "AD"; // Used on ADAM BDS domain
    public static final String AX_PREFIX = "AX"; // Used on ADAM OTHER domain

    /** This class is not instantiable. */
    private Domains() {
    }
}
