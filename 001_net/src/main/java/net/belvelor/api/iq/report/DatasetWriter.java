/*
 * Writes the dataset summary sheet from ValidatorMetrics: a title block from HeaderWriter, then a
 * titled table of processed datasets, then a titled table of unprocessed datasets sorted
 * case-insensitively by name, and finally one grand-total row. Rows come from Guava tables keyed
 * by dataset name with Header columns. writeRow lays out each row in header order, shading data
 * rows alternately and styling the TOTAL_KEY row as a footer. The private writeHeader(String, int)
 * writes a group title merged across the processed table's width.
 */
package net.belvelor.api.iq.report;

import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Table;
import com.google.common.collect.Tables;

import java.util.Map;
import java.util.Map.Entry;

import net.belvelor.api.validator.ValidatorMetrics;
import net.belvelor.api.validator.report.ReportUtils;
import net.belvelor.api.validator.report.ReportUtils.DatasetSummaryHeaders;
import net.belvelor.api.validator.report.ReportUtils.DatasetSummaryUnprocessedHeaders;
import net.belvelor.api.validator.report.ReportUtils.Header;
import net.belvelor.utils.Text;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;

public class DatasetWriter extends AbstractSheetWriter {
	/**
	 * Footer style for each count column of a total row; any column not in this map falls back to
	 * the normal footer style.
	 */
	private final Map<DatasetSummaryHeaders,CellStyle> footerStyles;
	private final Header[] reportHeaders;
	private final Header[] unprocessedReportHeaders;
	
	public static class Builder extends AbstractSheetWriter.Builder<Builder, DatasetWriter> {
		@Override protected Builder getThis() { return this; }
		@Override public DatasetWriter build() { return new DatasetWriter(this); }
	}

	protected DatasetWriter(Builder builder) {
		super(builder);
		footerStyles = ImmutableMap.of(
				DatasetSummaryHeaders.RECORDS,  getExcelStyles().styleRecordFooter(),
				DatasetSummaryHeaders.ERRORS,   getExcelStyles().styleErrorFooter(),
				DatasetSummaryHeaders.NOTICE,   getExcelStyles().styleInfoFooter(),
				DatasetSummaryHeaders.REJECTS,  getExcelStyles().styleRejectFooter(),
				DatasetSummaryHeaders.WARNINGS, getExcelStyles().styleWarnFooter()
		);
		// Both header sets depend on the agency, so they are resolved once here and reused for
		// every row.
		reportHeaders = ReportUtils.getReportHeaders(getAgency());
		unprocessedReportHeaders = ReportUtils.getUnprocessedReportHeaders(getAgency());
	}

	@Override
	public void write() {
		// Fit the page to width
		getSheet().setAutobreaks(true);
		// With autobreaks on and a fit width of 1, printing scales the sheet to one page wide.
		getSheet().getPrintSetup().setFitWidth((short) 1);
		
		setColWidths(reportHeaders);
		HeaderWriter headerWriter = new HeaderWriter.Builder()
				.withExcelStyles(getExcelStyles())
				.withSheet(getSheet())
				.withWidth(reportHeaders.length - 1)
				.build()
				;
		headerWriter.write(false);
		
		// Tables start right after the header block; getLastRowNum is 0-based, so a last row of 4
		// puts the first group title on row 5.
		int currentRowNumber = getSheet().getLastRowNum() + 1;
		
		// Process metrics that were processed 
		writeHeader(Text.get("ExcelReport.GroupProcessed"), currentRowNumber++);
		writeHeader(reportHeaders, currentRowNumber++);
		ValidatorMetrics metrics = getMetrics();
		// A kept-summary row keyed by TOTAL_KEY, if present, is written here as well and gets
		// footer styling in writeRow.
		for (Entry<String, Map<Header, Object>> rowWithCells : metrics.getKeptSummary().rowMap().entrySet()) {
			Row row = getSheet().createRow(currentRowNumber++);
			writeRow(rowWithCells, row, reportHeaders);
		}

		// Metrics that were not processed
		writeHeader(Text.get("ExcelReport.GroupUnprocessed"), ++currentRowNumber);
		writeHeader(unprocessedReportHeaders, ++currentRowNumber);
		// The two pre-increments and this increment leave one blank row after the processed table:
		// if the next free row was 10, the title goes on 11, the headers on 12 and data starts on
		// 13.
		currentRowNumber++;
		
		// Sort them appropriately when we write them out
		Table<String, Header, Object> sortedUnprocessedTable = Tables.newCustomTable(Maps.newTreeMap(String.CASE_INSENSITIVE_ORDER),() -> Maps.newHashMap());
		// The tree map with CASE_INSENSITIVE_ORDER sorts rows by dataset name ignoring case, so
		// names that differ only in case end up in one row.
		sortedUnprocessedTable.putAll(metrics.getUnprocessedSummary());
		for (Entry<String, Map<Header, Object>> rowWithCells : sortedUnprocessedTable.rowMap().entrySet()) {
			Row row = getSheet().createRow(currentRowNumber++);
			writeRow(rowWithCells, row, unprocessedReportHeaders);
		}
		
		// Finally, print the totals. Processed + Unprocessed
		Map<Header, Object> sumRow = metrics.getKeptSummary().row(ReportUtils.TOTAL_KEY);
		// Guava returns an empty row map rather than null when a summary has no TOTAL_KEY row.
		Map<Header, Object> unprocessedRow = metrics.getUnprocessedSummary().row(ReportUtils.TOTAL_KEY);

		Table<String, Header, Object> grandTotal = Tables.newCustomTable(Maps.newHashMap(), Maps::newHashMap);
		grandTotal.put(ReportUtils.TOTAL_KEY, ReportUtils.DatasetSummaryHeaders.NAME, Text.get("ExcelReport.LabelGrandTotal"));
		// For each type count column, the unprocessed count is added when that type has an
		// unprocessed column with a value, for example 12 processed errors plus 3 unprocessed
		// gives 15; otherwise the processed value is copied unchanged. Both values are cast to
		// Long.
		for (DatasetSummaryHeaders header : ReportUtils.TYPE_HEADERS) {
			Header unprocessedCol = ReportUtils.TYPE_UNPROCESSED_HEADER_MAP.get(header.getType());
			if (unprocessedCol != null && unprocessedRow.containsKey(unprocessedCol)) {
				grandTotal.put(ReportUtils.TOTAL_KEY, header, (Long) sumRow.get(header) + (Long) unprocessedRow.get(unprocessedCol));
			} else {
				grandTotal.put(ReportUtils.TOTAL_KEY, header, sumRow.get(header));
			}
		}
		// The pre-increment leaves one blank row between the unprocessed table and the grand
		// total.
		Row row = getSheet().createRow(++currentRowNumber);
		// Use the reportHeaders since both of them have a NAME field first and that is all we care about here
		writeRow(grandTotal.rowMap().entrySet().iterator().next(), row, reportHeaders);
	}

	@SuppressWarnings("unchecked")
	private void writeRow(final Entry<String, Map<Header, Object>> rowWithCells, final Row row, final Header[] headers) {
		// The Row already exists, so an empty map leaves a blank row on the sheet that still takes
		// up its row number.
		if (rowWithCells.getValue().isEmpty()) {
			return; // not much here to print
		}

		int cellNum = 0;
		// Shading follows the sheet row number, even rows light and odd rows dark, so the pattern
		// carries across both tables wherever each one starts.
		boolean isEven = row.getRowNum() % 2 == 0; // flip flop shading
		for (Header headerName : headers) {
			Cell cell = row.createCell(cellNum++);
			// The total check ignores case, like the case-insensitive ordering used for the
			// unprocessed rows.
			if (rowWithCells.getKey().equalsIgnoreCase(ReportUtils.TOTAL_KEY)) {
				cell.setCellStyle(footerStyles.getOrDefault(headerName, getExcelStyles().styleNormalFooter()));
			} else {
				if (isEven) {
					cell.setCellStyle(getExcelStyles().styleLightRow());
				} else {
					cell.setCellStyle(getExcelStyles().styleDarkRow());
				}
			}

			// REASON is merged with the column to its right, at a position taken from REASON's
			// ordinal rather than from cellNum.
			if(headerName == DatasetSummaryUnprocessedHeaders.REASON) {
				int pos = DatasetSummaryUnprocessedHeaders.REASON.ordinal(); 
				getSheet().addMergedRegion(new CellRangeAddress(row.getRowNum(), row.getRowNum(), pos, pos+1));
			}
			
			Object cellValue = rowWithCells.getValue().get(headerName);
			ReportUtils.setCellValue(cell, cellValue);
		}
	}

	/**
	 * The title is merged across the processed table's column count, even when it heads the
	 * unprocessed group.
	 */
	private void writeHeader(String header, int currentRowNumber) {
		Cell cell = getSheet().createRow(currentRowNumber).createCell(0);
		cell.setCellValue(header);
		cell.setCellStyle(getExcelStyles().styleTableTitle());
		getSheet().addMergedRegion(new CellRangeAddress(currentRowNumber, currentRowNumber, 0, reportHeaders.length-1));
	}
}
