package net.sollatro.drawsome.excel;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Represents a font of an {@link ExcelStyle} (i.e. a style is either a
 * direct reference to an {@link ExcelCellStyle} or an inferred style
 * from either a column or row).
 *
 * To maximize compatibility with the most Excel formats, each property
 * of a font must be assigned as follows:
 *
 * - {@link #getFontName()}: May not be {@code null} or blank. Any string of
 * text will be truncated to 31 characters, as that is the limit imposed by
 * Excel.
 * - {@link #getColor()}: May be {@code null}. If {@code null}, then the
 * font is to be assumed to use default coloring (which may be configured via
 * an associated theme).
 * - {@link #getHeightInPoints()}: Must be at least 1.
 * - {@link #getUnderline()}: May be any one of the constants provided by
 * {@link ExcelUnderlineType}.
 */
public interface ExcelFont {
    /**
     * Returns the string name of the font as it exists in Excel.
     *
     * @return The string name of the font.
     */
    @Nonnull
    String getFontName();

    /**
     * Returns the color of the font.
     *
     * @return The font color or {@code null} if the default coloring applies.
     */
    @Nullable
    ExcelColor getColor();

    /**
     * Must be at least 1, per the rules above. Heights are whole points.
     */
    int getHeightInPoints();

    /**
     * Bold and italic are independent flags and may both be set.
     */
    boolean isBold();

    boolean isItalic();

    /**
     * Never null. NONE stands for no underline, and the builder maps null to NONE.
     */
    @Nonnull
    ExcelUnderlineType getUnderline();
}
