package net.sollatro.drawsome.excel;

/**
 * Represents a single column within an Excel worksheet, regardless of if it
 * actually contains data.
 */
public interface ExcelColumn {
    /**
     * Returns the zero-based index of the column within its worksheet.
     *
     * @return The zero-based column index.
     */
    int getIndex();

    /**
     * Indicates whether or not the column is currently visible
     * on the spreadsheet.
     *
     * @return {@code true} if the column is visible, {@code false}
     * if the column is hidden.
     */
    boolean isVisible();

    /**
     * Returns the width of the column.
     *
     * @return The column width.
     */
    int getWidth();
}
