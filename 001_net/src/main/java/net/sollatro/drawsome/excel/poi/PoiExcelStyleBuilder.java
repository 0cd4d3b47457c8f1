/*
 * Turns the settings held by the inherited style builder into an Apache POI CellStyle, building at
 * most one style per workbook and reusing it on later requests. getOrAdd looks the workbook up in
 * a cache. On a miss, generateStyle creates a style from that workbook and applies the font,
 * background fill, the four borders, wrapping, alignments and data format, then hands the finished
 * style to each post-processor. Colours go through the XSSF style API when the style is an
 * XSSFCellStyle, and through the palette index of an HSSFWorkbook otherwise. Because the result is
 * cached, settings changed after the first getOrAdd for a workbook never reach that workbook's
 * style.
 */
package net.sollatro.drawsome.excel.poi;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.excel.BorderType;
import net.sollatro.drawsome.excel.ExcelColor;
import net.sollatro.drawsome.excel.ExcelHorizontalAlignment;
import net.sollatro.drawsome.excel.ExcelStyleBuilder;
import net.sollatro.drawsome.excel.ExcelVerticalAlignment;
import net.sollatro.drawsome.utils.StringSupport;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;

/**
 * Provides an extension of {@link ExcelStyleBuilder} that uses Apache POI's implementation of Excel.
 */
final class PoiExcelStyleBuilder extends ExcelStyleBuilder {
    /**
     * Cache of one generated style per workbook. A POI cell style is created by and belongs to one
     * workbook, so a style made for one workbook is not handed to another. Entries are keyed by
     * the workbook object and this class never removes them.
     */
    @Nonnull
    private final Map<Workbook, CellStyle> generatedStyles = new HashMap<>();

    /**
     * Returns the cached style for the workbook, generating it on the first call only; later calls
     * return the same instance even if the builder's settings have changed since.
     */
    @Nonnull
    CellStyle getOrAdd(@Nonnull Workbook workbook) {
        return generatedStyles.computeIfAbsent(workbook, this::generateStyle);
    }

    @Nonnull
    private CellStyle generateStyle(@Nonnull Workbook workbook) {
        // The style is created by the workbook itself, so it is registered there and can be
        // applied to that workbook's cells.
        final CellStyle style = workbook.createCellStyle();
        // The font builder is cast to the POI implementation and asked for its own per-workbook
        // font; with no font builder the style keeps whatever font the workbook gave it on
        // creation.
        final Font font = fontBuilder == null
            ? null
            : ((PoiExcelFontBuilder) fontBuilder).getOrAdd(workbook);
        if (font != null) {
            style.setFont(font);
        }
        setBackgroundColor(workbook, style);
        styleTopBorder(workbook, style);
        styleRightBorder(workbook, style);
        styleBottomBorder(workbook, style);
        styleLeftBorder(workbook, style);
        // Wrapping is set on every generated style, unlike the optional settings around it.
        style.setWrapText(wrapText);
        if (horizontalAlignment != null) {
            style.setAlignment(getHorizontalAlignment(horizontalAlignment));
        }
        if (verticalAlignment != null) {
            style.setVerticalAlignment(getVerticalAlignment(verticalAlignment));
        }
        // A blank or missing format leaves the style's format untouched. Otherwise getFormat
        // returns the workbook's index for the format string, adding the string to the workbook's
        // format table when it is new, so equal format strings share one index.
        if (!StringSupport.isBlank(dataFormat)) {
            final DataFormat format = workbook.createDataFormat();
            style.setDataFormat(format.getFormat(dataFormat));
        }
        // Post-processors run after every other setting and only when a style is first generated
        // for a workbook. They receive the generated style.
        for (Consumer<Object> processor : postProcessors) {
            processor.accept(style);
        }
        return style;
    }

    /**
     * Applies a solid fill in the background colour. XSSF styles take the colour object directly,
     * while HSSF workbooks need the colour resolved against their palette and store only its
     * index. When no colour is set, or for any other combination of style and workbook, nothing
     * changes, not even the fill pattern.
     */
    private void setBackgroundColor(@Nonnull Workbook workbook, @Nonnull CellStyle style) {
        if (backgroundColor == null) {
            return;
        }
        if (style instanceof XSSFCellStyle) {
            style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            final XSSFColor color = PoiExcelColors.getXSSFColor(backgroundColor);
            ((XSSFCellStyle) style).setFillForegroundColor(color);
        }
        else if (workbook instanceof HSSFWorkbook) {
            style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            final HSSFWorkbook hWorkbook = (HSSFWorkbook) workbook;
            final HSSFColor color = PoiExcelColors.getHSSFColor(hWorkbook, backgroundColor);
            style.setFillForegroundColor(color.getIndex());
        }
    }

    /**
     * Maps the library's border types to POI border styles one to one; any type not listed falls
     * to BorderStyle.NONE, so an unhandled type removes that edge's border rather than failing.
     */
    @Nonnull
    private static BorderStyle getBorderStyle(@Nonnull BorderType borderType) {
        switch (borderType) {
            case THIN:
                return BorderStyle.THIN;
            case MEDIUM:
                return BorderStyle.MEDIUM;
            case DASHED:
                return BorderStyle.DASHED;
            case DOTTED:
                return BorderStyle.DOTTED;
            case THICK:
                return BorderStyle.THICK;
            case DOUBLE:
                return BorderStyle.DOUBLE;
            case HAIR:
                return BorderStyle.HAIR;
            case MEDIUM_DASHED:
                return BorderStyle.MEDIUM_DASHED;
            case DASH_DOT:
                return BorderStyle.DASH_DOT;
            case DASH_DOT_DOT:
                return BorderStyle.DASH_DOT_DOT;
            case MEDIUM_DASH_DOT:
                return BorderStyle.MEDIUM_DASH_DOT;
            case SLANTED_DASH_DOT:
                return BorderStyle.SLANTED_DASH_DOT;
            default:
                return BorderStyle.NONE;
        }
    }

    /**
     * Sets the top edge's line style whenever a top border is configured, and its colour only when
     * one is given; without a colour the edge keeps the style's existing colour. The colour
     * follows the same XSSF-or-HSSF choice as the background, and the right, bottom and left
     * methods below repeat this pattern for their edges.
     */
    private void styleTopBorder(@Nonnull Workbook workbook, @Nonnull CellStyle style) {
        if (topBorder == null) {
            return;
        }
        style.setBorderTop(getBorderStyle(topBorder.getBorderType()));
        ExcelColor borderColor = topBorder.getColor();
        if (borderColor == null) {
            return;
        }
        if (style instanceof XSSFCellStyle) {
            final XSSFColor color = PoiExcelColors.getXSSFColor(borderColor);
            ((XSSFCellStyle) style).setTopBorderColor(color);
        }
        else if (workbook instanceof HSSFWorkbook) {
            final HSSFWorkbook hWorkbook = (HSSFWorkbook) workbook;
            final HSSFColor color = PoiExcelColors.getHSSFColor(hWorkbook, borderColor);
            style.setTopBorderColor(color.getIndex());
        }
    }

    private void styleRightBorder(@Nonnull Workbook workbook, @Nonnull CellStyle style) {
        if (rightBorder == null) {
            return;
        }
        style.setBorderRight(getBorderStyle(rightBorder.getBorderType()));
        ExcelColor borderColor = rightBorder.getColor();
        if (borderColor == null) {
            return;
        }
        if (style instanceof XSSFCellStyle) {
            final XSSFColor color = PoiExcelColors.getXSSFColor(borderColor);
            ((XSSFCellStyle) style).setRightBorderColor(color);
        }
        else if (workbook instanceof HSSFWorkbook) {
            final HSSFWorkbook hWorkbook = (HSSFWorkbook) workbook;
            final HSSFColor color = PoiExcelColors.getHSSFColor(hWorkbook, borderColor);
            style.setRightBorderColor(color.getIndex());
        }
    }

    private void styleBottomBorder(@Nonnull Workbook workbook, @Nonnull CellStyle style) {
        if (bottomBorder == null) {
            return;
        }
        style.setBorderBottom(getBorderStyle(bottomBorder.getBorderType()));
        ExcelColor borderColor = bottomBorder.getColor();
        if (borderColor == null) {
            return;
        }
        if (style instanceof XSSFCellStyle) {
            final XSSFColor color = PoiExcelColors.getXSSFColor(borderColor);
            ((XSSFCellStyle) style).setBottomBorderColor(color);
        }
        else if (workbook instanceof HSSFWorkbook) {
            final HSSFWorkbook hWorkbook = (HSSFWorkbook) workbook;
            final HSSFColor color = PoiExcelColors.getHSSFColor(hWorkbook, borderColor);
            style.setBottomBorderColor(color.getIndex());
        }
    }

    private void styleLeftBorder(@Nonnull Workbook workbook, @Nonnull CellStyle style) {
        if (leftBorder == null) {
            return;
        }
        style.setBorderLeft(getBorderStyle(leftBorder.getBorderType()));
        ExcelColor borderColor = leftBorder.getColor();
        if (borderColor == null) {
            return;
        }
        if (style instanceof XSSFCellStyle) {
            final XSSFColor color = PoiExcelColors.getXSSFColor(borderColor);
            ((XSSFCellStyle) style).setLeftBorderColor(color);
        }
        else if (workbook instanceof HSSFWorkbook) {
            final HSSFWorkbook hWorkbook = (HSSFWorkbook) workbook;
            final HSSFColor color = PoiExcelColors.getHSSFColor(hWorkbook, borderColor);
            style.setLeftBorderColor(color.getIndex());
        }
    }

    /**
     * Maps horizontal alignment to POI's; CENTER_ACROSS_SELECTION becomes POI's CENTER_SELECTION,
     * and any value not listed becomes GENERAL, Excel's alignment that depends on the value's
     * type.
     */
    @Nonnull
    private HorizontalAlignment getHorizontalAlignment(@Nonnull ExcelHorizontalAlignment horizontalAlignment) {
        switch (horizontalAlignment) {
            case LEFT:
                return HorizontalAlignment.LEFT;
            case CENTER:
                return HorizontalAlignment.CENTER;
            case RIGHT:
                return HorizontalAlignment.RIGHT;
            case FILL:
                return HorizontalAlignment.FILL;
            case JUSTIFY:
                return HorizontalAlignment.JUSTIFY;
            case CENTER_ACROSS_SELECTION:
                return HorizontalAlignment.CENTER_SELECTION;
            case DISTRIBUTED:
                return HorizontalAlignment.DISTRIBUTED;
            default:
                return HorizontalAlignment.GENERAL;
        }
    }

    /**
     * Maps vertical alignment; any value not listed yields BOTTOM.
     */
    @Nonnull
    private VerticalAlignment getVerticalAlignment(@Nonnull ExcelVerticalAlignment verticalAlignment) {
        switch (verticalAlignment) {
            case TOP:
                return VerticalAlignment.TOP;
            case CENTER:
                return VerticalAlignment.CENTER;
            case JUSTIFY:
                return VerticalAlignment.JUSTIFY;
            case DISTRIBUTED:
                return VerticalAlignment.DISTRIBUTED;
            default:
                return VerticalAlignment.BOTTOM;
        }
    }
}
