package net.sollatro.drawsome.cdisc.conditions;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.models.LiteralEnum;

/**
 * Defines the valid comparison operators for where clauses.
 */
public enum Comparator implements LiteralEnum {
  /** Matches a single value. */
  EQUAL_TO("EQ", false, false),
  
  /** Matches a single value. */
  NOT_EQUAL_TO("NE", false, false),

  /** Matches a single value. */
  LESS_THAN("LT", false, false),
  
  /** Matches a single value. */
  LESS_THAN_EQUAL_TO("LE", false, false),
  
  /** Matches a single value. */
  GREATER_THAN("GT", false, false),
  
  /** Matches a single value. */
  GREATER_THAN_EQUAL_TO("GE", false, false),

  /** Matches multiple values. */
  IN("IN", true, false),
  
  /** Matches multiple values. */
  NOT_IN("NOTIN", true, false),
  
  /** Takes no value. */
  IS_NULL("IS NULL", false, true),
  
  /** Takes no value. */
  IS_NOT_NULL("IS NOT NULL", false, true);
  
  /**
   * A switch case label must be a compile-time constant, so the literals are repeated here. Each
   * must equal the text passed to its constant's constructor, or parse will stop finding that
   * comparator.
   */
  private static final String EQUAL_TO_LITERAL = "EQ";
  private static final String NOT_EQUAL_TO_LITERAL = "NE";
  private static final String LESS_THAN_LITERAL = "LT";
  private static final String LESS_THAN_EQUAL_TO_LITERAL = "LE";
  private static final String GREATER_THAN_LITERAL = "GT";
  private static final String GREATER_THAN_EQUAL_TO_LITERAL = "GE";
  private static final String IN_LITERAL = "IN";
  private static final String NOT_IN_LITERAL = "NOTIN";
  private static final String IS_NULL_LITERAL = "IS NULL";
  private static final String IS_NOT_NULL_LITERAL = "IS NOT NULL";

  @Nonnull private final String literal;
  /**
   * Null checks take no values, multi-value checks take one or more, and all others take exactly
   * one. DefaultComparison enforces this when it is built.
   */
  private final boolean multiValueCheck;
  private final boolean nullCheck;

  Comparator(@Nonnull String literal, boolean isMultiValue, boolean isNullComparator) {
    this.literal = literal;
    this.multiValueCheck = isMultiValue;
    this.nullCheck = isNullComparator;
  }

  /**
   * Returns the comparator matching the given literal if it exists. Returns null otherwise.
   */
  @Nullable
  public static Comparator parse(@Nullable String literal) {
    // Null input yields null rather than an exception.
    if (literal == null) {
      return null;
    }

    // Matching is exact and case-sensitive: "eq" returns null. Use parseIgnoreCase for mixed case.
    switch (literal) {
      case EQUAL_TO_LITERAL:
        return EQUAL_TO;
      case NOT_EQUAL_TO_LITERAL:
        return NOT_EQUAL_TO;
      case LESS_THAN_LITERAL:
        return LESS_THAN;
      case LESS_THAN_EQUAL_TO_LITERAL:
        return LESS_THAN_EQUAL_TO;
      case GREATER_THAN_LITERAL:
        return GREATER_THAN;
      case GREATER_THAN_EQUAL_TO_LITERAL:
        return GREATER_THAN_EQUAL_TO;
      case IN_LITERAL:
        return IN;
      case NOT_IN_LITERAL:
        return NOT_IN;
      case IS_NULL_LITERAL:
        return IS_NULL;
      case IS_NOT_NULL_LITERAL:
        return IS_NOT_NULL;
      default:
        return null;
    }
  }

  /**
   * Returns the comparator matching the given literal (ignoring case) if it exists. Returns null otherwise.
   */
  @Nullable
  public static Comparator parseIgnoreCase(String literal) {
    // "is not null" becomes IS_NOT_NULL, but the inner spacing must still be one space, so "IS
    // NULL" returns null.
    return (literal == null) ? null : parse(literal.toUpperCase());
  }

  /**
   * Returns the literal associated with the comparator.
   */
  @Nonnull
  public String getLiteral() {
    return literal;
  }

  /**
   * Returns whether the clause supports multiple values.
   */
  public boolean isMultiValueCheck() {
    return multiValueCheck;
  }

  /**
   * Returns whether the clause is a null check.
   */
  public boolean isNullCheck() {
    return nullCheck;
  }
  
  @Override
  @Nonnull
  public String toString() {
    return literal;
  }
}
