/*
 * Maps CDISC controlled-terminology standards to enum constants, each with a display literal, a
 * terminology name and a sort priority. Two static parsers turn free text into a constant.
 * parseIgnoreCase needs an exact, case-folded match against a fixed set of spellings, while
 * parseLoosely accepts any string that contains a known spelling and settles overlaps by the order
 * of its checks. Both parsers return UNKNOWN rather than null when nothing matches, and
 * getPriorityComparator orders constants by their private priority.
 */
package net.sollatro.drawsome.cdisc.metadata;

import java.util.Comparator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

import org.apache.commons.lang3.StringUtils;

public enum TerminologyType implements LiteralEnum
{
    /**
     * UNKNOWN has a null literal and name and priority 0, so the ascending priority comparator
     * sorts it ahead of every named standard.
     */
    UNKNOWN(null, null, 0),
    SDTM("SDTM", "SDTM-CT", 3),
    /**
     * ADAM has the highest priority, 4, so it sorts after SDTM (3), SEND (2) and the six standards
     * at priority 1, which compare as equal to one another.
     */
    ADAM("ADaM", "ADaM-CT", 4),
    SEND("SEND", "SEND-CT", 2),
    CDASH("CDASH", "CDASH-CT", 1),
    /**
     * The literal here is "QRS", but both parsers also map the spellings QS, QS-FT, QSFT and COA
     * to this constant.
     */
    QS("QRS", "QRS-CT", 1),
    DEFINE("Define-XML", "Define-XML-CT", 1),
    DDF("DDF", "DDF-CT", 1),
    PROTOCOL("Protocol", "Protocol-CT", 1),
    GLOSSARY("Glossary", "Glossary-CT", 1);

    // Literal values for CDISC terminology documents
    public static final String SDTM_LITERAL = "SDTM";
    /**
     * These constants repeat the enum literals so that the switch in parseIgnoreCase can use them
     * as compile-time case labels.
     */
    public static final String SDTM_NAME_LITERAL = "SDTM-CT";
    public static final String ADAM_LITERAL = "ADaM";
    public static final String ADAM_NAME_LITERAL = "ADaM-CT";
    public static final String SEND_LITERAL = "SEND";
    public static final String SEND_NAME_LITERAL = "SEND-CT";
    public static final String CDASH_LITERAL = "CDASH";
    public static final String CDASH_NAME_LITERAL = "CDASH-CT";
    public static final String QS_LITERAL = "QRS";
    public static final String QS_NAME_LITERAL = "QRS-CT";
    /**
     * These alias spellings are used only by the parsers and are not the literal of any constant.
     */
    private static final String QS_SHORT_LITERAL = "QS";
    private static final String COA_LITERAL = "COA";
    private static final String QS_FT_LITERAL = "QS-FT";
    private static final String QS_FT_SHORT_LITERAL = "QSFT";
    private static final String DEFINE_LITERAL = "Define-XML";
    private static final String DEFINE_NAME_LITERAL = "Define-XML-CT";
    private static final String DDF_LITERAL = "DDF";
    private static final String DDF_NAME_LITERAL = "DDF-CT";
    private static final String PROTOCOL_LITERAL = "Protocol";
    private static final String PROTOCOL_NAME_LITERAL = "Protocol-CT";
    private static final String GLOSSARY_LITERAL = "Glossary";
    private static final String GLOSSARY_NAME_LITERAL = "Glossary-CT";

    /**
     * Built once and shared, this comparator reads the private priority getter.
     */
    private static final Comparator<TerminologyType> PRIORITY_COMPARATOR = Comparator.comparingInt(TerminologyType::getPriority);

    @Nullable private final String literal;
    @Nullable private final String name;
    private final int priority;

    TerminologyType(@Nullable String literal, @Nullable String name, int priority)
    {
        this.literal = literal;
        this.name = name;
        this.priority = priority;
    }

    @Nullable public String getLiteral() { return literal; }

    @Nullable public String getTerminologyName() { return name; }

    private int getPriority() { return priority; }

    @Nonnull public static TerminologyType parseIgnoreCase(@Nullable String literal)
    {
        if (literal == null)
            return UNKNOWN;

        // The input is upper-cased before the switch, so a case label can only match if it is
        // written entirely in upper case.
        switch (literal.toUpperCase())
        {
            case SDTM_LITERAL:
                return SDTM;
            // Upper-cased input can never equal ADAM_LITERAL, which has a lowercase letter, so
            // this label is the upper-case spelling; the Define-XML, Protocol and Glossary labels
            // below follow the same rule.
            case "ADAM":
                return ADAM;
            case SEND_LITERAL:
                return SEND;
            case CDASH_LITERAL:
                return CDASH;
            // Input "define-xml" upper-cases to "DEFINE-XML" and lands here, as does "def-xml".
            case "DEF-XML":
            case "DEFINE-XML":
                return DEFINE;
            // Five spellings fold into QS; for example "qsft" upper-cases to "QSFT" and returns
            // QS.
            case COA_LITERAL:
            case QS_FT_LITERAL:
            case QS_FT_SHORT_LITERAL:
            case QS_SHORT_LITERAL:
            case QS_LITERAL:
                return QS;
            case DDF_LITERAL:
                return DDF;
            case "PROTOCOL":
                return PROTOCOL;
            case "GLOSSARY":
                return GLOSSARY;
            default:
                // Any spelling not listed gives UNKNOWN, never null.
                return UNKNOWN;
        }
    }

    @Nonnull public static TerminologyType parseLoosely(@Nullable String standardName)
    {
        // StringUtils.containsIgnoreCase returns false for a null input, so null falls through
        // every check to UNKNOWN. The first check that matches wins: "SDTM and ADaM" returns SDTM.
        if (StringUtils.containsIgnoreCase(standardName, SDTM_LITERAL))
            return SDTM;
        if (StringUtils.containsIgnoreCase(standardName, ADAM_LITERAL))
            return ADAM;
        if (StringUtils.containsIgnoreCase(standardName, SEND_LITERAL))
            return SEND;
        // QS is tested before CDASH, so a string containing both, such as "CDASH QS", returns QS.
        if (StringUtils.containsIgnoreCase(standardName, QS_LITERAL) ||
            StringUtils.containsIgnoreCase(standardName, QS_SHORT_LITERAL) ||
            StringUtils.containsIgnoreCase(standardName, COA_LITERAL) ||
            StringUtils.containsIgnoreCase(standardName, QS_FT_LITERAL) ||
            StringUtils.containsIgnoreCase(standardName, QS_FT_SHORT_LITERAL))
            return QS;
        if (StringUtils.containsIgnoreCase(standardName, CDASH_LITERAL))
            return CDASH;
        if (StringUtils.containsIgnoreCase(standardName, DEFINE_LITERAL) ||
            StringUtils.containsIgnoreCase(standardName, "DEF-XML"))
            return DEFINE;
        if (StringUtils.containsIgnoreCase(standardName, DDF_LITERAL))
            return DDF;
        if (StringUtils.containsIgnoreCase(standardName, PROTOCOL_LITERAL))
            return PROTOCOL;
        if (StringUtils.containsIgnoreCase(standardName, GLOSSARY_LITERAL))
            return GLOSSARY;

        return UNKNOWN;
    }

    /**
     * Returns the same shared instance on each call.
     */
    @Nonnull public static Comparator<TerminologyType> getPriorityComparator() { return PRIORITY_COMPARATOR; }
}
