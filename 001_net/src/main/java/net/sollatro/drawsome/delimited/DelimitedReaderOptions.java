package net.sollatro.drawsome.delimited;

import javax.annotation.Nonnull;

/**
 * Delimited reader options.
 */
@SuppressWarnings("ClassCanBeRecord")
public final class DelimitedReaderOptions extends DelimitedOptions {

  /**
   * Physical lines dropped before parsing starts, such as a header; zero or negative skips
   * nothing.
   */
  private final int skipLineCount;

  public DelimitedReaderOptions(@Nonnull DelimitedReaderOptions.Builder builder) {
    super(builder);
    this.skipLineCount = builder.skipLineCount;
  }

  /**
   * Returns  the number of lines to skip.
   */
  public int getSkipLineCount() {
    return skipLineCount;
  }

  /**
   * Creates a new options builder.
   *
   * @return The options builder.
   */
  @Nonnull
  public static DelimitedReaderOptions.Builder builder() {
    return new DelimitedReaderOptions.Builder();
  }

  /**
   * A builder for reader options.
   */
  public static final class Builder extends DelimitedOptions.Builder<DelimitedReaderOptions.Builder> {

    /**
     * Default zero: every line is parsed.
     */
    private int skipLineCount = 0;

    private Builder() {
    }

    @Nonnull
    @Override
    protected DelimitedReaderOptions.Builder getSelf() {
      return this;
    }

    /**
     * Sets the number of lines to skip.
     */
    @Nonnull
    public DelimitedReaderOptions.Builder setSkipLineCount(int count) {
      // Not validated here; a count beyond the file length simply reads no records.
      this.skipLineCount = count;
      return this;
    }

    @Nonnull
    @Override
    public DelimitedReaderOptions build() {
      return new DelimitedReaderOptions(this);
    }

  }

}
