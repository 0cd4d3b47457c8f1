package net.sollatro.drawsome.excel;

import javax.annotation.Nonnull;

/**
 * An .xlsx cell builder factory.
 */
public interface ExcelCellBuilderFactory {

  /**
   * Creates a new cell builder.
   *
   * @return The cell builder.
   */
  @Nonnull
  ExcelCellBuilder newCellBuilder();

}
