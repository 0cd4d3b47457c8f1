/*
 * Immutable record of one mismatch between a document element and the expected metadata, produced
 * through a fluent builder. The builder accepts any values, including nulls, and validation
 * happens only in build. Build requires a non-blank message, an element, a level and a reason, and
 * throws IllegalStateException for the first one missing. The metadata fields and the attribute
 * name stay optional, so a consumer must check them for null before use.
 */
package net.sollatro.drawsome.odm.models.schema;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.odm.models.AbstractElement;
import net.sollatro.drawsome.utils.StringSupport;

public final class OdmStructureDifference {
  @Nonnull
  private final String message;

  @Nonnull
  private final AbstractElement element;

  /**
   * The comparer sets this only for attribute-level differences, because element-level differences
   * arise exactly when the define lookup failed.
   */
  @Nullable
  private final ElementMetadata defineMetadata;

  /**
   * The comparer leaves this null for UNKNOWN element differences, and passes null for attribute
   * differences when the enclosing element was missing from the ODM tree.
   */
  @Nullable
  private final ElementMetadata odmMetadata;

  /**
   * Name of the offending attribute; it is null for element-level differences.
   */
  @Nullable
  private final String attribute;

  @Nonnull
  private final OdmDifferenceLevel level;

  @Nonnull
  private final OdmDifferenceReason reason;

  /**
   * Checks run in field order, so a builder missing several required values reports only the first
   * one, starting with the message.
   */
  private OdmStructureDifference(@Nonnull Builder builder) {
    if (StringSupport.isBlank(builder.message)) {
      throw new IllegalStateException("A message describing the difference must be provided.");
    }

    if (builder.element == null) {
      throw new IllegalStateException("The element must not be null for ODM metadata differences.");
    }

    if (builder.level == null) {
      throw new IllegalStateException("The level where the difference occurred must be provided.");
    }

    if (builder.reason == null) {
      throw new IllegalStateException("The reason why there is a difference must be provided.");
    }

    this.message = builder.message;
    this.element = builder.element;
    this.defineMetadata = builder.defineMetadata;
    this.odmMetadata = builder.odmMetadata;
    this.attribute = builder.attribute;
    this.level = builder.level;
    this.reason = builder.reason;
  }

  @Nonnull
  public String getMessage() {
    return message;
  }

  @Nonnull
  public AbstractElement getElement() {
    return element;
  }

  @Nullable
  public ElementMetadata getDefineMetadata() {
    return defineMetadata;
  }

  @Nullable
  public ElementMetadata getOdmMetadata() {
    return odmMetadata;
  }

  @Nullable
  public String getAttribute() {
    return attribute;
  }

  @Nonnull
  public OdmDifferenceLevel getLevel() {
    return level;
  }

  @Nonnull
  public OdmDifferenceReason getReason() {
    return reason;
  }

  @Nonnull
  public static Builder builder() {
    return new Builder();
  }

  /**
   * Setters only store values and may be called in any order or repeatedly. Build may be invoked
   * more than once and yields an independent result from the current settings each time.
   */
  public static final class Builder {
    @Nullable
    private String message;

    @Nullable
    private AbstractElement element;

    @Nullable
    private ElementMetadata defineMetadata;

    @Nullable
    private ElementMetadata odmMetadata;

    @Nullable
    private String attribute;

    @Nullable
    private OdmDifferenceLevel level;

    @Nullable
    private OdmDifferenceReason reason;

    private Builder() {
    }

    @Nonnull
    public Builder setMessage(@Nullable String message) {
      this.message = message;
      return this;
    }

    @Nonnull
    public Builder setElement(@Nullable AbstractElement element) {
      this.element = element;
      return this;
    }

    @Nonnull
    public Builder setDefineMetadata(@Nullable ElementMetadata defineMetadata) {
      this.defineMetadata = defineMetadata;
      return this;
    }

    @Nonnull
    public Builder setOdmMetadata(@Nullable ElementMetadata odmMetadata) {
      this.odmMetadata = odmMetadata;
      return this;
    }

    @Nonnull
    public Builder setAttribute(@Nullable String attribute) {
      this.attribute = attribute;
      return this;
    }

    @Nonnull
    public Builder setLevel(@Nullable OdmDifferenceLevel level) {
      this.level = level;
      return this;
    }

    @Nonnull
    public Builder setReason(@Nullable OdmDifferenceReason reason) {
      this.reason = reason;
      return this;
    }

    @Nonnull
    public OdmStructureDifference build() {
      return new OdmStructureDifference(this);
    }
  }
}
