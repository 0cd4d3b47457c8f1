/*
 * Maps the fixed set of tabulation class literals to enum constants and back. Each constant
 * carries a display literal, a submission sort position and a general-observation flag. Two static
 * parsers turn strings into constants: parse needs an exact match, while parseIgnoreCase
 * upper-cases the input first. Both return null on null or unknown input. getSubmissionComparator
 * sorts by the order field rather than by declaration order.
 */
package net.sollatro.drawsome.cdisc.models.enums;

import java.util.Comparator;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

public enum TabulationClass implements LiteralEnum {

    /**
     * Arguments are literal, submission order and general-observation flag; only INTERVENTIONS,
     * EVENTS, FINDINGS and FINDINGS ABOUT set the flag.
     */
    TRIAL_DESIGN("TRIAL DESIGN", 1, false),
    SPECIAL_PURPOSE("SPECIAL PURPOSE", 2, false),
    INTERVENTIONS("INTERVENTIONS", 3, true),
    EVENTS("EVENTS", 4, true),
    FINDINGS("FINDINGS", 5, true),
    FINDINGS_ABOUT("FINDINGS ABOUT", 6, true),
    RELATIONSHIP("RELATIONSHIP", 7, false),
    STUDY_REFERENCE("STUDY REFERENCE", 8, false);

    /**
     * These copies of the constructor literals are the case labels in both parsers, which need
     * compile-time constants. If a literal is changed in one place but not the other, parsing
     * misses that constant.
     */
    private static final String SPECIAL_PURPOSE_LITERAL = "SPECIAL PURPOSE";
    private static final String FINDINGS_LITERAL = "FINDINGS";
    private static final String FINDINGS_ABOUT_LITERAL = "FINDINGS ABOUT";
    private static final String EVENTS_LITERAL = "EVENTS";
    private static final String INTERVENTIONS_LITERAL = "INTERVENTIONS";
    private static final String TRIAL_DESIGN_LITERAL = "TRIAL DESIGN";
    private static final String RELATIONSHIP_LITERAL = "RELATIONSHIP";
    private static final String STUDY_REFERENCE_LITERAL = "STUDY REFERENCE";

    /**
     * Compares by the order field, so sorting [FINDINGS, TRIAL_DESIGN, EVENTS] yields TRIAL_DESIGN
     * (1), EVENTS (4), FINDINGS (5). Editing an order value changes this sort but not the enum's
     * ordinal order.
     */
    private static final Comparator<TabulationClass> SUBMISSION_COMPARATOR = Comparator.comparingInt(TabulationClass::getOrder);

    @Nonnull
    private final String literal;
    /**
     * Position used only by the submission comparator, 1 through 8 across the constants.
     */
    private final int order;
    private final boolean generalObservation;

    TabulationClass(@Nonnull final String literal, final int order, final boolean isGeneralObservation) {
        this.literal = literal;
        this.order = order;
        this.generalObservation = isGeneralObservation;
    }

    /**
     * Exact, case-sensitive match with no trimming: "EVENTS" gives EVENTS, while "Events" or "
     * EVENTS" give null.
     */
    @Nullable
    public static TabulationClass parse(@Nullable final String value) {
        if (value == null) {
            return null;
        }

        switch (value) {
            case TRIAL_DESIGN_LITERAL:
                return TRIAL_DESIGN;
            case SPECIAL_PURPOSE_LITERAL:
                return SPECIAL_PURPOSE;
            case INTERVENTIONS_LITERAL:
                return INTERVENTIONS;
            case EVENTS_LITERAL:
                return EVENTS;
            case FINDINGS_LITERAL:
                return FINDINGS;
            case FINDINGS_ABOUT_LITERAL:
                return FINDINGS_ABOUT;
            case RELATIONSHIP_LITERAL:
                return RELATIONSHIP;
            case STUDY_REFERENCE_LITERAL:
                return STUDY_REFERENCE;

            default:
                return null;
        }
    }

    @Nullable
    public static TabulationClass parseIgnoreCase(@Nullable final String value) {
        if (value == null) {
            return null;
        }

        // Every literal is upper case, so upper-casing lets "findings about" match FINDINGS ABOUT.
        // Surrounding spaces are still not trimmed.
        final String valueUpper = value.toUpperCase();

        switch (valueUpper) {
            case TRIAL_DESIGN_LITERAL:
                return TRIAL_DESIGN;
            case SPECIAL_PURPOSE_LITERAL:
                return SPECIAL_PURPOSE;
            case INTERVENTIONS_LITERAL:
                return INTERVENTIONS;
            case EVENTS_LITERAL:
                return EVENTS;
            case FINDINGS_LITERAL:
                return FINDINGS;
            case FINDINGS_ABOUT_LITERAL:
                return FINDINGS_ABOUT;
            case RELATIONSHIP_LITERAL:
                return RELATIONSHIP;
            case STUDY_REFERENCE_LITERAL:
                return STUDY_REFERENCE;

            default:
                return null;
        }
    }

    public boolean isGeneralObservation() {
        return this.generalObservation;
    }

    @Override
    @Nonnull
    public String getLiteral() {
        return this.literal;
    }

    @Nonnull
    public static Comparator<TabulationClass> getSubmissionComparator() {
        return SUBMISSION_COMPARATOR;
    }

    private int getOrder() {
        return this.order;
    }
}
