package net.sollatro.drawsome.cdisc.sources;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

import org.apache.commons.lang3.StringUtils;

/**
 * Indicates the source for model or terminology information.
 */
public enum SourceType implements LiteralEnum {
    /** A dataset file in the <code>define.xml</code> specification's <code>def:leaf</code> element. */
    DATASET("dataset", false, true, false),
    /** A define file as a whole. */
    DEFINE("define", true, true, true),
    /** A CDISC standard packaged with Drawsome. */
    STANDARD("standard", true, true, true),
    /** An organizational controlled terminology. */
    TERMINOLOGY("ct", true, false, true),
    /** A dictionary such as MedDRA or WHO Drug. */
    DICTIONARY("dictionary", false, false, false),
    /** A value level source type used on a <code>valueListDef</code> or <code>whereClauseDef</code> element. */
    VALUE_LEVEL("value_level", false, false, true);

    /**
     * Case labels in parse need compile-time constants, so each literal is repeated here. Any
     * change to a constructor literal must be made here too, or parse stops returning that
     * constant.
     */
    private static final String DATASET_LITERAL = "dataset";
    private static final String DEFINE_LITERAL = "define";
    private static final String STANDARD_LITERAL = "standard";
    private static final String TERMINOLOGY_LITERAL = "ct";
    private static final String DICTIONARY_LITERAL = "dictionary";
    private static final String VALUE_LEVEL_LITERAL = "value_level";


    @Nonnull
    private final String literal;
    private final boolean terminologySource;
    private final boolean datasetSource;
    private final boolean valueLevelSource;

    /**
     * The flags are positional, in the order terminology, dataset, value level. For example,
     * DEFINE and STANDARD set all three and DICTIONARY sets none.
     */
    SourceType(@Nonnull String literal, boolean isTerminologySource, boolean isDatasetSource,
            boolean isValueLevelSource)
    {
        this.literal = literal;
        this.terminologySource = isTerminologySource;
        this.datasetSource = isDatasetSource;
        this.valueLevelSource = isValueLevelSource;
    }

    @Nonnull
    @Override
    public String getLiteral() {
        return literal;
    }

    /** Indicates whether the type identifies terminology information. */
    public boolean isTerminologySource() {
        return terminologySource;
    }

    /** Indicates whether the type identifies data set information such as data type. */
    public boolean isDatasetSource() {
        return datasetSource;
    }

    /** Indicates whether the type indicates a value level extension. */
    public boolean isValueLevelSource() {
        return valueLevelSource;
    }

    /**
     * Parses a source type by its literal value using case-sensitive matching. Returns null if the
     * value cannot be parsed.
     */
    @Nullable
    public static SourceType parse(@Nullable String value) {
        if (value == null) {
            return null;
        }

        // A String switch matches with equals, so "CT" or "Dataset" fall through to the default
        // and return null.
        switch (value)
        {
            case DATASET_LITERAL:
                return DATASET;
            case DEFINE_LITERAL:
                return DEFINE;
            case STANDARD_LITERAL:
                return STANDARD;
            case TERMINOLOGY_LITERAL:
                return TERMINOLOGY;
            case DICTIONARY_LITERAL:
                return DICTIONARY;
            case VALUE_LEVEL_LITERAL:
                return VALUE_LEVEL;
            default:
                return null;
        }
    }

    /**
     * Parses a source type by its literal value using case-insensitive matching. Returns null if
     * the value cannot be parsed.
     */
    @Nullable
    public static SourceType parseIgnoreCase(@Nullable String value) {
        // This works only because every literal is lower case. StringUtils.lowerCase passes null
        // through, and parse then returns null for it.
        return parse(StringUtils.lowerCase(value));
    }
}
