/*
 * Supplies the shared writer for every sheet: a subclass names the sheet and, in render, builds
 * its column list and calls populateSheet with its row objects. populateSheet creates the sheet,
 * applies zoom, freeze pane and tab colour, then writes a header row, one row per value and an
 * autofilter; the study version decides whether the sheet and each column are written at all.
 * Subclasses change the defaults by overriding getZoom, getFreezePane and getSince.
 */
package net.sollatro.define.generator.excel.sheets;

import java.util.Collection;
import java.util.Objects;

import net.sollatro.define.generator.excel.WorkbookContext;
import net.sollatro.define.models.DefineMetadata;
import net.sollatro.drawsome.models.Version;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public abstract class ExcelSheet {

    private static final FreezePane DEFAULT = new FreezePane(0, 1);

    protected ExcelSheet() {
    }

    public abstract String getName();

    /**
     * An override returning null leaves the sheet's zoom untouched.
     */
    public Integer getZoom() {
        return 125;
    }

    public FreezePane getFreezePane() {
        return DEFAULT;
    }

    /**
     * The sheet's minimum version: populateSheet skips the whole sheet when this is newer than the
     * study version, and colours the tab when the context has a colour for it.
     */
    public Version getSince() {
        return DefineMetadata.V2.asVersion();
    }

    private boolean isNewerThan(final Version version) {
        return this.getSince()
                   .compareTo(version) > 0;
    }

    public abstract void render(final WorkbookContext context);

    protected <T> void populateSheet(final Collection<Column<T>> columns,
                                     final Version studyVersion,
                                     final Collection<T> values,
                                     final WorkbookContext context) {
        // Sheets introduced after the study's version are not created at all
        if (this.isNewerThan(studyVersion)) {
            return;
        }

        final Workbook workbook = context.getWorkbook();
        final Sheet sheet = workbook.createSheet(this.getName());

        final Integer zoom = this.getZoom();
        final FreezePane freezePane = this.getFreezePane();
        if (zoom != null) {
            sheet.setZoom(this.getZoom());
        }
        if (freezePane != null) {
            sheet.createFreezePane(freezePane.getRow(), freezePane.getColumn());
        }

        if (context.hasVersionColor(this.getSince())) {
            // The tab colour is set only on SXSSF and XSSF workbooks; any other Workbook type gets
            // none.
            if (workbook instanceof SXSSFWorkbook) {
                ((SXSSFSheet) sheet).setTabColor(context.getVersionColor(this.getSince()));
            } else if (workbook instanceof XSSFWorkbook) {
                ((XSSFSheet) sheet).setTabColor(context.getVersionColor(this.getSince()));
            }
        }

        final Row headerRow = sheet.createRow(0);
        // Counts only kept columns, so skipped newer columns leave no gaps; the data rows below
        // follow the same rule, keeping each value under its header.
        int headerIndex = 0;
        for (final Column<T> field : columns) {
            if (field.isNewerThan(studyVersion)) {
                continue;
            }

            final Cell cell = headerRow.createCell(headerIndex);
            final String abbreviateValue = ExcelSheet.abbreviate(field.getHeader());
            cell.setCellValue(abbreviateValue);
            cell.setCellStyle(context.getHeaderStyle());

            if (field.getWidth() != null) {
                sheet.setColumnWidth(headerIndex, field.getWidth());
            }

            ++headerIndex;
        }

        int rowCount = 1;

        for (final T value : values) {
            int columnIndex = 0;
            final Row itemGroupRow = sheet.createRow(rowCount);
            ++rowCount;

            for (final Column<T> column : columns) {
                if (column.isNewerThan(studyVersion)) {
                    continue;
                }

                final Cell cell = itemGroupRow.createCell(columnIndex);
                // A null value becomes an empty string; blank text leaves the cell empty, but the
                // cell is still created and styled.
                final String abbreviateValue = ExcelSheet.abbreviate(Objects.toString(column.getValue(value), ""));
                if (StringUtils.isNotBlank(abbreviateValue)) {
                    cell.setCellValue(abbreviateValue);
                }
                // Only one style applies: ADaM first, then wrapped, then the version highlight,
                // which marks columns newer than the sheet itself.
                if (column.isAdam()) {
                    cell.setCellStyle(context.getAdamStyle());
                } else if (column.isWrapped()) {
                    cell.setCellStyle(context.getWrappedStyle());
                } else if (column.isNewerThan(this.getSince())) {
                    cell.setCellStyle(context.getVersionStyle(column.getSince()));
                }
                ++columnIndex;
            }
        }

        // Three values and five kept columns give rowCount 4, so the filter spans rows 0 to 3 and
        // columns 0 to 4; with no values or no columns Math.max keeps the range on the header
        // cell.
        final int lastRow = Math.max(rowCount - 1, 0);
        final int lastCol = Math.max(headerIndex - 1, 0);
        sheet.setAutoFilter(new CellRangeAddress(0, lastRow, 0, lastCol));
    }

    // Keeps cell text within the Excel cell length limit
    protected static String abbreviate(final String text) {
        // StringUtils.abbreviate cuts longer text and ends it with three dots within the
        // 32767-character limit of this format; null passes through as null.
        return StringUtils.abbreviate(text, SpreadsheetVersion.EXCEL2007.getMaxTextLength());
    }
}
