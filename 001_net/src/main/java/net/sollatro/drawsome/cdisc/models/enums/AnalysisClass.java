/*
 * Lists the analysis data structure classes, each with a text literal, a submission order,
 * integrated and medical-device flags, and the standard version it first applies to. parse maps
 * exact literal text to a constant and parseIgnoreCase upper-cases the text first; both return
 * null for null or unknown text. The shared comparator sorts classes by their order value.
 * isApplicable checks a standard version against the class's starting version.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import java.util.Comparator;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;
import net.sollatro.drawsome.models.Version;

/**
 * ADaM Data Structure Classes
 */
public enum AnalysisClass implements LiteralEnum {

    // region Values

    /** Data: Subject-Level Analysis Dataset */
    SUBJECT_LEVEL_ANALYSIS_DATASET(
            "SUBJECT LEVEL ANALYSIS DATASET", 1,
            false, false,
            new Version(1L, 0L)
    ),

    /** Data: Integrated Subject-Level Analysis Dataset */
    INTEGRATED_SUBJECT_LEVEL_ANALYSIS_DATASET(
            "INTEGRATED SUBJECT LEVEL ANALYSIS DATASET", 2,
            true, false,
            new Version(1L, 0L)
    ),

    /** Data: Device-Level Analysis Dataset */
    DEVICE_LEVEL_ANALYSIS_DATASET(
            "DEVICE LEVEL ANALYSIS DATASET", 3,
            false, true,
            new Version(1L, 1L)
    ),

    /** Data: Adverse Events Analysis Dataset */
    ADVERSE_EVENTS_ANALYSIS_DATASET(
            "ADVERSE EVENTS ANALYSIS DATASET", 4,
            false, false,
            new Version(1L, 1L)
    ),

    /** Data: Basic Data Structure */
    BASIC_DATA_STRUCTURE(
            "BASIC DATA STRUCTURE", 5,
            false, false,
            new Version(1L, 0L)
    ),

    /** Data: Integrated Basic Data Structure */
    INTEGRATED_BASIC_DATA_STRUCTURE(
            "INTEGRATED BASIC DATA STRUCTURE", 6,
            true, false,
            new Version(1L, 0L)
    ),

    /** Data: Medical Device Basic Data Structure */
    MEDICAL_DEVICE_BASIC_DATA_STRUCTURE(
            "MEDICAL DEVICE BASIC DATA STRUCTURE", 7,
            false, true,
            new Version(1L, 1L)
    ),

    /** Data: Occurrence Data Structure */
    OCCURRENCE_DATA_STRUCTURE(
            "OCCURRENCE DATA STRUCTURE", 8,
            false, false,
            new Version(1L, 1L)
    ),

    /** Data: Integrated Occurrence Data Structure */
    INTEGRATED_OCCURRENCE_DATA_STRUCTURE(
            "INTEGRATED OCCURRENCE DATA STRUCTURE", 9,
            true, false,
            new Version(1L, 1L)
    ),

    /** Data: Medical Device Occurrence Data Structure */
    MEDICAL_DEVICE_OCCURRENCE_DATA_STRUCTURE(
            "MEDICAL DEVICE OCCURRENCE DATA STRUCTURE", 10,
            false, true,
            new Version(1L, 1L)
    ),

    /** Data: Reference Data Structure */
    REFERENCE_DATA_STRUCTURE(
            "REFERENCE DATA STRUCTURE", 11,
            false, false,
            new Version(1L, 1L)
    ),

    /** Data: Other (Not Subject-based) */
    ADAM_OTHER(
            "ADAM OTHER", 12,
            false, false,
            new Version(1L, 0L)
    );

    // endregion

    // region Literals

    private static final String SUBJECT_LEVEL_ANALYSIS_DATASET_LITERAL = "SUBJECT LEVEL ANALYSIS DATASET";
    /**
     * These constants repeat the text passed to each constructor because switch case labels must
     * be compile-time constants. If a constructor literal changes without its constant, parse
     * stops recognising that class's own getLiteral text.
     */
    private static final String DEVICE_LEVEL_ANALYSIS_DATASET_LITERAL = "DEVICE LEVEL ANALYSIS DATASET";
    private static final String INTEGRATED_SUBJECT_LEVEL_ANALYSIS_DATASET_LITERAL = "INTEGRATED SUBJECT LEVEL ANALYSIS DATASET";
    private static final String ADVERSE_EVENTS_ANALYSIS_DATASET_LITERAL = "ADVERSE EVENTS ANALYSIS DATASET";
    private static final String BASIC_DATA_STRUCTURE_LITERAL = "BASIC DATA STRUCTURE";
    private static final String INTEGRATED_BASIC_DATA_STRUCTURE_LITERAL = "INTEGRATED BASIC DATA STRUCTURE";
    private static final String MEDICAL_DEVICE_BASIC_DATA_STRUCTURE_LITERAL = "MEDICAL DEVICE BASIC DATA STRUCTURE";
    private static final String OCCURRENCE_DATA_STRUCTURE_LITERAL = "OCCURRENCE DATA STRUCTURE";
    private static final String INTEGRATED_OCCURRENCE_DATA_STRUCTURE_LITERAL = "INTEGRATED OCCURRENCE DATA STRUCTURE";
    private static final String MEDICAL_DEVICE_OCCURRENCE_DATA_STRUCTURE_LITERAL = "MEDICAL DEVICE OCCURRENCE DATA STRUCTURE";
    private static final String REFERENCE_DATA_STRUCTURE_LITERAL = "REFERENCE DATA STRUCTURE";
    private static final String ADAM_OTHER_LITERAL = "ADAM OTHER";
    // endregion

    // region Fields

    @Nonnull
    private static final Comparator<AnalysisClass> SUBMISSION_COMPARATOR;

    // endregion

    // region Static Members

    static {
        // Sorts by the private order value, which runs 1 to 12 in declaration order; for example,
        // BASIC_DATA_STRUCTURE (5) sorts before ADAM_OTHER (12).
        SUBMISSION_COMPARATOR = Comparator.comparingInt(AnalysisClass::getOrder);
    }

    // endregion

    // region Members

    @Nonnull
    private final String literal;
    /**
     * Submission position read only by the comparator; each constant has a distinct value from 1
     * to 12.
     */
    private final int order;
    /**
     * True only for the three INTEGRATED_ constants.
     */
    private final boolean integrated;
    /**
     * True for the device-level analysis dataset and the two medical device structures.
     */
    private final boolean medicalDevice;
    /**
     * First standard version the class belongs to; isApplicable compares against it.
     */
    private final Version since;

    // endregion

    // region Constructors

    AnalysisClass(@Nonnull String literal, int order, boolean integrated, boolean medicalDevice, Version since) {
        this.literal = literal;
        this.order = order;
        this.integrated = integrated;
        this.medicalDevice = medicalDevice;
        this.since = since;
    }

    // endregion

    // region Static Methods

    @Nullable
    public static AnalysisClass parse(@Nullable String value) {
        // Null input gives null rather than an exception.
        if (value == null)
            return null;

        // Matching is exact and case-sensitive, so "Basic Data Structure" falls through to null
        // here.
        switch (value) {
            case SUBJECT_LEVEL_ANALYSIS_DATASET_LITERAL:
                return SUBJECT_LEVEL_ANALYSIS_DATASET;
            case DEVICE_LEVEL_ANALYSIS_DATASET_LITERAL:
                return DEVICE_LEVEL_ANALYSIS_DATASET;
            case INTEGRATED_SUBJECT_LEVEL_ANALYSIS_DATASET_LITERAL:
                return INTEGRATED_SUBJECT_LEVEL_ANALYSIS_DATASET;
            case ADVERSE_EVENTS_ANALYSIS_DATASET_LITERAL:
                return ADVERSE_EVENTS_ANALYSIS_DATASET;
            case BASIC_DATA_STRUCTURE_LITERAL:
                return BASIC_DATA_STRUCTURE;
            case INTEGRATED_BASIC_DATA_STRUCTURE_LITERAL:
                return INTEGRATED_BASIC_DATA_STRUCTURE;
            case MEDICAL_DEVICE_BASIC_DATA_STRUCTURE_LITERAL:
                return MEDICAL_DEVICE_BASIC_DATA_STRUCTURE;
            case OCCURRENCE_DATA_STRUCTURE_LITERAL:
                return OCCURRENCE_DATA_STRUCTURE;
            case INTEGRATED_OCCURRENCE_DATA_STRUCTURE_LITERAL:
                return INTEGRATED_OCCURRENCE_DATA_STRUCTURE;
            case MEDICAL_DEVICE_OCCURRENCE_DATA_STRUCTURE_LITERAL:
                return MEDICAL_DEVICE_OCCURRENCE_DATA_STRUCTURE;
            case REFERENCE_DATA_STRUCTURE_LITERAL:
                return REFERENCE_DATA_STRUCTURE;
            case ADAM_OTHER_LITERAL:
                return ADAM_OTHER;
        }

        // Unrecognised text yields null, so callers must check the result.
        return null;
    }

    @Nullable
    public static AnalysisClass parseIgnoreCase(@Nullable String value) {
        // Null is handled here because toUpperCase would throw on it.
        if (value == null)
            return null;

        // Every literal is upper case, so "basic data structure" becomes "BASIC DATA STRUCTURE"
        // and parses to BASIC_DATA_STRUCTURE.
        return parse(value.toUpperCase());
    }

    // endregion

    // region Methods

    @Override
    @Nonnull
    public String getLiteral() {
        return this.literal;
    }

    /**
     * One comparator instance, built in the static block, is shared by every caller.
     */
    @Nonnull
    public static Comparator<AnalysisClass> getSubmissionComparator() {
        return SUBMISSION_COMPARATOR;
    }

    private int getOrder() {
        return this.order;
    }

    public boolean isIntegrated() {
        return this.integrated;
    }

    public boolean isMedicalDevice() {
        return this.medicalDevice;
    }

    /**
     * Throws NullPointerException on a null version. Returns true when the given version is equal
     * to or later than the class's starting version. For example, DEVICE_LEVEL_ANALYSIS_DATASET
     * starts at 1.1, so it applies to a 1.1 standard but not to 1.0.
     */
    public boolean isApplicable(@Nonnull Version standardVersion) {
        Objects.requireNonNull(standardVersion);

        return standardVersion.compareTo(this.since) >= 0;
    }

    // endregion

}
