/*
 * Writes a table of records into a POI sheet from a starting row and column and reports the next
 * free row. addTo runs a fixed order: an optional banner row merged across the table's width, an
 * optional header row, the data rows, then an auto-filter over the header and everything below it.
 * Data rows come from a recursion in which each configured group splits the records by a key,
 * writes a header per sorted key, and passes its subset to the next group; the last level writes
 * one row per record and one cell per column.
 */
package net.sollatro.drawsome.excel.poi;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.Function;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.excel.ExcelStyleBuilder;
import net.sollatro.drawsome.excel.ExcelTableBuilder;
import net.sollatro.drawsome.excel.ExcelTableCellValueContext;
import net.sollatro.drawsome.excel.ExcelTableColumnConfiguration;
import net.sollatro.drawsome.utils.StringSupport;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFSheet;

/**
 * Provides an extension of {@link ExcelTableBuilder} that writes tables using Apache POI's implementation of the Excel format.
 *
 * @param <T> The type of record represented by the table.
 */
final class PoiExcelTableBuilder<T> extends ExcelTableBuilder<T> {
    PoiExcelTableBuilder(@Nonnull Iterable<T> records) {
        super(records);
    }

    /**
     * Returns the index of the first row after the table; a table with no columns writes nothing,
     * not even its banner, and returns rowIndex unchanged.
     */
    int addTo(@Nonnull Sheet sheet, int rowIndex, int columnIndex) {
        if (columns.isEmpty()) {
            return rowIndex;
        }
        int currentRow = addBanner(sheet, rowIndex, columnIndex);
        int headerRow = currentRow;
        currentRow = addHeaders(sheet, currentRow, columnIndex);
        currentRow = addDataGroups(sheet, currentRow, columnIndex);
        // Counts every row after the header row, group header rows included. Example: header at
        // row 2 and data in rows 3 to 7 give currentRow 8 and recordCount 8 - 2 - 1 = 5. Without a
        // header row the count is one short, but auto-filtering is skipped in that case.
        final int recordCount = currentRow - headerRow - 1;
        addAutoFilters(sheet, headerRow, recordCount, columnIndex);
        return currentRow;
    }

    private int addBanner(@Nonnull Sheet sheet, int currentRow, int columnIndex) {
        if (StringSupport.isBlank(banner)) {
            return currentRow;
        }
        // The banner spans the table's full width; with columnIndex 2 and a span of 4 the merged
        // region covers columns 2 to 5. A one-column table needs no merge.
        if (getColumnSpan() > 1) {
            sheet.addMergedRegion(new CellRangeAddress(
                currentRow,
                currentRow,
                columnIndex,
                columnIndex + getColumnSpan() - 1
            ));
        }
        final Row bannerRow = sheet.createRow(currentRow);
        final Cell bannerCell = bannerRow.createCell(columnIndex, CellType.STRING);
        bannerCell.setCellValue(banner);

        if (bannerStyle != null) {
            // The banner style function is given the POI builder constructor and its result is
            // cast back; a null result or a sheet without a workbook leaves the banner unstyled.
            final PoiExcelStyleBuilder builder = (PoiExcelStyleBuilder) bannerStyle.apply(PoiExcelStyleBuilder::new);
            final Workbook workbook = sheet.getWorkbook();
            if (builder != null && workbook != null) {
                bannerCell.setCellStyle(builder.getOrAdd(workbook));
            }
        }
        return currentRow + 1;
    }

    private int addHeaders(@Nonnull Sheet sheet, int currentRow, int columnIndex) {
        if (!showHeaders) {
            return currentRow;
        }
        final Row headerRow = sheet.createRow(currentRow);
        int currentColumn = columnIndex;
        for (int index = 0; index != columns.size(); index++) {
            final ExcelTableColumn<T> column = columns.get(index);
            final Cell cell = headerRow.createCell(currentColumn, CellType.STRING);
            cell.setCellValue(column.getHeaderName());
            final Workbook workbook = sheet.getWorkbook();
            final CellStyle headerStyle = workbook == null ? null : getHeaderStyle(workbook, column);
            if (headerStyle != null) {
                cell.setCellStyle(headerStyle);
            }
            if (column.getColumnSpan() > 1) {
                sheet.addMergedRegion(new CellRangeAddress(
                    currentRow,
                    currentRow,
                    currentColumn,
                    currentColumn + column.getColumnSpan() - 1
                ));
            }
            // An explicit width applies only to the first sheet column of the span. On a streaming
            // sheet that column is then dropped from auto-size tracking, so later auto-sizing does
            // not replace the width set here.
            final Integer columnWidth = column.getColumnWidth();
            if (columnWidth != null) {
                sheet.setColumnWidth(currentColumn, columnWidth);
                if (sheet instanceof SXSSFSheet) {
                    final SXSSFSheet xSheet = (SXSSFSheet) sheet;
                    xSheet.untrackColumnForAutoSizing(currentColumn);
                }
            }
            currentColumn += column.getColumnSpan();
        }
        // Freezes every row above the next one, which means the header and anything above it; no
        // columns are frozen.
        if (freezeHeader) {
            sheet.createFreezePane(0, currentRow + 1);
        }
        return currentRow + 1;
    }

    /**
     * A column's own header style wins over the table's default; null leaves the header cell with
     * its default style.
     */
    private @Nullable CellStyle getHeaderStyle(@Nonnull Workbook workbook, @Nonnull ExcelTableColumn<T> column) {
        final ExcelTableColumnConfiguration<T, ?> configuration = column.getConfiguration();
        if (configuration.hasHeaderStyle()) {
            final PoiExcelStyleBuilder headerStyle = (PoiExcelStyleBuilder) configuration.getHeaderStyleBuilder(PoiExcelStyleBuilder::new);
            if (headerStyle != null) {
                return headerStyle.getOrAdd(workbook);
            }
        }
        if (defaultHeaderStyle != null) {
            final PoiExcelStyleBuilder defaultStyle = (PoiExcelStyleBuilder) defaultHeaderStyle.apply(PoiExcelStyleBuilder::new);
            if (defaultStyle != null) {
                return defaultStyle.getOrAdd(workbook);
            }
        }
        return null;
    }

    private int addDataGroups(@Nonnull Sheet sheet, int currentRow, int columnIndex) {
        return addDataGroup(sheet, 0, Collections.emptyList(), records, currentRow, currentRow, columnIndex);
    }

    /**
     * Recurses once per configured group. When groupIndex reaches the number of groups the records
     * become data rows; otherwise they are split by the group's key and each subset goes to the
     * next level. firstRow stays the table's first data row at every level, and currentRow is
     * threaded through each call so the output stays contiguous.
     */
    private int addDataGroup(@Nonnull Sheet sheet, int groupIndex, @Nonnull Collection<Object> groupValues, @Nonnull Iterable<T> records, int firstRow, int currentRow, int columnIndex) {
        if (groupIndex == groups.size()) {
            return addDataRows(sheet, records, firstRow, currentRow, columnIndex);
        }
        final ExcelTableGroup<T> group = groups.get(groupIndex);
        final Function<T, Object> untypedAccessor = group.getAccessor();
        final Comparator<Object> untypedComparator = group.getComparator();
        // Keys are gathered in first-seen order and then sorted by the group's comparator, which
        // alone decides the order of the group blocks.
        final Map<Object, List<T>> grouping = getGrouping(records, untypedAccessor);
        final Collection<Object> keys = grouping
            .keySet()
            .stream()
            .sorted(untypedComparator)
            .collect(Collectors.toList());
        for (Object key : keys) {
            final PoiExcelTableGroupHeaderContext<T, Object> context = new PoiExcelTableGroupHeaderContext<>();
            context.setColumnIndex(columnIndex);
            context.setColumnSpan(getColumnSpan());
            context.setGroupValue(key);
            // The values path is the ancestors' keys plus this key, built in a fresh list so
            // sibling groups never share one.
            final List<Object> newGroupValues = new ArrayList<>(groupValues);
            newGroupValues.add(key);
            context.addGroupValues(newGroupValues);
            final List<T> groupedRecords = grouping.get(key);
            context.addRecords(groupedRecords);
            // The header builder may return null, in which case no header row is written for this
            // key and its records follow straight on.
            final PoiExcelRowBuilder headerBuilder = (PoiExcelRowBuilder) group.getHeaderBuilder().apply(context);
            if (headerBuilder != null) {
                currentRow = headerBuilder.addTo(sheet, currentRow);
            }
            currentRow = addDataGroup(
                sheet,
                groupIndex + 1,
                newGroupValues,
                groupedRecords,
                firstRow,
                currentRow,
                columnIndex
            );
        }
        return currentRow;
    }

    private static @Nonnull <T> Map<Object, List<T>> getGrouping(@Nonnull Iterable<T> records, @Nonnull Function<T, Object> untypedAccessor) {
        final Map<Object, List<T>> grouping = new LinkedHashMap<>();
        for (T record : records) {
            final Object key = untypedAccessor.apply(record);
            grouping
                .computeIfAbsent(key, k -> new ArrayList<>())
                .add(record);
        }
        return grouping;
    }

    private int addDataRows(@Nonnull Sheet sheet, @Nonnull Iterable<T> records, int firstRow, int currentRow, int columnIndex) {
        int recordIndex = 0;
        for (T record : records) {
            final Row recordRow = sheet.createRow(currentRow);
            int currentColumn = columnIndex;
            for (int index = 0; index != columns.size(); index++) {
                final ExcelTableColumn<T> column = columns.get(index);
                final PoiExcelTableCellValueContext<T, Object> context = new PoiExcelTableCellValueContext<>();
                context.setSheetRowIndex(currentRow);
                // Table row index counts from the first data row and includes group header rows;
                // group row index restarts at zero in each innermost group. Example: with firstRow
                // 3 and one-row group headers at rows 3 and 6, records at rows 4, 5 and 7 get
                // table indexes 1, 2, 4 and group indexes 0, 1, 0.
                context.setTableRowIndex(currentRow - firstRow);
                context.setGroupRowIndex(recordIndex);
                context.setSheetColumnIndex(currentColumn);
                context.setTableColumnIndex(index);
                context.setRecord(record);
                final PoiExcelCellBuilder cellBuilder = (PoiExcelCellBuilder) column.getCellBuilder().apply(context);
                // The cell value is copied into the context before the style is chosen, so style
                // functions can depend on it; unstyled columns leave the builder's style as it is.
                if (column.shouldStyleCells()) {
                    context.setValue(cellBuilder.getValue());
                    final ExcelStyleBuilder styleBuilder = getCellStyleBuilder(column, context);
                    cellBuilder.setStyle(styleBuilder);
                }
                cellBuilder.addTo(recordRow, currentColumn);
                if (column.getColumnSpan() > 1) {
                    sheet.addMergedRegion(new CellRangeAddress(
                        currentRow,
                        currentRow,
                        currentColumn,
                        currentColumn + column.getColumnSpan() - 1
                    ));
                }
                currentColumn += column.getColumnSpan();
            }
            currentRow = currentRow + 1;
            recordIndex += 1;
        }
        return currentRow;
    }

    /**
     * Picks the column's own cell style first, then the table's default, each evaluated for this
     * cell's context; null when neither exists.
     */
    private @Nullable ExcelStyleBuilder getCellStyleBuilder(
        @Nonnull ExcelTableColumn<T> column,
        @Nonnull ExcelTableCellValueContext<T, Object> context
    ) {
        final ExcelTableColumnConfiguration<T, Object> configuration = column.getConfiguration();
        if (configuration.hasCellStyle()) {
            return configuration.getCellStyleBuilder(context);
        }
        if (defaultCellStyle != null) {
            return defaultCellStyle.apply(context);
        }
        return null;
    }

    /**
     * Skipped unless filtering is on and a header row was written, because the filter's first row
     * must be the header. Example: header at row 2, recordCount 5, columnIndex 1 and span 3 give
     * rows 2 to 7 and columns 1 to 3. The Math.max calls keep the range at least one row and one
     * column.
     */
    private void addAutoFilters(@Nonnull Sheet sheet, int headerRowIndex, int recordCount, int columnIndex) {
        if (!autoFilter || !showHeaders) {
            return;
        }
        // The filter range covers the header row and every row below it.
        final int lastRowIndex = headerRowIndex + Math.max(recordCount, 0);
        final int lastColumnIndex = columnIndex + Math.max(getColumnSpan() - 1, 0);
        final CellRangeAddress range = new CellRangeAddress(
            headerRowIndex,
            lastRowIndex,
            columnIndex,
            lastColumnIndex
        );
        sheet.setAutoFilter(range);
    }
}
