/*
 * Holds one attribute name, built through a mutable builder whose name is checked only when build
 * runs.
 */
package net.sollatro.drawsome.odm.models.schema;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.utils.StringSupport;

/**
 * Immutable leaf of a metadata tree: the name of an attribute that an element may carry.
 */
public final class AttributeMetadata {
  @Nonnull
  private final String name;

  private AttributeMetadata(@Nonnull Builder builder) {
    // The check happens here rather than in setName, so a builder may hold a blank name until
    // build is called, which then throws IllegalStateException.
    if (StringSupport.isBlank(builder.name)) {
      throw new IllegalStateException("The name of an attribute may not be blank.");
    }
    this.name = builder.name;
  }

  @Nonnull
  public String getName() {
    return name;
  }

  @Nonnull
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    @Nullable
    private String name;

    private Builder() {
    }

    @Nullable
    public String getName() {
      return name;
    }

    @Nonnull
    public Builder setName(@Nullable String name) {
      this.name = name;
      return this;
    }

    @Nonnull
    public AttributeMetadata build() {
      // Each call makes a new instance from the builder's current name, so one builder can be
      // reused to build several attributes.
      return new AttributeMetadata(this);
    }
  }
}
