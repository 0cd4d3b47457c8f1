package net.sollatro.drawsome.cdisc.conditions.parsing;

import javax.annotation.Nonnull;

/**
 * Options for the {@link AnalysisCriteriaParser}.
 */
public final class AnalysisCriteriaParserOptions {
  private final boolean allowOperatorSymbols;

  private AnalysisCriteriaParserOptions(@Nonnull Builder builder) {
    this.allowOperatorSymbols = builder.allowOperatorSymbols;
  }

  /**
   * Indicates whether to allow operator symbols, such as ">" or ">=". These are allowed by default.
   *
   * @return if operator symbols should be allowed
   */
  public boolean getAllowOperatorSymbols() {
    return allowOperatorSymbols;
  }

  /**
   * Creates a builder for the options.
   *
   * @return the builder
   */
  @Nonnull
  public static Builder builder() {
    return new Builder();
  }

  public static class Builder {
    /**
     * Defaults to true. A builder that never calls setAllowOperatorSymbols, as in
     * AnalysisCriteriaParser.newInstance(), therefore allows symbols such as ">=".
     */
    private boolean allowOperatorSymbols = true;

    private Builder() {
    }

    @Nonnull
    public Builder setAllowOperatorSymbols(boolean allow) {
      this.allowOperatorSymbols = allow;
      return this;
    }

    @Nonnull
    public AnalysisCriteriaParserOptions build() {
      return new AnalysisCriteriaParserOptions(this);
    }
  }
}
