/*
 * Builds and caches the Apache POI cell styles and fonts for one XSSFWorkbook, so report writers
 * can share styles rather than add a new style per cell. Most style methods create their style on
 * the first call, store it in a field and return that same instance on later calls. Several styles
 * are cloned from others: the right-aligned header, the alternate hyperlink, the odd-row styles
 * and hyperLinkStyle. Asking for one of these first therefore also creates the style it is cloned
 * from. Footer and source-header fonts are cached per StyleType and shared by every style that
 * uses them, while arial and disclaimerFont add a new font on each call.
 */
package net.belvelor.api.iq.report;

import com.google.common.collect.Maps;

import java.awt.Color;
import java.util.Map;

import net.belvelor.api.validator.ValidatorMetrics;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.xssf.usermodel.DefaultIndexedColorMap;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xssf.usermodel.extensions.XSSFCellBorder;

public class ExcelStyles {
    
    /**
     * Keys for the fonts map; styleFont colours a FOOTER font with the header font colour and the
     * other value with the source-header font colour.
     */
    enum StyleType {
        FOOTER,
        SOURCE_HEADER_FONT
    }

    private final XSSFWorkbook workbook;
    /**
     * Built in the constructor with 10-pt Arial and never returned directly; the report header and
     * the dark and light row styles clone it, so they start with that font.
     */
    private final CellStyle styleDefault;
    private final ValidatorMetrics metrics;

    /**
     * Each of these fields stays null until its accessor runs once, and is then returned unchanged
     * on every later call.
     */
    private XSSFCellStyle failed;
    private XSSFCellStyle problem;
    private XSSFCellStyle disclaimer;
    private XSSFCellStyle headerDarkGreen;
    private XSSFCellStyle wrapText;
    private XSSFCellStyle leftCenterText;
    private XSSFCellStyle centerAndWrapText;
    private XSSFCellStyle hyperLinkStyle;
    private XSSFCellStyle styleReportTitle;
    private XSSFCellStyle styleReportHeader;
    /**
     * Declared as CellStyle, so their accessors cast to XSSFCellStyle wherever an XSSFColor fill
     * or border colour is set.
     */
    private CellStyle styleTableTitle;
    private CellStyle styleNormalHeader;
    private CellStyle styleNormalHeaderRight;
    private CellStyle styleSourceHeader;
    private CellStyle styleEvenRows;
    private CellStyle styleOddRows;
    private CellStyle styleHyperlinkAlt;
    private CellStyle styleHyperlink;
    private CellStyle styleRejectOddRows;
    private CellStyle styleErrorOddRows;
    private CellStyle styleWarnOddRows;
    private CellStyle styleInfoOddRows;
    private CellStyle styleErrorHeader;
    private CellStyle styleRejectHeader;
    private CellStyle styleWarnHeader;
    private CellStyle styleInfoHeader;
    private CellStyle styleNormalFooter;
    private CellStyle styleRecordFooter;
    private CellStyle styleRejectFooter;
    private CellStyle styleErrorFooter;
    private CellStyle styleWarnFooter;
    private CellStyle styleInfoFooter;
    /**
     * Holds at most one font per StyleType, filled lazily by styleFont.
     */
    private final Map<ExcelStyles.StyleType, XSSFFont> fonts = Maps.newHashMap();
    /**
     * Milliseconds at construction, exposed through getCreationTime.
     */
    private final long creationTime = System.currentTimeMillis();

    /**
     * The workbook must be non-null because a style and a font are added to it right away; each
     * new instance adds both, even if no style is later requested.
     */
    public ExcelStyles(final XSSFWorkbook workbook, final ValidatorMetrics metrics) {
        this.workbook = workbook;
        this.metrics = metrics;
        this.styleDefault = this.workbook.createCellStyle();
        final XSSFFont font = this.workbook.createFont();
        font.setFontName("Arial");
        font.setFontHeightInPoints((short) 10);
        this.styleDefault.setFont(font);
    }

    /**
     * Adds a new font to the workbook on every call; the accessors that use it keep the font alive
     * by caching the style that holds it.
     */
    public XSSFFont arial(final int fontSizeInPoints) {
        final XSSFFont font = workbook.createFont();
        font.setFontName("Arial");
        font.setFontHeightInPoints((short) fontSizeInPoints);
        return font;
    }

    /**
     * Unlike the report header, this style does not clone the default, so only its 14-pt centred
     * font and alignment are set.
     */
    public XSSFCellStyle styleReportTitle() {
        if (styleReportTitle == null) {
            styleReportTitle = workbook.createCellStyle();
            final XSSFFont font = workbook.createFont();
            font.setFontName("Arial");
            font.setFontHeightInPoints((short) 14);
            styleReportTitle.setFont(font);
            styleReportTitle.setAlignment(HorizontalAlignment.CENTER);
        }
        return styleReportTitle;
    }

    public XSSFCellStyle styleReportHeader() {
        if (styleReportHeader == null) {
            styleReportHeader = workbook.createCellStyle();
            // The clone copies the default 10-pt Arial font before the solid fill is added on top.
            styleReportHeader.cloneStyleFrom(this.styleDefault);
            styleReportHeader.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            styleReportHeader.setFillForegroundColor(new XSSFColor(StyleUtils.REPORT_HEADER_FILL, new DefaultIndexedColorMap()));
        }
        return styleReportHeader;
    }

    /**
     * Same centred, wrapped red-on-red look as problem, but with a 16-pt font instead of 11-pt.
     */
    public XSSFCellStyle failed() {
        if (failed == null) {
            final XSSFCellStyle style = workbook.createCellStyle();
            final XSSFFont font = arial(16);
            font.setColor(new XSSFColor(StyleUtils.BAD_RED_TEXT, new DefaultIndexedColorMap()));
            style.setFont(font);

            style.setWrapText(true);
            style.setVerticalAlignment(VerticalAlignment.CENTER);
            style.setAlignment(HorizontalAlignment.CENTER);

            style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            style.setFillForegroundColor(new XSSFColor(StyleUtils.BAD_RED_FILL, new DefaultIndexedColorMap()));

            failed = style;
        }
        return failed;
    }

    /**
     * Red text on red fill in 11-pt Arial, centred both ways and wrapped.
     */
    public XSSFCellStyle problem() {
        if (problem == null) {
            final XSSFCellStyle style = workbook.createCellStyle();
            final XSSFFont font = arial(11);
            font.setColor(new XSSFColor(StyleUtils.BAD_RED_TEXT, new DefaultIndexedColorMap()));
            style.setFont(font);

            style.setWrapText(true);
            style.setVerticalAlignment(VerticalAlignment.CENTER);
            style.setAlignment(HorizontalAlignment.CENTER);

            style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            style.setFillForegroundColor(new XSSFColor(StyleUtils.BAD_RED_FILL, new DefaultIndexedColorMap()));

            problem = style;
        }
        return problem;
    }

    /**
     * No font is set here, so cells keep the workbook default font; disclaimerFont supplies the
     * matching coloured font separately.
     */
    public XSSFCellStyle disclaimer() {
        if (disclaimer == null) {
            final XSSFCellStyle style = workbook.createCellStyle();
            style.setWrapText(true);
            style.setVerticalAlignment(VerticalAlignment.CENTER);
            style.setAlignment(HorizontalAlignment.LEFT);

            style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            style.setFillForegroundColor(new XSSFColor(StyleUtils.DISCLAIMER_FILL, new DefaultIndexedColorMap()));

            disclaimer = style;
        }
        return disclaimer;
    }

    /**
     * Not cached, so each call adds one more font to the workbook.
     */
    public XSSFFont disclaimerFont() {
        final XSSFFont font = arial(11);
        font.setColor(new XSSFColor(StyleUtils.DISCLAIMER_FONT, new DefaultIndexedColorMap()));
        return font;
    }

    /**
     * White text on a dark green fill, aligned to the bottom and centred, with wrapping on.
     */
    public XSSFCellStyle headerDarkGreen() {
        if (headerDarkGreen == null) {
            final XSSFCellStyle style = workbook.createCellStyle();
            final XSSFFont font = arial(10);
            font.setColor(new XSSFColor(StyleUtils.HEADER_WHITE_TEXT, new DefaultIndexedColorMap()));
            style.setFont(font);

            style.setWrapText(true);
            style.setVerticalAlignment(VerticalAlignment.BOTTOM);
            style.setAlignment(HorizontalAlignment.CENTER);

            style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            style.setFillForegroundColor(new XSSFColor(StyleUtils.HEADER_DARK_GREEN_FILL, new DefaultIndexedColorMap()));

            headerDarkGreen = style;
        }
        return headerDarkGreen;
    }

    public XSSFCellStyle wrapText() {
        if (wrapText == null) {
            final XSSFCellStyle style = workbook.createCellStyle();
            style.setWrapText(true);
            style.setFont(arial(10));
            wrapText = style;
        }
        return wrapText;
    }

    /**
     * Cached in the field leftCenterText; besides the left and middle alignment, it also wraps
     * text.
     */
    public XSSFCellStyle leftCenterWrapText() {
        if (leftCenterText == null) {
            final XSSFCellStyle style = workbook.createCellStyle();
            style.setFont(arial(10));

            style.setVerticalAlignment(VerticalAlignment.CENTER);
            style.setAlignment(HorizontalAlignment.LEFT);

            style.setWrapText(true);

            leftCenterText = style;
        }
        return leftCenterText;
    }

    public XSSFCellStyle centerAndWrapText() {
        if (centerAndWrapText == null) {
            final XSSFCellStyle style = workbook.createCellStyle();
            style.setFont(arial(10));

            style.setWrapText(true);
            style.setVerticalAlignment(VerticalAlignment.CENTER);
            style.setAlignment(HorizontalAlignment.CENTER);

            centerAndWrapText = style;
        }
        return centerAndWrapText;
    }

    /**
     * Calls centerAndWrapText first, which creates that style if it does not exist yet, and clones
     * it.
     */
    public XSSFCellStyle hyperLinkStyle() {
        if (hyperLinkStyle == null) {
            final XSSFCellStyle style = workbook.createCellStyle();

            final XSSFFont linkFont = arial(10);
            linkFont.setUnderline(Font.U_SINGLE);
            linkFont.setColor(new XSSFColor(StyleUtils.HYPERLINK_BLUE, new DefaultIndexedColorMap()));

            // The clone must come before setFont, because cloning copies the source font and would
            // replace the underlined link font.
            style.cloneStyleFrom(centerAndWrapText());
            style.setWrapText(true);
            style.setFont(linkFont);

            hyperLinkStyle = style;
        }
        return hyperLinkStyle;
    }

    /**
     * The font colour uses the indexed WHITE, while the fill needs an XSSFColor and so goes
     * through the cast.
     */
    public CellStyle styleTableTitle() {
        if (this.styleTableTitle == null) {
            this.styleTableTitle = this.getWorkbook().createCellStyle();
            final XSSFFont font = this.getWorkbook().createFont();
            font.setFontName("Arial");
            font.setColor(IndexedColors.WHITE.getIndex());
            font.setFontHeightInPoints((short) 11);
            this.styleTableTitle.setFont(font);
            this.styleTableTitle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            this.styleTableTitle.setAlignment(HorizontalAlignment.CENTER);
            ((XSSFCellStyle)this.styleTableTitle).setFillForegroundColor(new XSSFColor(StyleUtils.TABLE_TITLE_FILL, new DefaultIndexedColorMap()));
        }
        return this.styleTableTitle;
    }
    
    /**
     * No alignment is set, so the text keeps the workbook default alignment;
     * styleNormalHeaderRight clones this style and only changes that.
     */
    public CellStyle styleNormalHeader() {
        if (this.styleNormalHeader == null) {
            this.styleNormalHeader = this.getWorkbook().createCellStyle();
            final XSSFFont font = this.getWorkbook().createFont();
            font.setFontName("Arial");
            font.setFontHeightInPoints((short) 11);
            font.setColor(new XSSFColor(StyleUtils.HEADER_FONT, new DefaultIndexedColorMap()));
            this.styleNormalHeader.setFont(font);
            this.styleNormalHeader.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            ((XSSFCellStyle)this.styleNormalHeader).setFillForegroundColor(new XSSFColor(StyleUtils.HEADER_FILL, new DefaultIndexedColorMap()));
        }
        return this.styleNormalHeader;
    }
    
    public CellStyle styleNormalHeaderRight() {
        if (this.styleNormalHeaderRight == null) {
            this.styleNormalHeaderRight = this.getWorkbook().createCellStyle();
            // Calls styleNormalHeader, which builds the base style if it is missing, so the two
            // stay alike except for right alignment.
            this.styleNormalHeaderRight.cloneStyleFrom(this.styleNormalHeader());
            this.styleNormalHeaderRight.setAlignment(HorizontalAlignment.RIGHT);
        }
        return this.styleNormalHeaderRight;
    }
    
    /**
     * Uses the cached SOURCE_HEADER_FONT font, and draws a thin top border in the normal header
     * fill colour above the source-header fill.
     */
    public CellStyle styleSourceHeader() {
        if (this.styleSourceHeader == null) {
            this.styleSourceHeader = this.getWorkbook().createCellStyle();
            this.styleSourceHeader.setFont( this.styleFont( ExcelStyles.StyleType.SOURCE_HEADER_FONT ) );
            this.styleSourceHeader.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            this.styleSourceHeader.setBorderTop(BorderStyle.THIN);
            ((XSSFCellStyle)this.styleSourceHeader).setFillForegroundColor(new XSSFColor(StyleUtils.SOURCE_HEADER_FILL, new DefaultIndexedColorMap()));
            ((XSSFCellStyle)this.styleSourceHeader).setBorderColor(XSSFCellBorder.BorderSide.TOP, new XSSFColor(StyleUtils.HEADER_FILL, new DefaultIndexedColorMap()));
        }
        return this.styleSourceHeader;
    }
    
    /**
     * Cached in the field styleEvenRows; it is the default style plus wrapping, with no fill.
     */
    public CellStyle styleDarkRow() {
        if (this.styleEvenRows == null) {
            this.styleEvenRows = this.getWorkbook().createCellStyle();
            this.styleEvenRows.cloneStyleFrom(this.styleDefault);
            this.styleEvenRows.setWrapText(true);
        }
        return this.styleEvenRows;
    }
    
    /**
     * Cached in the field styleOddRows; it is the default style with StyleUtils.setupHeaderStyle
     * applied after the clone, and it is the base of every createOddRows style.
     */
    public CellStyle styleLightRow() {
        if (this.styleOddRows == null) {
            this.styleOddRows = this.getWorkbook().createCellStyle();
            this.styleOddRows.cloneStyleFrom(this.styleDefault);
            StyleUtils.setupHeaderStyle(this.styleOddRows);
        }
        return this.styleOddRows;
    }
    
    /**
     * Calls styleHyperlink and clones it, building it first if needed, then applies the same
     * StyleUtils.setupHeaderStyle step as styleLightRow.
     */
    public CellStyle styleHyperlinkAlt() {
        if (this.styleHyperlinkAlt == null) {
            this.styleHyperlinkAlt = this.getWorkbook().createCellStyle();
            this.styleHyperlinkAlt.cloneStyleFrom(this.styleHyperlink());
            StyleUtils.setupHeaderStyle(this.styleHyperlinkAlt);
        }
        return this.styleHyperlinkAlt;
    }
    
    /**
     * An underlined 10-pt Arial font coloured with INFO_FONT; no fill, alignment or wrapping is
     * set.
     */
    public CellStyle styleHyperlink() {
        if (this.styleHyperlink == null) {
            this.styleHyperlink = this.getWorkbook().createCellStyle();
            final XSSFFont font = this.getWorkbook().createFont();
            font.setFontName("Arial");
            font.setUnderline(Font.U_SINGLE);
            font.setFontHeightInPoints((short)10);
            font.setColor(new XSSFColor(StyleUtils.INFO_FONT, new DefaultIndexedColorMap()));
            this.styleHyperlink.setFont(font);
        }
        return this.styleHyperlink;
    }
    
    /**
     * Creates a new style on each call, so callers cache the result. A null base leaves the new
     * workbook style as it is; otherwise the base is cloned first. The font, solid fill and centre
     * alignment then overwrite what the clone copied.
     */
    private CellStyle createRows(final Color fillColor, final Color fontColor, final CellStyle from) {
        final XSSFCellStyle oddRows = this.getWorkbook().createCellStyle();
        if (from != null) {
            oddRows.cloneStyleFrom(from);
        }
        oddRows.setFont(StyleUtils.getTypeFont(this.getWorkbook(), fontColor));
        oddRows.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        oddRows.setAlignment(HorizontalAlignment.CENTER);
        oddRows.setFillForegroundColor(new XSSFColor(fillColor, new DefaultIndexedColorMap()));
        return oddRows;
    }
    
    /**
     * Starts from styleLightRow, which it builds if needed. For example, styleErrorOddRows takes
     * the light-row style, then replaces its font with the ERROR_FONT type font and its fill with
     * ERROR_FILL, centred.
     */
    private CellStyle createOddRows(final Color fillColor, final Color fontColor) {
        return this.createRows(fillColor, fontColor, this.styleLightRow());
    }
    
    /**
     * Has no base style, so header styles get only the type font, the solid fill and centre
     * alignment.
     */
    private CellStyle createRows(final Color fillColor, final Color fontColor) {
        return this.createRows(fillColor, fontColor, null);
    }
    
    /**
     * The reject, error, warn and info header methods differ only in the fill and font colours
     * they pass to createRows.
     */
    public CellStyle styleRejectHeader() {
        if (this.styleRejectHeader == null) {
            this.styleRejectHeader = this.createRows(StyleUtils.REJECT_FILL, StyleUtils.REJECT_FONT);
        }
        return this.styleRejectHeader;
    }
    
    public CellStyle styleRejectOddRows() {
        if (this.styleRejectOddRows == null) {
            this.styleRejectOddRows = this.createOddRows(StyleUtils.REJECT_FILL, StyleUtils.REJECT_FONT);
        }
        return this.styleRejectOddRows;
    }
    
    public CellStyle styleErrorHeader() {
        if (this.styleErrorHeader == null) {
            this.styleErrorHeader = this.createRows(StyleUtils.ERROR_FILL, StyleUtils.ERROR_FONT);
        }
        return this.styleErrorHeader;
    }
    
    public CellStyle styleErrorOddRows() {
        if (this.styleErrorOddRows == null) {
            this.styleErrorOddRows = this.createOddRows(StyleUtils.ERROR_FILL, StyleUtils.ERROR_FONT);
        }
        return this.styleErrorOddRows;
    }
    
    public CellStyle styleWarnHeader() {
        if (this.styleWarnHeader == null) {
            this.styleWarnHeader = this.createRows(StyleUtils.WARNING_FILL, StyleUtils.WARNING_FONT);
        }
        return this.styleWarnHeader;
    }
    
    public CellStyle styleWarnOddRows() {
        if (this.styleWarnOddRows == null) {
            this.styleWarnOddRows = this.createOddRows(StyleUtils.WARNING_FILL, StyleUtils.WARNING_FONT);
        }
        return this.styleWarnOddRows;
    }
    
    public CellStyle styleInfoHeader() {
        if (this.styleInfoHeader == null) {
            this.styleInfoHeader = this.createRows(StyleUtils.INFO_FILL, StyleUtils.INFO_FONT);
        }
        return this.styleInfoHeader;
    }
    
    public CellStyle styleInfoOddRows() {
        if (this.styleInfoOddRows == null) {
            this.styleInfoOddRows = this.createOddRows(StyleUtils.INFO_FILL, StyleUtils.INFO_FONT);
        }
        return this.styleInfoOddRows;
    }
    
    /**
     * computeIfAbsent creates the font only on the first request for each type, so all footer
     * styles share one FOOTER font object. The lambda tests the outer styleType, which has the
     * same value as its parameter s.
     */
    private XSSFFont styleFont( final ExcelStyles.StyleType styleType ) {
        
        return this.fonts.computeIfAbsent(
            styleType,
            (ExcelStyles.StyleType s) -> {
                final XSSFFont font = this.getWorkbook().createFont();
                font.setFontName("Arial");
                font.setFontHeightInPoints((short) 11);

                if ( styleType == StyleType.FOOTER ) {

                    font.setColor(new XSSFColor(StyleUtils.HEADER_FONT, new DefaultIndexedColorMap()));

                } else {

                    font.setColor(new XSSFColor(StyleUtils.SOURCE_HEADER_FONT, new DefaultIndexedColorMap()));
                }
                return font;
            }
        );
        
    }
    
    /**
     * Thin top and bottom borders in the table-title fill colour, with the shared FOOTER font;
     * unlike footerStyle, no fill is set.
     */
    public CellStyle styleNormalFooter() {
        if (this.styleNormalFooter == null) {
            this.styleNormalFooter = this.getWorkbook().createCellStyle();
            this.styleNormalFooter.setFont( this.styleFont( ExcelStyles.StyleType.FOOTER ) );
            this.styleNormalFooter.setBorderTop(BorderStyle.THIN);
            this.styleNormalFooter.setBorderBottom(BorderStyle.THIN);
            ((XSSFCellStyle)this.styleNormalFooter).setBorderColor(XSSFCellBorder.BorderSide.TOP, new XSSFColor(StyleUtils.TABLE_TITLE_FILL, new DefaultIndexedColorMap()));
            ((XSSFCellStyle)this.styleNormalFooter).setBorderColor(XSSFCellBorder.BorderSide.BOTTOM, new XSSFColor(StyleUtils.TABLE_TITLE_FILL, new DefaultIndexedColorMap()));
        }
        return this.styleNormalFooter;
    }
    
    /**
     * The record, reject, error, warn and info footers are built by footerStyle and differ only in
     * their fill colour.
     */
    public CellStyle styleRecordFooter() {
        if (this.styleRecordFooter == null) {
            this.styleRecordFooter = this.footerStyle(StyleUtils.HEADER_FILL);
        }
        return this.styleRecordFooter;
    }
    
    public CellStyle styleRejectFooter() {
        if (this.styleRejectFooter == null) {
            this.styleRejectFooter = this.footerStyle(StyleUtils.REJECT_FILL);
        }
        return this.styleRejectFooter;
    }
    
    public CellStyle styleErrorFooter() {
        if (this.styleErrorFooter == null) {
            this.styleErrorFooter = this.footerStyle(StyleUtils.ERROR_FILL);
        }
        return this.styleErrorFooter;
    }
    
    public CellStyle styleWarnFooter() {
        if (this.styleWarnFooter == null) {
            this.styleWarnFooter = this.footerStyle(StyleUtils.WARNING_FILL);
        }
        return this.styleWarnFooter;
    }
    
    public CellStyle styleInfoFooter() {
        if (this.styleInfoFooter == null) {
            this.styleInfoFooter = this.footerStyle(StyleUtils.INFO_FILL);
        }
        return this.styleInfoFooter;
    }
    
    /**
     * Creates a new style on each call, so its callers cache the result. It has the shared FOOTER
     * font, thin top and bottom borders in the table-title colour, and a solid fill of the given
     * colour.
     */
    private CellStyle footerStyle( final Color color) {
        final CellStyle footer = this.getWorkbook().createCellStyle();
        footer.setFont( this.styleFont( ExcelStyles.StyleType.FOOTER ) );
        footer.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        footer.setBorderTop(BorderStyle.THIN);
        footer.setBorderBottom(BorderStyle.THIN);
        ((XSSFCellStyle)footer).setBorderColor(XSSFCellBorder.BorderSide.TOP, new XSSFColor(StyleUtils.TABLE_TITLE_FILL, new DefaultIndexedColorMap()));
        ((XSSFCellStyle)footer).setBorderColor(XSSFCellBorder.BorderSide.BOTTOM, new XSSFColor(StyleUtils.TABLE_TITLE_FILL, new DefaultIndexedColorMap()));
        ((XSSFCellStyle)footer).setFillForegroundColor(new XSSFColor(color, new DefaultIndexedColorMap()));
        return footer;
    }
    
    /**
     * The value recorded when this instance was built.
     */
    public long getCreationTime() {
        return this.creationTime;
    }

    public XSSFWorkbook getWorkbook() {
        return workbook;
    }
    
    /**
     * The metrics given to the constructor; no style built here reads them.
     */
    public ValidatorMetrics getMetrics() {
        return this.metrics;
    }

}
