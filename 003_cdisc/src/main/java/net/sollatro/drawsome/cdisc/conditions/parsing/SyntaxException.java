package net.sollatro.drawsome.cdisc.conditions.parsing;

import javax.annotation.Nullable;

/**
 * Exception thrown by the parser.
 */
public final class SyntaxException extends RuntimeException {
  private static final long serialVersionUID = 1L;

  @Nullable
  private final String expression;

  private final int position;

  /**
   * Creates a new instance.
   *
   * @param message  the error message
   * @param position the position in the expression
   */
  SyntaxException(@Nullable String message, @Nullable Position position) {
    // A null position leaves the expression null and the offset 0, so an offset of 0 alone does
    // not mean the error is at the start.
    super(message);
    this.expression = position == null ? null : position.getFullExpression();
    this.position = position == null ? 0 : position.getOffset();
  }

  /**
   * The full expression.
   */
  @Nullable
  public String getExpression() {
    return expression;
  }

  /**
   * The position in the expression where the error occurred.
   */
  public int getPosition() {
    return position;
  }
}
