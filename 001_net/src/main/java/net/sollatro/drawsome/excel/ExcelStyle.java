package net.sollatro.drawsome.excel;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * The style of a cell on an Excel worksheet.
 */
public interface ExcelStyle {
    /**
     * The font of the text rendered within the cell.
     *
     * @return The font of the text rendered within the cell.
     */
    @Nullable
    ExcelFont getFont();

    /**
     * The background fill color of the cell.
     *
     * @return The background fill color of the cell.
     */
    @Nullable
    ExcelColor getFillBackgroundColor();

    /**
     * The foreground fill color of the cell.
     *
     * @return The foreground fill color of the cell.
     */
    @Nullable
    ExcelColor getFillForegroundColor();

    /**
     * The border of the cell.
     *
     * @param location The side of the cell on which to get the border.
     * @return The border of the cell.
     */
    @Nullable
    ExcelBorder getBorder(
        @Nonnull BorderLocation location
    );

    /**
     * Whether the text within the cell wraps such that it increases the height of the cell in
     * order to display all of its content.
     *
     * @return Whether the text within the cell wraps such that it increases the height of the cell
     * in order to display all of its content.
     */
    boolean isTextWrapped();

    /**
     * Whether the cell is hidden on the final sheet.
     *
     * @return Whether the cell is hidden on the final sheet.
     */
    boolean isHidden();

    /**
     * The horizontal alignment of the text in the cell.
     *
     * @return The horizontal alignment of the text in the cell.
     */
    @Nonnull
    ExcelHorizontalAlignment getHorizontalAlignment();

    /**
     * The vertical alignment of the text in the cell.
     *
     * @return The vertical alignment of the text in the cell.
     */
    @Nonnull
    ExcelVerticalAlignment getVerticalAlignment();
}
