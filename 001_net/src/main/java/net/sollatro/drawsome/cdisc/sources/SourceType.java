/*
 * Maps each kind of artifact source to a string literal and four fixed flags: terminology,
 * dataset, value-level and form source. parse turns an exact literal back into a constant;
 * parseIgnoreCase matches case-insensitively against the constant names instead. Both return null
 * for null or unrecognised input.
 */
package net.sollatro.drawsome.cdisc.sources;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * Specifies the source of an artifact.
 *
 */
public enum SourceType implements LiteralEnum
{
    /**
     * The flags follow the constructor order: terminology, dataset, value-level, form. For
     * example, TERMINOLOGY is a terminology and value-level source but not a dataset or form
     * source.
     */
    DATASET("dataset", false, true, false, false),
    DEFINE("define", true, true, true, false),
    STANDARD("standard", true, true, true, false),
    TERMINOLOGY("ct", true, false, true, false),
    DICTIONARY("dictionary", false, false, false, false),
    VALUE_LEVEL("value_level", false, false, true, false),
    STUDY_FORM("study_form", false, false, false, true),
    STANDARD_FORM("standard_form", false, false, false, true);
    
    // string literal constants
    private static final String DATASET_LITERAL = "dataset";
    /**
     * These copies exist because switch case labels need compile-time constants, and the enum's
     * literal field is not one. Each copy must match the string passed to its constant, or parse
     * stops finding that constant.
     */
    private static final String DEFINE_LITERAL = "define";
    private static final String STANDARD_LITERAL = "standard";
    private static final String TERMINOLOGY_LITERAL = "ct";
    private static final String DICTIONARY_LITERAL = "dictionary";
    private static final String VALUE_LEVEL_LITERAL = "value_level";

    private static final String STUDY_FORM_LITERAL = "study_form";
    private static final String STANDARD_FORM_LITERAL = "standard_form";
    
    @Nonnull
    private final String literal;
    private final boolean terminologySource;
    private final boolean datasetSource;
    private final boolean valueLevelSource;
    private final boolean formSource;

    /**
     * The boolean order here must match the argument order in every constant declaration above.
     * Swapping two flags compiles silently but changes what each getter reports.
     */
    private SourceType(@Nonnull String literal, boolean isTerminologySource, boolean isDatasetSource, boolean isValueLevelSource, boolean isFormSource)
    {
        this.literal = literal;
        this.terminologySource = isTerminologySource;
        this.datasetSource = isDatasetSource;
        this.valueLevelSource = isValueLevelSource;
        this.formSource = isFormSource;
    }
    
    @Nonnull
    @Override
    public String getLiteral()
    {
        return this.literal;
    }
    
    public boolean isTerminologySource()
    {
        return this.terminologySource;
    }
    
    public boolean isDatasetSource()
    {
        return this.datasetSource;
    }
    
    public boolean isValueLevelSource()
    {
        return this.valueLevelSource;
    }
    
    public boolean isFormSource()
    {
        return this.formSource;
    }
    
    @Nullable
    public static SourceType parse(@Nullable String value)
    {
        if(value == null)
        {
            return null;
        }
        
        // The match is exact and case-sensitive, so "Dataset" falls to default and yields null.
        switch(value)
        {
        case DATASET_LITERAL: return DATASET;
        case DEFINE_LITERAL: return DEFINE;
        case STANDARD_LITERAL: return STANDARD;
        case TERMINOLOGY_LITERAL: return TERMINOLOGY;
        case DICTIONARY_LITERAL: return DICTIONARY;
        case VALUE_LEVEL_LITERAL: return VALUE_LEVEL;
        case STUDY_FORM_LITERAL: return STUDY_FORM;
        case STANDARD_FORM_LITERAL: return STANDARD_FORM;

        // pragma no coverage start
        default: return null;
        // pragma no coverage end
        }
    }
    
    @Nullable
    public static SourceType parseIgnoreCase(@Nullable String value)
    {
        if(value == null)
        {
            return null;
        }
        
        // The cases are the constant names, not the literals. For most constants the two agree
        // apart from case. TERMINOLOGY's literal "ct" upper-cases to "CT", which falls to default
        // and yields null; only "terminology" in any case matches.
        switch(StringSupport.upperCase(value))
        {
        case "DATASET": return DATASET;
        case "DEFINE": return DEFINE;
        case "STANDARD": return STANDARD;
        case "TERMINOLOGY": return TERMINOLOGY;
        case "DICTIONARY": return DICTIONARY;
        case "VALUE_LEVEL": return VALUE_LEVEL;
        case "STUDY_FORM": return STUDY_FORM;
        case "STANDARD_FORM": return STANDARD_FORM;

        // pragma no coverage start
        default: return null;
        // pragma no coverage end
        }
    }
}
