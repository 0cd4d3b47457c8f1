package net.sollatro.drawsome.excel;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents a single tab within an Excel spreadsheet.
 */
public interface ExcelSheet {
    /**
     * Returns the zero-based index of the worksheet
     * within its parent workbook.
     *
     * @return The zero-based index of the worksheet.
     */
    int getIndex();

    /**
     * Returns the name of the worksheet as it appears
     * within Excel. This value may not be {@code null}
     * or empty.
     *
     * @return The name of the worksheet.
     */
    @Nonnull
    String getName();

    /**
     * Indicates whether or not the worksheet is currently
     * visible within the Excel spreadsheet.
     *
     * @return {@code true} if the worksheet is visible, {@code false}
     * if the worksheet is hidden.
     */
    boolean isVisible();

    /**
     * Returns the first row that contains cell data. {@code -1}
     * will be returned if the sheet is empty.
     *
     * @return The first row index with data or {@code -1} if the sheet contains no data.
     */
    int getFirstRowIndex();

    /**
     * Returns the last row that contains cell data. {@code -1}
     * will be returned if the sheet is empty.
     *
     * @return The last row index with data or {@code -1} if the sheet contains no data.
     */
    int getLastRowIndex();

    /**
     * May return null. On an empty sheet both row bounds are -1, so a loop from first to last
     * inclusive runs once with -1; check for -1 first.
     */
    @Nullable
    ExcelRow getRow(int index);

    /**
     * Never null, even for columns that hold no data.
     */
    @Nonnull
    ExcelColumn getColumn(int columnIndex);

    /**
     * May return null where no cell exists at that position.
     */
    @Nullable
    ExcelCell getCell(int rowIndex, int columnIndex);
}
