/*
 * Enumerates analysis dataset classes. Each constant carries its exact upper-case literal, a
 * sequence number, and flags for integrated and medical-device classes. Two parsers map text back
 * to a constant: parse matches exactly, and parseIgnoreCase upper-cases the input first. Both
 * return null for null or unrecognised input. A shared comparator orders constants by the sequence
 * number rather than by declaration position; at present the two orders agree.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import java.util.Comparator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum AnalysisClass implements LiteralEnum {
    /**
     * Arguments are literal, order, integrated and medicalDevice. integrated is true only for the
     * three INTEGRATED_ constants, and medicalDevice only for DEVICE_LEVEL_ANALYSIS_DATASET and
     * the two MEDICAL_DEVICE_ constants.
     */
    SUBJECT_LEVEL_ANALYSIS_DATASET("SUBJECT LEVEL ANALYSIS DATASET", 1, false, false),
    INTEGRATED_SUBJECT_LEVEL_ANALYSIS_DATASET("INTEGRATED SUBJECT LEVEL ANALYSIS DATASET", 2, true, false),
    DEVICE_LEVEL_ANALYSIS_DATASET("DEVICE LEVEL ANALYSIS DATASET", 3, false, true),
    ADVERSE_EVENTS_ANALYSIS_DATASET("ADVERSE EVENTS ANALYSIS DATASET", 4, false, false),
    BASIC_DATA_STRUCTURE("BASIC DATA STRUCTURE", 5, false, false),
    INTEGRATED_BASIC_DATA_STRUCTURE("INTEGRATED BASIC DATA STRUCTURE", 6, true, false),
    MEDICAL_DEVICE_BASIC_DATA_STRUCTURE("MEDICAL DEVICE BASIC DATA STRUCTURE", 7, false, true),
    OCCURRENCE_DATA_STRUCTURE("OCCURRENCE DATA STRUCTURE", 8, false, false),
    INTEGRATED_OCCURRENCE_DATA_STRUCTURE("INTEGRATED OCCURRENCE DATA STRUCTURE", 9, true, false),
    MEDICAL_DEVICE_OCCURRENCE_DATA_STRUCTURE("MEDICAL DEVICE OCCURRENCE DATA STRUCTURE", 10, false, true),
    ADAM_OTHER("ADAM OTHER", 11, false, false);
    /**
     * These copy the constructor literals because switch labels must be compile-time constants and
     * an enum field is not one. Keep each pair identical, or parse will return a constant whose
     * getLiteral differs from the text it matched.
     */
    private static final String SUBJECT_LEVEL_ANALYSIS_DATASET_LITERAL = "SUBJECT LEVEL ANALYSIS DATASET";
    private static final String DEVICE_LEVEL_ANALYSIS_DATASET_LITERAL = "DEVICE LEVEL ANALYSIS DATASET";
    private static final String INTEGRATED_SUBJECT_LEVEL_ANALYSIS_DATASET_LITERAL = "INTEGRATED SUBJECT LEVEL ANALYSIS DATASET";
    private static final String ADVERSE_EVENTS_ANALYSIS_DATASET_LITERAL = "ADVERSE EVENTS ANALYSIS DATASET";
    private static final String BASIC_DATA_STRUCTURE_LITERAL = "BASIC DATA STRUCTURE";
    private static final String INTEGRATED_BASIC_DATA_STRUCTURE_LITERAL = "INTEGRATED BASIC DATA STRUCTURE";
    private static final String MEDICAL_DEVICE_BASIC_DATA_STRUCTURE_LITERAL = "MEDICAL DEVICE BASIC DATA STRUCTURE";
    private static final String OCCURRENCE_DATA_STRUCTURE_LITERAL = "OCCURRENCE DATA STRUCTURE";
    private static final String INTEGRATED_OCCURRENCE_DATA_STRUCTURE_LITERAL = "INTEGRATED OCCURRENCE DATA STRUCTURE";
    private static final String MEDICAL_DEVICE_OCCURRENCE_DATA_STRUCTURE_LITERAL = "MEDICAL DEVICE OCCURRENCE DATA STRUCTURE";
    private static final String ADAM_OTHER_LITERAL = "ADAM OTHER";

    /**
     * Case-sensitive. "ADAM OTHER" returns ADAM_OTHER, but "Adam Other", null and any unlisted
     * text all return null.
     */
    @Nullable
    public static AnalysisClass parse(@Nullable String literal) {
        if (literal == null) {
            return null;
        }

        switch (literal) {
            case SUBJECT_LEVEL_ANALYSIS_DATASET_LITERAL:
                return SUBJECT_LEVEL_ANALYSIS_DATASET;
            case INTEGRATED_SUBJECT_LEVEL_ANALYSIS_DATASET_LITERAL:
                return INTEGRATED_SUBJECT_LEVEL_ANALYSIS_DATASET;
            case DEVICE_LEVEL_ANALYSIS_DATASET_LITERAL:
                return DEVICE_LEVEL_ANALYSIS_DATASET;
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
            case ADAM_OTHER_LITERAL:
                return ADAM_OTHER;
            default:
                return null;
        }
    }

    /**
     * Upper-cases the input with the default locale and then matches the same literals, so "adam
     * other" returns ADAM_OTHER. Whitespace is not trimmed, so " ADAM OTHER" still returns null.
     */
    @Nullable
    public static AnalysisClass parseIgnoreCase(@Nullable String literal) {
        if (literal == null) {
            return null;
        }

        switch (literal.toUpperCase()) {
            case SUBJECT_LEVEL_ANALYSIS_DATASET_LITERAL:
                return SUBJECT_LEVEL_ANALYSIS_DATASET;
            case INTEGRATED_SUBJECT_LEVEL_ANALYSIS_DATASET_LITERAL:
                return INTEGRATED_SUBJECT_LEVEL_ANALYSIS_DATASET;
            case DEVICE_LEVEL_ANALYSIS_DATASET_LITERAL:
                return DEVICE_LEVEL_ANALYSIS_DATASET;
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
            case ADAM_OTHER_LITERAL:
                return ADAM_OTHER;
            default:
                return null;
        }
    }

    /**
     * Compares the order field, so SUBJECT_LEVEL_ANALYSIS_DATASET (1) sorts before
     * BASIC_DATA_STRUCTURE (5) and ADAM_OTHER (11). It keeps no state, so one instance serves
     * every caller. A null element makes it throw NullPointerException when getOrder is called.
     */
    private static final @Nonnull Comparator<AnalysisClass> SUBMISSION_COMPARATOR = Comparator.comparingInt(AnalysisClass::getOrder);
    private final @Nonnull String literal;
    private final int order;
    private final boolean integrated;
    private final boolean medicalDevice;

    AnalysisClass(@Nonnull String literal, int order, boolean integrated, boolean medicalDevice) {
        this.literal = literal;
        this.order = order;
        this.integrated = integrated;
        this.medicalDevice = medicalDevice;
    }

    @Override
    public @Nonnull String getLiteral() {
        return literal;
    }

    public static @Nonnull Comparator<AnalysisClass> getSubmissionComparator() {
        return SUBMISSION_COMPARATOR;
    }

    /**
     * Private, so code outside the enum sees the sequence number only through
     * getSubmissionComparator.
     */
    private int getOrder() {
        return order;
    }

    /**
     * Set per constant in the constructor and never changed afterwards.
     */
    public boolean isIntegrated() { return integrated; }

    public boolean isMedicalDevice() { return medicalDevice; }
}
