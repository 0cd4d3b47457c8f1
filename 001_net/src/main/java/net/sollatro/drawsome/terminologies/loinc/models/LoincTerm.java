/*
 * Mutable holder for one LOINC term, where every field is a nullable string set independently
 * through its setter, as DefaultLoincTermReader does column by column. getFullySpecifiedName joins
 * the component, property, time aspect, system and scale type with colons. It appends the method
 * type only when it is not blank, and toString returns that same joined name.
 */
package net.sollatro.drawsome.terminologies.loinc.models;

import javax.annotation.Nullable;

import net.sollatro.drawsome.utils.StringSupport;

/**
 * <i>Logical Observation Identifiers, Names and Codes</i> (LOINC) term.
 */
public final class LoincTerm
{
    /**
     * Each field holds the raw text given to its setter. No setter parses, trims or validates, so
     * a status, for instance, stays a string rather than a StatusType.
     */
    @Nullable
    private String code;

    @Nullable
    private String component;

    @Nullable
    private String property;

    @Nullable
    private String timeAspect;

    @Nullable
    private String system;

    @Nullable
    private String scaleType;

    @Nullable
    private String methodType;

    @Nullable
    private String classification;

    @Nullable
    private String classificationType;

    @Nullable
    private String longCommonName;

    @Nullable
    private String shortName;

    @Nullable
    private String status;

    @Nullable
    private String firstReleaseVersion;

    @Nullable
    private String lastChangeVersion;

    @Nullable
    private String externalCopyrightNotice;

    /**
     * Creates a new LOINC term.
     */
    public LoincTerm()
    {
    }

    @Nullable
    public String getCode()
    {
        return this.code;
    }

    public void setCode(@Nullable String code)
    {
        this.code = code;
    }

    @Nullable
    public String getComponent()
    {
        return this.component;
    }

    public void setComponent(@Nullable String component)
    {
        this.component = component;
    }

    @Nullable
    public String getProperty()
    {
        return this.property;
    }

    public void setProperty(@Nullable String property)
    {
        this.property = property;
    }

    @Nullable
    public String getTimeAspect()
    {
        return this.timeAspect;
    }

    public void setTimeAspect(@Nullable String timeAspect)
    {
        this.timeAspect = timeAspect;
    }

    @Nullable
    public String getSystem()
    {
        return this.system;
    }

    public void setSystem(@Nullable String system)
    {
        this.system = system;
    }

    @Nullable
    public String getScaleType()
    {
        return this.scaleType;
    }

    public void setScaleType(@Nullable String scaleType)
    {
        this.scaleType = scaleType;
    }

    @Nullable
    public String getMethodType()
    {
        return this.methodType;
    }

    public void setMethodType(@Nullable String methodType)
    {
        this.methodType = methodType;
    }

    @Nullable
    public String getClassification()
    {
        return this.classification;
    }

    public void setClassification(@Nullable String classification)
    {
        this.classification = classification;
    }

    @Nullable
    public String getClassificationType()
    {
        return this.classificationType;
    }

    public void setClassificationType(@Nullable String classificationType)
    {
        this.classificationType = classificationType;
    }

    @Nullable
    public String getLongCommonName()
    {
        return this.longCommonName;
    }

    public void setLongCommonName(@Nullable String longCommonName)
    {
        this.longCommonName = longCommonName;
    }

    @Nullable
    public String getShortName()
    {
        return this.shortName;
    }

    public void setShortName(@Nullable String shortName)
    {
        this.shortName = shortName;
    }

    @Nullable
    public String getStatus()
    {
        return this.status;
    }

    public void setStatus(@Nullable String status)
    {
        this.status = status;
    }

    @Nullable
    public String getFirstReleaseVersion()
    {
        return this.firstReleaseVersion;
    }

    public void setFirstReleaseVersion(@Nullable String firstReleaseVersion)
    {
        this.firstReleaseVersion = firstReleaseVersion;
    }

    @Nullable
    public String getLastChangeVersion()
    {
        return this.lastChangeVersion;
    }

    public void setLastChangeVersion(@Nullable String lastChangeVersion)
    {
        this.lastChangeVersion = lastChangeVersion;
    }

    @Nullable
    public String getExternalCopyrightNotice()
    {
        return this.externalCopyrightNotice;
    }

    public void setExternalCopyrightNotice(@Nullable String externalCopyrightNotice)
    {
        this.externalCopyrightNotice = externalCopyrightNotice;
    }

    /**
     * Builds the colon-separated name from five fields, plus a sixth when a method is present. For
     * example, component "Glucose", property "MCnc", time "Pt", system "Ser/Plas" and scale "Qn"
     * with a blank method give "Glucose:MCnc:Pt:Ser/Plas:Qn". The builder's toString result is
     * never null.
     */
    @Nullable
    public String getFullySpecifiedName()
    {
        StringBuilder builder = new StringBuilder();

        // StringBuilder.append with a null String writes the text "null", so a missing component
        // yields "null:..." rather than an empty part. The same holds for the next four fields.
        builder.append(getComponent());
        builder.append(":").append(getProperty());
        builder.append(":").append(getTimeAspect());
        builder.append(":").append(getSystem());
        builder.append(":").append(getScaleType());

        // The method part is optional. In the example above, a method of "Test strip" would add
        // ":Test strip" as a sixth part, while a blank one adds nothing, not even the colon. The
        // field is read directly here, which gives the same value as getMethodType.
        if (!StringSupport.isBlank(methodType))
        {
            builder.append(":").append(methodType);
        }

        return builder.toString();
    }

    @Override
    @Nullable
    public String toString()
    {
        // Returns the fully specified name, so printing a term shows its colon-joined name rather
        // than its code.
        return getFullySpecifiedName();
    }
}
