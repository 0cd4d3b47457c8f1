package net.sollatro.drawsome.cdisc.conditions.parsing;

import javax.annotation.Nonnull;

/**
 * A position in an expression.
 */
final class Position {
  /**
   * Immutable. Each move returns a new instance that shares the full expression, so offsets always
   * refer to the whole string.
   */
  @Nonnull
  private final String expression;
  private final int offset;

  /**
   * Creates a new instance.
   *
   * @param expression the full expression
   * @param offset     the offset position
   */
  public Position(@Nonnull String expression, int offset) {
    this.expression = expression;
    this.offset = offset;
  }

  /**
   * The full expression.
   */
  @Nonnull
  public String getFullExpression() {
    return expression;
  }

  /**
   * The offset position.
   */
  public int getOffset() {
    return offset;
  }

  /**
   * The string value of the expression from the offset position.
   */
  @Nonnull
  public String getValue() {
    return expression.substring(offset);
  }

  /**
   * Returns the position with the leading whitespace trimmed.
   *
   * @see #at(int)
   */
  @Nonnull
  public Position trimStart() {
    int index = offset;
    // Stops at the end of the expression, so trimming never moves the offset past the length.
    while (index < expression.length() && Character.isWhitespace(expression.charAt(index))) {
      index++;
    }

    return new Position(expression, index);
  }

  /**
   * Indicates whether the expression at the current position is empty.
   */
  public boolean isEmpty() {
    // This is an equality check, so it holds only while the offset stays within 0..length.
    return offset == expression.length();
  }

  /**
   * Returns a new position at the specified relative index.
   *
   * <p><b>Example:</b></p>
   * <pre><code>
   * Position original = new Position("abcd", 1);
   * Position newPosition = original.at(2);
   * newPosition.getOffset(); // 3
   * </code></pre>
   *
   * @param index the relative offset
   * @return the position
   */
  @Nonnull
  public Position at(int index) {
    // There is no bounds check. Callers must keep the result within 0..length, or getValue()
    // throws StringIndexOutOfBoundsException.
    return new Position(expression, offset + index);
  }

  /**
   * Returns whether the remaining expression value starts with the specified value.
   *
   * @param value the value to test
   * @return <code>true</code> if the expression starts with the specified value
   */
  public boolean startsWith(@Nonnull String value) {
    String remainder = getValue();
    return remainder.startsWith(value);
  }
}
