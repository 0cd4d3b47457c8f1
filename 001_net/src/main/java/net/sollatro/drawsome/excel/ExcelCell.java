package net.sollatro.drawsome.excel;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An Excel cell.
 */
public interface ExcelCell {

  /**
   * Gets the cell row.
   *
   * @return A reference to the cell row.
   */
  @Nonnull
  ExcelRow getRow();

  /**
   * Gets the cell column.
   *
   * @return A reference to the cell column.
   */
  @Nonnull
  ExcelColumn getColumn();

  /**
   * Gets the cell formula. Returns null if the cell formula is not set.
   *
   * @return Cell's formula.
   */
  @Nullable
  String getFormula();

  /**
   * Gets the cell hyperlink. Returns null if the cell has no hyperlink.
   *
   * @return Cell's hyperlink.
   */
  @Nullable
  ExcelHyperlink getHyperlink();

  /**
   * Gets the cell value. Returns null if the cell has no value.
   *
   * @return The cell value.
   */
  @Nullable
  Object getValue();

  /**
   * Gets the cell style. Returns null if the cell style has not been set.
   *
   * @return The cell style.
   */
  @Nullable
  ExcelStyle getStyle();

}
