package net.sollatro.drawsome.cdisc;

/**
 * Contains domain name constants.
 */
public final class Domains {
  // Special domain constants.
  public static final String ADAMOTHER = "ADAMOTHER";  // All ADaM, except BDS and OCCDS, that do not have specific domain records.
  /**
   * These are classification labels, not dataset names, so they can be told apart from the
   * standard domains below.
   */
  public static final String BDS = "BDS";  // Basic Data Structure
  public static final String EVENTS = "EVENTS";  // A general classification for all event complex datasets
  public static final String FINDINGS = "FINDINGS";  // A general classification for all findings complex datasets
  public static final String MDBDS = "MDBDS";  // Multi-Dimensional BDS classification
  public static final String SUPPQUAL = "SUPPQUAL";  // SDTM records with no explicitly defined domain.
  public static final String UNRECOGNIZED = "UNRECOGNIZED";  // Catch-all for datasets not identified as standard domains.

  // Standard domain constants
  public static final String ADAE = "ADAE";
  /**
   * Names are plain upper-case strings, and String comparison is case-sensitive.
   */
  public static final String ADLB = "ADLB";
  public static final String ADQSADAS = "ADQSADAS";
  public static final String ADSL = "ADSL";
  public static final String AE = "AE";
  public static final String APAE = "APAE";
  public static final String CM = "CM";
  public static final String DA = "DA";
  public static final String DM = "DM";
  public static final String DS = "DS";
  public static final String EX = "EX";
  public static final String FA = "FA";
  public static final String LB = "LB";
  public static final String LBCH = "LBCH";
  public static final String LBHE = "LBHE";
  public static final String LBUR = "LBUR";
  public static final String MH = "MH";
  public static final String QS = "QS";
  /**
   * Each SUPP constant is SUPP_PREFIX followed by its parent domain, e.g. SUPPLBCH is "SUPP" +
   * LBCH. Keep that pairing when adding one.
   */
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

  // Domain prefixes
  public static final String AP_PREFIX = "AP";
  /**
   * SQAP_PREFIX begins with SQ_PREFIX, so a startsWith test on "SQ" also accepts SQAP names. Test
   * the longer prefix first where the two must be told apart.
   */
  public static final String SUPP_PREFIX = "SUPP";
  public static final String SQ_PREFIX = "SQ";
  public static final String SQAP_PREFIX = "SQAP";
  public static final String AD_PREFIX = "AD";
  public static final String AX_PREFIX = "AX";
  
  private Domains() {
    // Private constructor to disallow instantiation.
  }
}
