package net.sollatro.drawsome.excel;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A cell border.
 */
public final class ExcelBorder {

  /**
   * Immutable; both values are fixed at construction.
   */
  @Nonnull
  private final BorderType type;

  /**
   * Null means the border has no explicit color.
   */
  @Nullable
  private final ExcelColor color;

  /**
   * Initializes a new instance.
   *
   * @param type  The border type.
   * @param color The border color.
   */
  public ExcelBorder(@Nonnull BorderType type, @Nullable ExcelColor color) {
    this.type = type;
    this.color = color;
  }

  /**
   * Gets the border type.
   *
   * @return The border type.
   */
  @Nonnull
  public BorderType getBorderType() {
    return type;
  }

  /**
   * Gets the border color.
   *
   * @return The border color.
   */
  @Nullable
  public ExcelColor getColor() {
    return color;
  }

}
