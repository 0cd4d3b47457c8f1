package net.sollatro.drawsome.excel.poi;

import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.excel.ExcelVersion;

import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.util.CellReference;
import org.apache.poi.ss.util.DateFormatConverter;

/**
 * Provides utility methods for writing Excel files using Apache POI's implementation of the Excel format.
 */
public final class PoiExcelSupport {
    public static final String EXCEL_1997_FILE_EXTENSION = "xls";
    public static final String EXCEL_1997_TEMPLATE_FILE_EXTENSION = "xlt";
    public static final String EXCEL_1997_ADD_IN_FILE_EXTENSION = "xla";
    public static final String EXCEL_1997_MACRO_ADD_IN_FILE_EXTENSION = "xlam";
    public static final String EXCEL_2007_FILE_EXTENSION = "xlsx";
    public static final String EXCEL_2007_MACRO_FILE_EXTENSION = "xlsm";
    public static final String EXCEL_2007_BINARY_FILE_EXTENSION = "xlsb";
    public static final String EXCEL_2007_TEMPLATE_FILE_EXTENSION = "xlst";
    public static final String EXCEL_2007_MACRO_TEMPLATE_FILE_EXTENSION = "xltm";

    private PoiExcelSupport() { }

    /**
     * Converts an excel column reference to an index.
     *
     * @param columnReference The column reference to convert.
     * @return The index of the provided column reference.
     */
    public static int getColumnIndex(@Nonnull String columnReference) {
        // Column letters count in base 26 with no zero digit: "A" is 0, "Z" is 25 and "AA" is 26.
        return CellReference.convertColStringToIndex(columnReference);
    }

    /**
     * Converts a cell column index to an excel column reference.
     *
     * @param columnIndex The column index to convert.
     * @return The alphabetic column reference for the provided column index.
     */
    public static @Nonnull String getColumnReference(int columnIndex) {
        // This is the inverse of getColumnIndex: 0 gives "A", 26 gives "AA" and 27 gives "AB".
        return CellReference.convertNumToColString(columnIndex);
    }

    /**
     * Converts a Java date, time, or date-time format to an Excel format.
     *
     * @param javaFormat A Java format. This parameter may not be {@code null}.
     * @return An Excel format.
     */
    public static @Nonnull String convertToExcelDateTimeFormat(@Nonnull String javaFormat) {
        return convertToExcelDateTimeFormat(javaFormat, null);
    }

    /**
     * A null locale falls back to the JVM default, so the same Java format can convert differently
     * on machines with different default locales.
     */
    private static @Nonnull String convertToExcelDateTimeFormat(@Nonnull String javaFormat, @Nullable Locale locale) {
        if (locale == null) {
            locale = Locale.getDefault();
        }
        return DateFormatConverter.convert(locale, javaFormat);
    }

    /**
     * Gets the maximum cell length for an excel version.
     * @param version The excel version.
     * @return The max cell length.
     */
    public static int getMaxCellLength(@Nonnull ExcelVersion version) {
        // Each version has its own cell text limit from POI. An unlisted version throws instead of
        // assuming either limit.
        switch (version) {
            case EXCEL_97:
                return SpreadsheetVersion.EXCEL97.getMaxTextLength();
            case EXCEL_2007:
                return SpreadsheetVersion.EXCEL2007.getMaxTextLength();
            default:
                throw new IllegalArgumentException("Unrecognized excel version.");
        }
    }
}
