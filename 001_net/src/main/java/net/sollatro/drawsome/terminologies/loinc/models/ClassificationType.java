package net.sollatro.drawsome.terminologies.loinc.models;

import javax.annotation.Nullable;

/**
 * A LOINC classification type.
 *
 * @see LoincTerm
 */
public enum ClassificationType
{
    /**
     * The laboratory code.
     */
    LABORATORY(ClassificationType.LABORATORY_CODE),

    /**
     * The clinical code.
     */
    CLINICAL(ClassificationType.CLINICAL_CODE),

    /**
     * The claims attachments code.
     */
    CLAIMS_ATTACHMENTS(ClassificationType.CLAIMS_ATTACHMENTS_CODE),

    /**
     * The surveys code.
     */
    SURVEYS(ClassificationType.SURVEYS_CODE);

    /**
     * Public compile-time constants so the switch in parse can use them as case labels. The enum
     * constants refer to them by qualified name because they are declared later.
     */
    public static final int LABORATORY_CODE = 1;

    public static final int CLINICAL_CODE = 2;

    public static final int CLAIMS_ATTACHMENTS_CODE = 3;

    public static final int SURVEYS_CODE = 4;

    private final int code;

    ClassificationType(int code)
    {
        this.code = code;
    }

    /**
     * Parses the classification type from the code.
     * @param code the code of the classification type.
     * @return the corresponding classification type, if it is defined; <code>null</code>, otherwise.
     */
    @Nullable
    public static ClassificationType parse(int code)
    {
        // Only 1 through 4 map to a type. Any other value, including 0 or a negative one, gives
        // null.
        switch (code)
        {
            case LABORATORY_CODE:
                return LABORATORY;

            case CLINICAL_CODE:
                return CLINICAL;

            case CLAIMS_ATTACHMENTS_CODE:
                return CLAIMS_ATTACHMENTS;

            case SURVEYS_CODE:
                return SURVEYS;

            default:
                return null;
        }
    }

    /**
     * The inverse of parse: parse(t.getCode()) returns t for every constant.
     */
    public int getCode()
    {
        return this.code;
    }
}
