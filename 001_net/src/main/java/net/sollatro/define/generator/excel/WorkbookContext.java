/*
 * Creates the fonts, cell styles and fill colors that sheet rendering shares, once per workbook,
 * so repeated cells reuse the same style objects instead of adding new ones to the workbook. A
 * context is obtained through newInstance. Its constructor builds a default, header, wrapped and
 * adam style, plus one fill style per entry of the static VERSION_COLORS map. Callers then look
 * styles up by Define version through getVersionStyle and hasVersionColor, and use shouldNotChange
 * to test whether a style belongs to the fixed set.
 */
package net.sollatro.define.generator.excel;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.sollatro.define.models.DefineMetadata;
import net.sollatro.drawsome.models.Version;

import org.apache.poi.ss.usermodel.BuiltinFormats;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.DataFormat;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.DefaultIndexedColorMap;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;

/**
 * Container class to maintain Excel Workbook resources (styles, colors, etc.). Avoids duplication of resources. 
 */
public final class WorkbookContext
{
    private static final String DEFAULT_FONT_NAME = "Calibri";

    /**
     * These static colors are shared by every context. The declarations must stay above
     * VERSION_COLORS, because getVersionColors runs during static initialization and would
     * otherwise read a null.
     */
    private static final XSSFColor DEFINE_21_COLOR = new XSSFColor(new byte[] { (byte) 253, (byte) 233, (byte) 217 }, new DefaultIndexedColorMap());

    private static final XSSFColor ADAM_COLOR = new XSSFColor(new byte[] { (byte) 189, (byte) 215, (byte) 238 }, new DefaultIndexedColorMap());

    /**
     * Holds only DefineMetadata.V2_1, so hasVersionColor and getVersionColor give a color for that
     * version alone, and false or null for any other, V2 included.
     */
    private static final Map<Version, XSSFColor> VERSION_COLORS = getVersionColors();

    private static Map<Version, XSSFColor> getVersionColors()
    {
        Map<Version, XSSFColor> versionColors = new HashMap<>();
        versionColors.put(DefineMetadata.V2_1.asVersion(), DEFINE_21_COLOR);
        return versionColors;
    }

    private final Workbook workbook;

    private final CellStyle defaultStyle;

    private final CellStyle headerStyle;

    private final CellStyle wrappedStyle;

    private final XSSFCellStyle adamStyle;

    private final Map<Version, CellStyle> versionCellStyleMap = new HashMap<>();

    /**
     * Collects wrappedStyle, adamStyle and every version fill style; defaultStyle and headerStyle
     * are not added, so shouldNotChange returns false for them.
     */
    private final Set<CellStyle> stylesNotToChange = new HashSet<>();

    private WorkbookContext(Workbook workbook)
    {
        this.workbook = workbook;

        DataFormat format = workbook.createDataFormat();

        Font defaultFont = workbook.createFont();
        defaultFont.setFontHeightInPoints((short) 11);
        defaultFont.setFontName(DEFAULT_FONT_NAME);
        defaultFont.setColor(IndexedColors.BLACK.getIndex());

        defaultStyle = workbook.createCellStyle();
        // Builtin format 0 is Excel's General number format.
        defaultStyle.setDataFormat(format.getFormat(BuiltinFormats.getBuiltinFormat(0)));
        defaultStyle.setFont(defaultFont);

        Font headerFont = workbook.createFont();
        headerFont.setFontHeightInPoints((short) 11);
        headerFont.setFontName(DEFAULT_FONT_NAME);
        headerFont.setBold(true);
        headerStyle = workbook.createCellStyle();
        headerStyle.setFillForegroundColor(IndexedColors.LIGHT_ORANGE.getIndex());
        headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        headerStyle.setFont(headerFont);

        wrappedStyle = workbook.createCellStyle();
        wrappedStyle.setFont(defaultFont);
        wrappedStyle.setWrapText(true);

        stylesNotToChange.add(wrappedStyle);

        // The XSSFCellStyle casts need a workbook whose createCellStyle returns XSSF styles; an
        // HSSF workbook would throw ClassCastException here. The cast lets the XSSFColor overload
        // of setFillForegroundColor be called.
        adamStyle = (XSSFCellStyle) workbook.createCellStyle();
        adamStyle.setFillForegroundColor(ADAM_COLOR);
        adamStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

        stylesNotToChange.add(adamStyle);

        for (Map.Entry<Version, XSSFColor> color : VERSION_COLORS.entrySet())
        {
            XSSFCellStyle newCellStyle = (XSSFCellStyle) workbook.createCellStyle();
            newCellStyle.setFillForegroundColor(color.getValue());
            newCellStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);

            defaultStyle.setFont(defaultFont);

            stylesNotToChange.add(newCellStyle);
            versionCellStyleMap.put(color.getKey(), newCellStyle);
        }

        // V2 maps to the plain default style instead of a fill, so getVersionStyle(V2) returns
        // defaultStyle. Any version that is in neither VERSION_COLORS nor this entry returns null.
        versionCellStyleMap.put(DefineMetadata.V2.asVersion(), defaultStyle);
    }

    public static WorkbookContext newInstance(Workbook workbook)
    {
        return new WorkbookContext(workbook);
    }

    public Workbook getWorkbook()
    {
        return workbook;
    }

    public boolean hasVersionColor(Version since)
    {
        return VERSION_COLORS.containsKey(since);
    }

    public XSSFColor getVersionColor(Version since)
    {
        return VERSION_COLORS.get(since);
    }

    public CellStyle getVersionStyle(Version since)
    {
        return versionCellStyleMap.get(since);
    }

    public boolean shouldNotChange(CellStyle cellStyle)
    {
        return stylesNotToChange.contains(cellStyle);

    }

    public CellStyle getDefaultStyle()
    {
        return defaultStyle;
    }

    public CellStyle getHeaderStyle()
    {
        return headerStyle;
    }

    public CellStyle getWrappedStyle()
    {
        return wrappedStyle;
    }

    public CellStyle getAdamStyle()
    {
        return adamStyle;
    }

}
