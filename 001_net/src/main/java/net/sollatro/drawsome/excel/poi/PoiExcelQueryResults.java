/*
 * Walks one sheet row by row for a query and turns each row into an array of cells. The
 * constructor resolves the start row and start column. Where the query or sheet fixes an end, it
 * also sets exclusive end indexes and counts; -1 in an end or count field means the end is found
 * while reading. read() first consumes the header row through setHeaders(), then readNext() calls
 * readNextRow() until a row is accepted or markDone() sets EOF, which also fixes the final row
 * count. getCells() builds a per-row dynamic width while columnCount is -1, and refills a
 * fixed-width array otherwise.
 */
package net.sollatro.drawsome.excel.poi;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.excel.ExcelCell;
import net.sollatro.drawsome.excel.ExcelColumn;
import net.sollatro.drawsome.excel.ExcelException;
import net.sollatro.drawsome.excel.ExcelQuery;
import net.sollatro.drawsome.excel.ExcelQueryResults;
import net.sollatro.drawsome.excel.ExcelReader;
import net.sollatro.drawsome.excel.ExcelRow;
import net.sollatro.drawsome.excel.ExcelSheet;
import net.sollatro.drawsome.utils.StringSupport;

final class PoiExcelQueryResults implements ExcelQueryResults {
	
	// Query
	@Nonnull
	private final ExcelReader reader;
	@Nonnull
	private final ExcelQuery query;
	
	// Rows
	// Replaces this.query.getFirstRowIndex()
	private final int startRowIndex;
	// Replaces this.query.getLastRowIndex()
	private int endRowIndex;
	/**
	 * Number of data rows, not counting the header; -1 while unknown, and recomputed by markDone()
	 * once reading stops.
	 */
	private int rowCount;
	
	// Columns
	// Replaces this.query.getFirstColumnIndex()
	private final int startColumnIndex;
	// Replaces this.query.getLastColumnIndex()
	private int endColumnIndex;
	/**
	 * Cells per row in fixed mode; -1 selects dynamic widths, and setHeaders() replaces it with
	 * the header width.
	 */
	private int columnCount;
	
	/**
	 * Cells of the row read last; null before the first read and after EOF. In fixed mode the same
	 * array is refilled for each row.
	 */
	@Nullable
	private ExcelCell[] cells;
	/**
	 * Sheet index of the next row to examine; advanced only when a row is consumed, not when
	 * reading stops on it.
	 */
	private int currentRowIndex;
	@Nullable
	private List<String> headers;
	
	private boolean isEOF;
	
	PoiExcelQueryResults(@Nonnull final ExcelReader reader, @Nonnull final ExcelQuery query) {
		this.reader = reader;
		this.query = query;
		
		final ExcelSheet sheet = query.getSheet();
		final int workingStartRowIndex = query.getFirstRowIndex().orElseGet(sheet::getFirstRowIndex);
		// If the chosen index falls on a missing row, getStartRow moves forward to the first
		// existing one; if none exists through the sheet's last row, the start falls back to 0.
		final Optional<ExcelRow> startRow = this.getStartRow(sheet, workingStartRowIndex);
		this.startRowIndex = startRow.map(ExcelRow::getIndex).orElse(0);
		this.currentRowIndex = this.startRowIndex;
		
		if (query.isTerminatedOnBlankRow()) {
			// Blank-row termination leaves the end unknown even when the query gives a last row;
			// markDone() fills it in.
			this.endRowIndex = -1;
			this.rowCount = -1;
		} else {
			final int workingEndRowIndex = query.getLastRowIndex().orElseGet(sheet::getLastRowIndex);
			if (workingEndRowIndex == -1) {
				// No last row is known.
				this.endRowIndex = -1;
				this.rowCount = -1;
			} else {
				this.endRowIndex = workingEndRowIndex + 1;
				// Example: start row 0 with a header and last row 9 give endRowIndex 10 and
				// rowCount 10 - 1 = 9.
				final int firstRowIndex = this.startRowIndex + (query.hasHeaderRow() ? 1 : 0);
				this.rowCount = Math.max(0, this.endRowIndex - firstRowIndex);
			}
		}
		
		// Without an explicit first column, the start row's first cell column is used, or 0 when
		// no start row was found.
		this.startColumnIndex = query.getFirstColumnIndex().orElseGet(() -> startRow.map(ExcelRow::getFirstColumnIndex).orElse(0));
		if (query.isTerminateOnBlankColumn()) {
			// Blank-column termination ignores any last column, so each row's width is found while
			// reading.
			this.endColumnIndex = -1;
			this.columnCount = -1;
		} else {
			final int workingEndColumnIndex = query.getLastColumnIndex().orElse(-1);
			if (workingEndColumnIndex == -1) {
				// No last column was given by the query.
				this.endColumnIndex = -1;
				this.columnCount = -1;
			} else {
				this.endColumnIndex = workingEndColumnIndex + 1;
				// Example: columns 2 through 5 give endColumnIndex 6 and columnCount 4.
				this.columnCount = this.endColumnIndex - this.startColumnIndex;
			}
		}
	}
	
	@Nonnull
	private Optional<ExcelRow> getStartRow(@Nonnull final ExcelSheet sheet, final int startRowIndex) {
		ExcelRow row = null;
		
		// Always fetches the start index once, even past the sheet's last row, then keeps fetching
		// while the row is missing and the index is at most the last row; for start 2 and last 4
		// it tries rows 2, 3 and 4.
		for (
			int rowIndex = startRowIndex;
			row == null && (rowIndex == startRowIndex || rowIndex <= sheet.getLastRowIndex());
			row = sheet.getRow(rowIndex), rowIndex++
		);
		
		return Optional.ofNullable(row);
	}
	
	@Override
	@Nonnull
	public ExcelQuery getQuery() {
		return this.query;
	}
	
	@Override
	public int getRowCount() {
		return this.rowCount;
	}
	
	@Override
	public int getColumnCount() {
		return this.columnCount;
	}
	
	@Override
	@Nonnull
	public List<String> getHeaders() {
		return this.setHeaders();
	}
	
	@Override
	@Nonnull
	public ExcelColumn getColumn(final int columnIndex) {
		// The index is a sheet column index, not an offset from startColumnIndex.
		return this.query.getSheet().getColumn(columnIndex);
	}
	
	/**
	 * Reads and caches the header row on the first call; later calls return the cached list.
	 * Because it goes through readNext(), it moves currentRowIndex past the header and past any
	 * blank rows skipped before it.
	 */
	@Nonnull
	private List<String> setHeaders() {
		if (this.headers != null) {
			return this.headers;
		}
		
		if (!this.query.hasHeaderRow()) {
			this.headers = Collections.emptyList();
			return this.headers;
		}
		// If reading ends before a header row is found, headers stay empty and the results are
		// already at EOF.
		if (!this.readNext()) {
			this.headers = Collections.emptyList();
			return this.headers;
		}
		assert this.cells != null;
		
		final List<String> workingHeaders = new ArrayList<>(this.cells.length);
		for (final ExcelCell cell : this.cells) {
			final Object value = cell == null ? null : cell.getValue();
			// Missing cells and null values become null entries, keeping each header aligned with
			// its column.
			workingHeaders.add(value == null ? null : value.toString());
		}
		
		// The header width now fixes the column count, so getCells() uses fixed mode for all later
		// rows; start column 1 with 3 headers gives endColumnIndex 4.
		this.columnCount = workingHeaders.size();
		this.endColumnIndex = this.startColumnIndex + this.columnCount;
		
		this.headers = Collections.unmodifiableList(workingHeaders);
		return this.headers;
	}
	
	@Override
	public boolean read() {
		// Makes sure the header row is consumed before the first data row, even if getHeaders()
		// was never called.
		this.setHeaders();
		return this.readNext();
	}
	
	/**
	 * readNextRow() returns false both for a skipped blank row and at the end, so only isEOF tells
	 * the loop to stop.
	 */
	private boolean readNext() {
		boolean result = false;
		
		// If the current row was terminated then halt.
		for (; !this.isEOF && !result; result = this.readNextRow());
		
		return result;
	}
	
	private boolean readNextRow() {
		if (this.endRowIndex != -1 && this.currentRowIndex >= this.endRowIndex) {
			// We reached the end and the end was explicitly declared.
			this.markDone();
			return false;
		}
		
		final ExcelSheet sheet = this.query.getSheet();
		// A missing row inside the sheet does not end reading: it becomes an empty or all-null
		// cell array and counts as blank.
		final ExcelRow row = sheet.getRow(this.currentRowIndex);
		
		if (row == null && this.isLastRow(sheet)) {
			// We reached the end and the end was not explicitly declared.
			this.markDone();
			return false;
		}
		
		this.cells = this.getCells(row);
		
		if (this.query.isTerminatedOnBlankRow() && this.isBlankRow(row, this.cells)) {
			// A blank row has been found and we're set to terminate at a blank row.
			this.markDone();
			return false;
		}
		
		// The row counts as consumed only here, so a terminating blank row stays at
		// currentRowIndex for markDone().
		this.currentRowIndex++;
		
		// If blank rows shouldn't be skipped then (result = true);
		return !this.query.isSkipBlankRows() || !this.isBlankRow(row, this.cells);
	}
	
	@Nonnull
	private ExcelCell[] getCells(@Nullable final ExcelRow row) {
		return this.columnCount == -1 ? this.getDynamicCells(row) : this.getFixedCells(row);
	}
	
	@Nonnull
	private ExcelCell[] getDynamicCells(@Nullable final ExcelRow row) {
		if (row == null) {
			return new ExcelCell[0];
		}
		
		final List<ExcelCell> values = new ArrayList<>();
		
		final int actualEndColumnIndex = row.getLastColumnIndex() + 1;
		boolean hasValue = false;
		
		// Covers startColumnIndex through the row's last cell, so widths vary by row. Leading
		// blanks are kept; with blank-column termination, the first blank after a non-blank cell
		// ends the row. Example: x, blank, y gives [x] with termination and all three cells
		// without it.
		for (int columnIndex = this.startColumnIndex; columnIndex < actualEndColumnIndex; columnIndex++) {
			// If a null-valued column comes in the middle of valid values then null should be included on the row.
			final ExcelCell cell = row.getCell(columnIndex);
			
			if (isBlank(cell)) {
				if (hasValue && this.query.isTerminateOnBlankColumn()) {
					// If we're set to terminate at a blank column then stop adding and terminate here.
					break;
				}
			} else {
				hasValue = true;
			}
			
			values.add(cell);
		}
		
		return values.toArray(new ExcelCell[0]);
	}
	
	@Nonnull
	private ExcelCell[] getFixedCells(@Nullable final ExcelRow row) {
		// Allocated once and refilled for every row, which is why getCurrent() hands out copies;
		// markDone() clears it so a later use allocates again.
		if (this.cells == null) {
			this.cells = new ExcelCell[this.columnCount];
		}
		
		for (int columnIndex = this.startColumnIndex, valuesIndex = 0; columnIndex < this.endColumnIndex; columnIndex++, valuesIndex++) {
			this.cells[valuesIndex] = row == null ? null : row.getCell(columnIndex);
		}
		
		return this.cells;
	}
	
	private void markDone() {
		this.isEOF = true;
		this.cells = null;
		
		// currentRowIndex was not advanced past the stopping row, so this is the last row index
		// consumed, now inclusive rather than exclusive. Example: start 0 with a header and a
		// blank row 6 ending reading give endRowIndex 5 and rowCount 5 + 1 - 1 = 5.
		this.endRowIndex = Math.max(0, this.currentRowIndex - 1);
		final int firstRowIndex = this.startRowIndex + (this.query.hasHeaderRow() ? 1 : 0);
		this.rowCount = Math.max(0, this.endRowIndex + 1 - firstRowIndex);
	}
	
	private boolean isLastRow(@Nonnull final ExcelSheet sheet) {
		// True only one past the sheet's last row index, where a missing row means the sheet has
		// ended.
		return this.currentRowIndex == sheet.getLastRowIndex() + 1;
	}
	
	/**
	 * A missing row counts as blank, and so does a cell array that is empty or holds only blank
	 * cells.
	 */
	private boolean isBlankRow(@Nullable final ExcelRow row, @Nonnull final ExcelCell[] cells) {
		if (row == null) {
			return true;
		}
		
		for (final ExcelCell cell : cells) {
			if (!isBlank(cell)) {
				return false;
			}
		}
		
		return true;
	}
	
	private static boolean isBlank(@Nullable final ExcelCell cell) {
		// A cell is blank when it is absent, when its value is null, or when its value's string
		// form is blank per StringSupport.
		return cell == null || cell.getValue() == null
			|| StringSupport.isBlank(Objects.toString(cell.getValue()));
	}
	
	@Override
	@Nullable
	public ExcelCell[] getCurrent() {
		// The copy keeps callers from seeing the fixed-mode array being refilled. After
		// getHeaders() alone, it holds the header row's cells.
		return this.cells == null ? null : Arrays.copyOf(this.cells, this.cells.length);
	}
	
	@Override
	public void close() throws ExcelException {
		// Closes the whole reader and its workbook, not only these results.
		this.reader.close();
	}
	
}
