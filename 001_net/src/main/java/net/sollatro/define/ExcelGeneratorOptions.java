/*
 * Holds the immutable settings for generating Excel spec workbooks, assembled through the nested
 * Builder. Callers get a Builder from builder(), chain setters and add calls in any order, then
 * call build(), which copies every builder field into final fields. Unset metadata and spec type
 * fall back to defaults at build time. The five custom-column sets are snapshotted into
 * unmodifiable lists, so later use of the same builder never changes an options object that was
 * already built, and one builder can produce several variants.
 */
package net.sollatro.define;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Predicate;

import net.sollatro.define.models.DefineMetadata;
import net.sollatro.drawsome.models.Version;
import net.sollatro.define.parsers.excel.models.ParsedSpec;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;

public final class ExcelGeneratorOptions
{
  /**
   * Mutable accumulator for the options; its constructor is private, so instances come only from
   * ExcelGeneratorOptions.builder().
   */
  public static final class Builder
  {
    /**
     * Default row filter that accepts every property-sheet row; it is also substituted when
     * setPropertySheetRowFilter receives null.
     */
    private static final Predicate<String> TRUE = s -> true;

    /**
     * Starts at the V2 define metadata version unless one of the setStudyVersion overloads
     * replaces it.
     */
    private Version studyVersion = DefineMetadata.V2.asVersion();
    private boolean adam;
    private boolean other;
    private boolean sdtm;
    private boolean send;
    private boolean armSupported;
    /**
     * Left null until set; the options constructor turns null into DEFAULT_METADATA.
     */
    private DefineGenerator.Metadata metadata;
    /**
     * Left null until set; build time turns null into ParsedSpec.SpecType.Define.
     */
    private ParsedSpec.SpecType specType;
    private boolean blindedSupported;
    private boolean forCommunity;
    private Predicate<String> propertySheetRowFilter = TRUE;
    private boolean includeRawVariables = false;
    private boolean studyReferenceData = false;
    private boolean useStreamingAPI;

    /**
     * Insertion-ordered sets: adding the same column name twice keeps one entry at its first
     * position, so adding A, B, A yields A, B.
     */
    private final Set<String> datasetCustomColumns = new LinkedHashSet<>();
    private final Set<String> variableCustomColumns = new LinkedHashSet<>();
    private final Set<String> valueLevelCustomColumns = new LinkedHashSet<>();
    private final Set<String> codeListCustomColumns = new LinkedHashSet<>();
    private final Set<String> codeListItemCustomColumns = new LinkedHashSet<>();

    private Builder() {}

    public Builder setStudyVersion(Version studyVersion)
    {
      this.studyVersion = studyVersion;
      return this;
    }

    public Builder setStudyVersion(DefineMetadata studyVersion)
    {
      // Converts the constant through asVersion(), so a null argument throws NullPointerException
      // here rather than storing null.
      this.studyVersion = studyVersion.asVersion();
      return this;
    }

    public Builder setAdam(boolean adam)
    {
      this.adam = adam;
      return this;
    }

    public Builder setOther(boolean other)
    {
      this.other = other;
      return this;
    }

    public Builder setSdtm(boolean sdtm)
    {
      this.sdtm = sdtm;
      return this;
    }

    public Builder setSend(boolean send)
    {
      this.send = send;
      return this;
    }

    public Builder setArmSupported(boolean armSupported)
    {
      this.armSupported = armSupported;
      return this;
    }

    public Builder setMetadata(DefineGenerator.Metadata metadata)
    {
      this.metadata = metadata;
      return this;
    }

    public Builder setSpecType(ParsedSpec.SpecType specType)
    {
      this.specType = specType;
      return this;
    }

    public Builder setBlindedSupported(boolean blindedSupported)
    {
      this.blindedSupported = blindedSupported;
      return this;
    }

    public Builder setForCommunity(boolean forCommunity)
    {
      this.forCommunity = forCommunity;
      return this;
    }

    public Builder setPropertySheetRowFilter(Predicate<String> filter)
    {
      // A null filter is replaced with TRUE, and the field starts as TRUE, so the built options
      // always hold a non-null filter.
      this.propertySheetRowFilter = ObjectUtils.getIfNull(filter, TRUE);
      return this;
    }

    public Builder setIncludeRawVariables(boolean includeRawVariables)
    {
      this.includeRawVariables = includeRawVariables;
      return this;
    }

    public Builder setStudyReferenceData(boolean studyReferenceData)
    {
      this.studyReferenceData = studyReferenceData;
      return this;
    }

    public Builder setUseStreamingAPI(boolean useStreamingAPI) {
      this.useStreamingAPI = useStreamingAPI;
      return this;
    }

    public Builder addDatasetCustomColumn(String option)
    {
      // StringUtils.isBlank is true for null, empty and whitespace-only names, so all three are
      // rejected; every other add*CustomColumn method applies the same check.
      if (StringUtils.isBlank(option))
        throw new IllegalArgumentException("The column cannot be blank.");

      datasetCustomColumns.add(option);

      return this;
    }

    public Builder addDatasetCustomColumns(Collection<String> options)
    {
      // Delegates item by item to the single-column method, so a blank entry throws partway
      // through and leaves the entries before it already added; a null collection throws
      // NullPointerException from the loop.
      for (String option : options)
        addDatasetCustomColumn(option);

      return this;
    }

    public Builder addVariableCustomColumn(String option)
    {
      if (StringUtils.isBlank(option))
        throw new IllegalArgumentException("The column cannot be blank.");

      variableCustomColumns.add(option);

      return this;
    }

    public Builder addVariableCustomColumns(Collection<String> options)
    {
      // Same per-item validation and partial-add behaviour as addDatasetCustomColumns.
      for (String option : options)
        addVariableCustomColumn(option);

      return this;
    }

    public Builder addValueLevelCustomColumn(String option)
    {
      if (StringUtils.isBlank(option))
        throw new IllegalArgumentException("The column cannot be blank.");

      valueLevelCustomColumns.add(option);

      return this;
    }

    public Builder addValueLevelCustomColumns(Collection<String> options)
    {
      for (String option : options)
        addValueLevelCustomColumn(option);

      return this;
    }

    public Builder addCodeListCustomColumn(String option)
    {
      if (StringUtils.isBlank(option))
        throw new IllegalArgumentException("The column cannot be blank.");

      codeListCustomColumns.add(option);

      return this;
    }

    public Builder addCodeListCustomColumns(Collection<String> options)
    {
      for (String option : options)
        addCodeListCustomColumn(option);

      return this;
    }

    public Builder addCodeListItemCustomColumn(String option)
    {
      if (StringUtils.isBlank(option))
        throw new IllegalArgumentException("The column cannot be blank.");

      codeListItemCustomColumns.add(option);

      return this;
    }

    public Builder addCodeListItemCustomColumns(Collection<String> options)
    {
      // Duplicates within the collection or against earlier calls collapse into one entry, because
      // the target is a set.
      for (String option : options)
        addCodeListItemCustomColumn(option);

      return this;
    }

    public ExcelGeneratorOptions build()
    {
      // Hands this builder to the private constructor, which reads its fields directly; each call
      // produces a separate options object reflecting the builder's state at that moment.
      return new ExcelGeneratorOptions(this);
    }
  }

  /**
   * Shared fallback: every options object built without metadata returns this same instance from
   * getMetadata.
   */
  private static final DefineGenerator.Metadata DEFAULT_METADATA = new DefineGenerator.Metadata().setOriginator("Sample Originator");

  private final Version studyVersion;
  private final boolean adam;
  private final boolean other;
  private final boolean sdtm;
  private final boolean send;
  private final boolean armSupported;
  private final DefineGenerator.Metadata metadata;
  private final ParsedSpec.SpecType specType;
  private final boolean blindedSupported;
  private final boolean forCommunity;
  private final Predicate<String> propertySheetRowFilter;
  private final boolean includeRawVariables;
  private final boolean studyReferenceData;
  private final List<String> datasetCustomColumns;
  private final List<String> variableCustomColumns;
  private final List<String> valueLevelCustomColumns;
  private final List<String> codeListCustomColumns;
  private final List<String> codeListItemCustomColumns;
  private final boolean useStreamingAPI;
  /**
   * The only constructor, so every instance passes through the Builder and its defaults.
   */
  private ExcelGeneratorOptions(Builder builder)
  {
    this.studyVersion = builder.studyVersion;
    this.adam = builder.adam;
    this.other = builder.other;
    this.sdtm = builder.sdtm;
    this.send = builder.send;
    this.armSupported = builder.armSupported;
    // Null checks happen here rather than in the setters, so passing null to setMetadata or
    // setSpecType simply restores the default.
    this.metadata = builder.metadata == null ? DEFAULT_METADATA : builder.metadata;
    this.specType = builder.specType == null ? ParsedSpec.SpecType.Define : builder.specType;
    this.blindedSupported = builder.blindedSupported;
    this.forCommunity = builder.forCommunity;
    this.propertySheetRowFilter = builder.propertySheetRowFilter;
    this.includeRawVariables = builder.includeRawVariables;
    this.studyReferenceData = builder.studyReferenceData;
    // Copying into a new ArrayList before wrapping keeps later builder additions out of this list
    // and preserves the set's insertion order.
    this.datasetCustomColumns = Collections.unmodifiableList(new ArrayList<>(builder.datasetCustomColumns));
    this.variableCustomColumns = Collections.unmodifiableList(new ArrayList<>(builder.variableCustomColumns));
    this.valueLevelCustomColumns = Collections.unmodifiableList(new ArrayList<>(builder.valueLevelCustomColumns));
    this.codeListCustomColumns = Collections.unmodifiableList(new ArrayList<>(builder.codeListCustomColumns));
    this.codeListItemCustomColumns = Collections.unmodifiableList(new ArrayList<>(builder.codeListItemCustomColumns));
    this.useStreamingAPI = builder.useStreamingAPI;
  }

  public Version getStudyVersion()
  {
    return studyVersion;
  }

  public boolean isAdam()
  {
    return adam;
  }

  public boolean isOther()
  {
    return other;
  }

  public boolean isSdtm()
  {
    return sdtm;
  }

  public boolean isSend()
  {
    return send;
  }

  public boolean isArmSupported()
  {
    return armSupported;
  }

  public DefineGenerator.Metadata getMetadata()
  {
    return metadata;
  }

  public ParsedSpec.SpecType getSpecType()
  {
    return specType;
  }

  public boolean isBlindedSupported()
  {
    return blindedSupported;
  }

  public boolean isForCommunity()
  {
    return forCommunity;
  }

  public Predicate<String> getPropertySheetRowFilter()
  {
    return propertySheetRowFilter;
  }

  public static Builder builder()
  {
    return new Builder();
  }

  public boolean isIncludeRawVariables()
  {
    return includeRawVariables;
  }

  public boolean isStudyReferenceData()
  {
    return studyReferenceData;
  }

  /**
   * Returns the unmodifiable snapshot, so add or remove calls on it throw
   * UnsupportedOperationException.
   */
  public List<String> getDatasetCustomColumns()
  {
    return datasetCustomColumns;
  }

  public List<String> getVariableCustomColumns()
  {
    return variableCustomColumns;
  }

  public List<String> getValueLevelCustomColumns()
  {
    return valueLevelCustomColumns;
  }

  public List<String> getCodeListCustomColumns()
  {
    return codeListCustomColumns;
  }

  /**
   * Empty, not null, when no code list item columns were added, because the builder set always
   * exists.
   */
  public List<String> getCodeListItemCustomColumns()
  {
    return codeListItemCustomColumns;
  }

  /**
   * Unlike the other boolean accessors this one uses a get prefix; it is false unless the builder
   * enabled it.
   */
  public boolean getUseStreamingAPI()
  {
    return useStreamingAPI;
  }
}
