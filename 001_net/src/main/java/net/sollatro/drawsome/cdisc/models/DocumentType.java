/*
 * Fixed set of document kinds, each tied to a lower-case string literal, with parsing from strings
 * back to constants either exactly or after lower-casing.
 */
package net.sollatro.drawsome.cdisc.models;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;
import net.sollatro.drawsome.utils.StringSupport;

public enum DocumentType implements LiteralEnum {

    CRF("crf"),
    SUPPLEMENTAL("supplemental"),
    DATASET("dataset"),
    OTHER("other");

    /**
     * Switch case labels must be compile-time constants, so the literals are repeated here; each
     * must stay equal to the matching constructor argument, or parse and getLiteral will disagree.
     */
    private static final String CRF_LITERAL = "crf";
    private static final String SUPPLEMENTAL_LITERAL = "supplemental";
    private static final String DATASET_LITERAL = "dataset";
    private static final String OTHER_LITERAL = "other";

    private final @Nonnull String literal;

    DocumentType(@Nonnull String literal) {
        this.literal = literal;
    }

    @Override
    public @Nonnull String getLiteral() {
        return literal;
    }

    /**
     * Exact, case-sensitive match: "crf" gives CRF, while "CRF", an unknown value or null give
     * null, never an exception.
     */
    public static @Nullable DocumentType parse(@Nullable String value) {
        if (value == null) return null;

        switch (value) {
            case CRF_LITERAL:
                return CRF;
            case SUPPLEMENTAL_LITERAL:
                return SUPPLEMENTAL;
            case DATASET_LITERAL:
                return DATASET;
            case OTHER_LITERAL:
                return OTHER;
            default:
                return null;
        }
    }

    /**
     * Lower-cases the input with StringSupport.lowerCase and then applies parse, so "Dataset"
     * resolves to DATASET; a null input passes through and yields null.
     */
    public static @Nullable DocumentType parseIgnoreCase(@Nullable String value) {
        return parse(StringSupport.lowerCase(value));
    }

}
