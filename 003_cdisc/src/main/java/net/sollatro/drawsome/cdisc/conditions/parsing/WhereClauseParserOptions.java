package net.sollatro.drawsome.cdisc.conditions.parsing;

import javax.annotation.Nonnull;

/**
 * Options for the {@link WhereClauseParser}.
 */
public final class WhereClauseParserOptions {
  /**
   * Immutable once built. Both parsers in this package explicitly turn off WHERE, OR, brackets and
   * null checks, and leave conjunction symbols and complex names at their defaults.
   */
  private final boolean allowWhere;
  private final boolean allowOr;
  private final boolean allowOperatorSymbols;
  private final boolean allowConjunctionSymbols;
  private final boolean allowBrackets;
  private final boolean allowNullChecks;
  private final boolean allowComplexNames;

  private WhereClauseParserOptions(@Nonnull Builder builder) {
    this.allowWhere = builder.allowWhere;
    this.allowOr = builder.allowOr;
    this.allowOperatorSymbols = builder.allowOperatorSymbols;
    this.allowConjunctionSymbols = builder.allowConjunctionSymbols;
    this.allowBrackets = builder.allowBrackets;
    this.allowNullChecks = builder.allowNullChecks;
    this.allowComplexNames = builder.allowComplexNames;
  }

  /**
   * Indicates whether the WHERE keyword is allowed.
   */
  public boolean isWhereAllowed() {
    return allowWhere;
  }

  /**
   * Indicates whether "OR" conjunctions are allowed.
   */
  public boolean isOrAllowed() {
    return allowOr;
  }

  /**
   * Indicates whether operator symbols are allowed (such as >, >=).
   */
  public boolean isOperatorSymbolsAllowed() {
    return allowOperatorSymbols;
  }

  /**
   * Indicates whether conjunction symbols are allowed (&amp; and |).
   */
  public boolean isConjunctionSymbolsAllowed() {
    return allowConjunctionSymbols;
  }

  /**
   * Indicates whether brackets are processed.
   */
  public boolean isBracketsAllowed() {
    return allowBrackets;
  }

  /**
   * Indicates whether null checks (IS NULL, IS NOT NULL) are allowed.
   */
  public boolean isNullChecksAllowed() {
    return allowNullChecks;
  }

  public boolean isComplexNamesAllowed() {
    return allowComplexNames;
  }

  /**
   * Creates a builder for the options.
   */
  @Nonnull
  public static Builder builder() {
    return new Builder();
  }

  public static final class Builder {
    /**
     * WHERE, OR, operator symbols, conjunction symbols and brackets default to true. Null checks
     * and complex names default to false.
     */
    private boolean allowWhere = true;
    private boolean allowOr = true;
    private boolean allowOperatorSymbols = true;
    private boolean allowConjunctionSymbols = true;
    private boolean allowBrackets = true;
    private boolean allowNullChecks;
    private boolean allowComplexNames;

    private Builder() {
    }

    /**
     * @see WhereClauseParserOptions#isWhereAllowed()
     */
    @Nonnull
    public Builder setWhereAllowed(boolean allow) {
      this.allowWhere = allow;
      return this;
    }

    /**
     * @see WhereClauseParserOptions#isOrAllowed()
     */
    @Nonnull
    public Builder setOrAllowed(boolean allow) {
      this.allowOr = allow;
      return this;
    }

    /**
     * @see WhereClauseParserOptions#isOperatorSymbolsAllowed()
     */
    @Nonnull
    public Builder setOperatorSymbolsAllowed(boolean allow) {
      this.allowOperatorSymbols = allow;
      return this;
    }

    /**
     * @see WhereClauseParserOptions#isConjunctionSymbolsAllowed()
     */
    @Nonnull
    public Builder setConjunctionSymbolsAllowed(boolean allow) {
      this.allowConjunctionSymbols = allow;
      return this;
    }

    /**
     * @see WhereClauseParserOptions#isBracketsAllowed()
     */
    @Nonnull
    public Builder setBracketsAllowed(boolean allow) {
      this.allowBrackets = allow;
      return this;
    }

    /**
     * @see WhereClauseParserOptions#isNullChecksAllowed()
     */
    @Nonnull
    public Builder setNullChecksAllowed(boolean allow) {
      this.allowNullChecks = allow;
      return this;
    }

    @Nonnull
    public Builder setComplexNamesAllowed(boolean allow) {
      this.allowComplexNames = allow;
      return this;
    }

    /**
     * Creates new options with the specified builder fields.
     */
    @Nonnull
    public WhereClauseParserOptions build() {
      // Values are copied into the new options, so changing the builder afterwards does not affect
      // options already built. One builder can produce several variants.
      return new WhereClauseParserOptions(this);
    }
  }
}
