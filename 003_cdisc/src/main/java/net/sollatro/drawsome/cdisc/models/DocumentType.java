/*
 * Parses lowercase document-type strings into enum constants. parse compares case-sensitively, and
 * parseIgnoreCase lowercases its input first and then reuses parse.
 */
package net.sollatro.drawsome.cdisc.models;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

import org.apache.commons.lang3.StringUtils;

public enum DocumentType implements LiteralEnum
{
    CRF("crf"),
    SUPPLEMENTAL("supplemental"),
    DATASET("dataset"),
    OTHER("other");

    private static final String CRF_LITERAL = "crf";
    private static final String SUPPLEMENTAL_LITERAL = "supplemental";
    private static final String DATASET_LITERAL = "dataset";
    private static final String OTHER_LITERAL = "other";

    @Nonnull private final String literal;

    DocumentType(@Nonnull String literal)
    {
        this.literal = literal;
    }

    @Nonnull public String getLiteral() { return literal; }

    /**
     * Null input, and any string that is not one of the four literals, returns null rather than a
     * default constant.
     */
    @Nullable public static DocumentType parse(@Nullable String value)
    {
        if (value == null)
            return null;

        // The comparison is exact, so "CRF" does not match here; only parseIgnoreCase accepts it.
        switch (value)
        {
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

    @Nullable public static DocumentType parseIgnoreCase(@Nullable String value)
    {
        // StringUtils.lowerCase passes null through unchanged, so null still yields null, while
        // "Dataset" becomes "dataset" and returns DATASET.
        return parse(StringUtils.lowerCase(value));
    }
}
