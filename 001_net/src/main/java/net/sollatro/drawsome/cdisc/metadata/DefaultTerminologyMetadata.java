package net.sollatro.drawsome.cdisc.metadata;

import java.util.Comparator;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.data.Bag;
import net.sollatro.drawsome.data.DefaultBag;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.data.ValueConverter;

/**
 * Default implementation of the {@link TerminologyMetadata} interface.
 */
public final class DefaultTerminologyMetadata implements TerminologyMetadata {
  /**
   * Built once and shared. It orders sponsor terminologies before the rest, then by type priority,
   * then by version date ascending.
   */
  @Nonnull
  private static final Comparator<TerminologyMetadata> COMPARATOR = createTerminologyComparator();

  @Nullable
  private final String name;
  @Nullable
  private final String version;
  @Nonnull
  private final TerminologyType type;
  @Nullable
  private final String description;
  private final boolean sponsor;
  @Nonnull
  private final DefaultBag properties;

  private DefaultTerminologyMetadata(@Nonnull final Builder builder) {
    this.name = builder.name;
    this.version = builder.version;
    // A null type is stored as UNKNOWN, so getType keeps its non-null contract and the comparator
    // never sees a null type.
    this.type = builder.type == null ? TerminologyType.UNKNOWN : builder.type;
    this.description = builder.description;
    this.sponsor = builder.sponsor;
    // The instance holds its own DefaultBag object rather than the builder's field.
    this.properties = new DefaultBag(builder.properties);
  }

  /**
   * @return Comparator for terminology objects based on terminology sponsorship, type, and version.
   */
  @Nonnull
  public static Comparator<TerminologyMetadata> getComparator() {
    return COMPARATOR;
  }

  @Nonnull
  private static Comparator<TerminologyMetadata> createTerminologyComparator() {
    // Reverse order on Boolean puts true first, so sponsor terminologies sort ahead. A null date
    // from getLocalDate sorts before any real date.
    return Comparator.comparing(TerminologyMetadata::isSponsor, Comparator.reverseOrder())
        .thenComparing(TerminologyMetadata::getType, TerminologyType.getPriorityComparator())
        .thenComparing(t -> ValueConverter.getLocalDate(t.getVersion()), Comparator.nullsFirst(Comparator.naturalOrder()));
  }

  @Nullable
  @Override
  public String getName() {
    return this.name;
  }

  @Nullable
  @Override
  public String getVersion() {
    return this.version;
  }

  @Nonnull
  @Override
  public TerminologyType getType() {
    return this.type;
  }

  @Nullable
  @Override
  public String getDescription() {
    return this.description;
  }

  @Override
  public boolean isSponsor() {
    return this.sponsor;
  }

  @Nonnull
  @Override
  public ReadonlyBag getProperties() {
    return this.properties;
  }

  /**
   * @return New {@linkplain Builder TerminologyMetadata builder}.
   */
  @Nonnull
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Builder for the {@linkplain TerminologyMetadata terminology metadata}.
   */
  public static final class Builder {
    @Nonnull
    private final DefaultBag properties = new DefaultBag();
    @Nullable
    private String name;
    @Nullable
    private String version;
    @Nullable
    private TerminologyType type;
    @Nullable
    private String description;
    /**
     * Defaults to false, so terminologies are non-sponsor unless setSponsor(true) is called.
     */
    private boolean sponsor;

    private Builder() {}

    /**
     * Sets terminology name.
     *
     * @param name  Terminology name, or {@code null}
     * @return Self reference
     */
    @Nonnull
    public Builder setName(@Nullable final String name) {
      this.name = name;
      return this;
    }

    /**
     * Sets terminology version.
     *
     * @param version Terminology version, or {@code null}
     * @return Self reference
     */
    @Nonnull
    public Builder setVersion(@Nullable final String version) {
      this.version = version;
      return this;
    }

    /**
     * Sets terminology type.
     *
     * @param type  Terminology type, or {@code null}
     * @return Self reference
     */
    @Nonnull
    public Builder setType(@Nullable final TerminologyType type) {
      this.type = type;
      return this;
    }

    /**
     * Sets terminology description.
     *
     * @param description Terminology description, or {@code null}
     * @return Self reference
     */
    @Nonnull
    public Builder setDescription(@Nullable final String description) {
      this.description = description;
      return this;
    }

    /**
     * Sets sponsorship flag.
     *
     * @param isSponsor {@code true} if this terminology is a sponsor (custom) terminology
     * @return Self reference
     */
    @Nonnull
    public Builder setSponsor(final boolean isSponsor) {
      this.sponsor = isSponsor;
      return this;
    }

    /**
     * Sets additional reference properties.
     *
     * @param setter    Setter function that will set the corresponding terminology metadata properties on the provided bag.
     * @return Self reference
     */
    @Nonnull
    public Builder setProperty(@Nonnull final Consumer<Bag> setter) {
      // The setter runs at once, not at build time. Several calls apply in call order to the same
      // bag.
      setter.accept(this.properties);
      return this;
    }

    /**
     * Creates a new terminology metadata instance using the values saved in this builder.
     *
     * @return New terminology metadata instance
     */
    @Nonnull
    public DefaultTerminologyMetadata build() {
      // Each call makes a new instance from the builder's current state.
      return new DefaultTerminologyMetadata(this);
    }
  }
}
