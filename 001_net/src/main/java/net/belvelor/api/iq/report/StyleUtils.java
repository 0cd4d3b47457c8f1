/*
 * Holds shared display settings for the XSSF report sheets. It has a font name, RGB colour
 * constants, a routine that turns a cell style into a bordered, wrapped header style, and helpers
 * that build 11-point coloured fonts.
 */
package net.belvelor.api.iq.report;

import java.awt.Color;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.xssf.usermodel.DefaultIndexedColorMap;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xssf.usermodel.extensions.XSSFCellBorder;

final class StyleUtils {
    private StyleUtils() {
        // static class
    }

    static final String DISPLAY_FONT = "Arial";

    /**
     * Several colours repeat the same RGB value under different names, such as BAD_RED_FILL and
     * ERROR_FILL or HEADER_DARK_GREEN_FILL and TABLE_TITLE_FILL, so changing one leaves its twin
     * unchanged.
     */
    static final Color BAD_RED_TEXT = new Color(0x9C, 0, 6);
    static final Color BAD_RED_FILL = new Color(0xFF, 0xC7, 0xCE);
    static final Color PASSED_GREEN_FILL = new Color(0xEA, 0xF1, 0xDD);
    static final Color HEADER_DARK_GREEN_FILL = new Color(0x75, 0x92, 0x3C);
    static final Color HYPERLINK_BLUE = new Color(0x21, 0x58, 0x67);

    static final Color HEADER_WHITE_TEXT = new Color(0xFF, 0xFF, 0xFF);
    static final Color REPORT_HEADER_FILL = new Color(0xEA, 0xF1, 0xDD);
    static final Color TABLE_TITLE_FILL = new Color(0x75, 0x92, 0x3C);
    static final Color HEADER_FONT = new Color(0x4F, 0x62, 0x28);
    static final Color HEADER_FILL = new Color(0xC2, 0xD6, 0x9A);
    static final Color SOURCE_HEADER_FONT = new Color(0x49, 0x49, 0x49);
    static final Color SOURCE_HEADER_FILL = new Color(0xF2, 0xF2, 0xF2);
    static final Color REJECT_FILL = new Color(0xFF, 0x3C, 0x42);
    static final Color REJECT_FONT = new Color(0x9C, 0, 0x6);
    static final Color ERROR_FILL = new Color(0xFF, 0xC7, 0xCE);
    static final Color ERROR_FONT = new Color(0x9C, 0, 0x6);
    static final Color WARNING_FONT = new Color(0x9C, 0x65, 0x00);
    static final Color WARNING_FILL = new Color(0xFF, 0xEB, 0x9C);
    static final Color INFO_FONT = new Color(0x21, 0x58, 0x67);
    static final Color INFO_FILL = new Color(0xB6, 0xDD, 0xE8);
    static final Color DISCLAIMER_FONT = new Color(0x40, 0x40, 0x40);
    static final Color DISCLAIMER_FILL = new Color(0xD9, 0xD9, 0xD9);

    /**
     * Changes the given style in place; the casts need an XSSFCellStyle, so a style of another
     * kind fails with ClassCastException. The fill is REPORT_HEADER_FILL, and the thin top and
     * bottom borders are coloured with HEADER_FILL.
     */
    static void setupHeaderStyle(CellStyle cell) {
        cell.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        cell.setBorderTop(BorderStyle.THIN);
        cell.setBorderBottom(BorderStyle.THIN);
        cell.setWrapText(true);
        ((XSSFCellStyle) cell).setFillForegroundColor(new XSSFColor(REPORT_HEADER_FILL, new DefaultIndexedColorMap()));
        ((XSSFCellStyle) cell).setBorderColor(XSSFCellBorder.BorderSide.TOP, new XSSFColor(HEADER_FILL, new DefaultIndexedColorMap()));
        ((XSSFCellStyle) cell).setBorderColor(XSSFCellBorder.BorderSide.BOTTOM, new XSSFColor(HEADER_FILL, new DefaultIndexedColorMap()));
    }

    /**
     * The four type-font helpers differ only in the colour they pass, and the reject and error
     * fonts share one RGB value.
     */
    static XSSFFont getRejectFont(XSSFWorkbook workbook) {
        return getTypeFont(workbook, REJECT_FONT);
    }

    static XSSFFont getErrorFont(XSSFWorkbook workbook) {
        return getTypeFont(workbook, ERROR_FONT);
    }

    static XSSFFont getWarningFont(XSSFWorkbook workbook) {
        return getTypeFont(workbook, WARNING_FONT);
    }

    static XSSFFont getInfoFont(XSSFWorkbook workbook) {
        return getTypeFont(workbook, INFO_FONT);
    }

    /**
     * Each call adds a new font to the workbook, so repeated calls create duplicate font entries
     * rather than reusing one.
     */
    static XSSFFont getTypeFont(XSSFWorkbook workbook, Color color) {
        XSSFFont font = workbook.createFont();
        font.setFontName(DISPLAY_FONT);
        font.setFontHeightInPoints((short)11);
        font.setColor(new XSSFColor(color, new DefaultIndexedColorMap()));
        return font;
    }

}
