package net.sollatro.drawsome.delimited;

import javax.annotation.Nonnull;

/**
 * Delimited writer options.
 */
@SuppressWarnings("ClassCanBeRecord")
public final class DelimitedWriterOptions extends DelimitedOptions {

  /**
   * Off by default; when on, a value such as "=A1" is written as " =A1".
   */
  private final boolean safe;

  public DelimitedWriterOptions(@Nonnull Builder builder) {
    super(builder);
    this.safe = builder.safe;
  }

  /**
   * Returns a value indicating whether values starting with '=', '+', '-', or '@' should be prefixed with space to prevent injection/exploits on certain
   * applications when writing.
   */
  public boolean isSafe() {
    return safe;
  }

  /**
   * Creates a new options builder.
   *
   * @return The options builder.
   */
  @Nonnull
  public static Builder builder() {
    return new Builder();
  }

  /**
   * A builder for writer options.
   */
  public static final class Builder extends DelimitedOptions.Builder<Builder> {

    private boolean safe;

    private Builder() {
    }

    @Nonnull
    @Override
    protected Builder getSelf() {
      return this;
    }

    /**
     * Indicates whether values starting with '=', '+', '-', or '@' should be prefixed with space to prevent injection/exploits on certain applications
     * when writing.
     */
    @Nonnull
    public Builder setSafe(boolean value) {
      // Only affects written values; null entries become empty strings regardless of this setting.
      this.safe = value;
      return this;
    }

    @Nonnull
    @Override
    public DelimitedWriterOptions build() {
      return new DelimitedWriterOptions(this);
    }

  }

}
