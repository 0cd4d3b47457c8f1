/*
 * Wraps a POI Sheet together with its position in the workbook, so the generic code can read rows,
 * cells, columns and visibility. Missing rows and cells come back as null, and each call builds
 * fresh wrapper objects rather than caching them.
 */
package net.sollatro.drawsome.excel.poi;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.excel.ExcelCell;
import net.sollatro.drawsome.excel.ExcelColumn;
import net.sollatro.drawsome.excel.ExcelRow;
import net.sollatro.drawsome.excel.ExcelSheet;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.SheetVisibility;
import org.apache.poi.ss.usermodel.Workbook;

final class PoiExcelSheet implements ExcelSheet {
	
	@Nonnull
	private final Sheet sheet;
	/**
	 * Position in the workbook captured at creation; isVisible relies on it still matching this
	 * sheet.
	 */
	private final int index;
	
	PoiExcelSheet(@Nonnull final Sheet sheet, final int index) {
		this.sheet = sheet;
		this.index = index;
	}
	
	/**
	 * Package-private access to the raw sheet, used by the reader to check that a query's sheet
	 * belongs to its workbook.
	 */
	@Nonnull
	Sheet getSheet() {
		return this.sheet;
	}
	
	@Override
	public int getIndex() {
		return this.index;
	}
	
	@Override
	@Nonnull
	public String getName() {
		return this.sheet.getSheetName();
	}
	
	@Override
	public boolean isVisible() {
		final Workbook workbook = this.sheet.getWorkbook();
		// Visibility is looked up by index in the workbook, so both hidden and very hidden sheets
		// report false.
		return workbook.getSheetVisibility(this.index) == SheetVisibility.VISIBLE;
	}
	
	@Override
	public int getFirstRowIndex() {
		return this.sheet.getFirstRowNum();
	}
	
	@Override
	public int getLastRowIndex() {
		return this.sheet.getLastRowNum();
	}
	
	@Override
	@Nullable
	public ExcelRow getRow(@Nonnegative final int rowIndex) {
		final Row row = this.sheet.getRow(rowIndex);
		return row == null ? null : new PoiExcelRow(row);
	}
	
	@Override
	@Nonnull
	public ExcelColumn getColumn(final int columnIndex) {
		return new PoiExcelColumn(this.sheet, columnIndex);
	}
	
	@Override
	@Nullable
	public ExcelCell getCell(final int rowIndex, final int columnIndex) {
		// A missing row or a missing cell yields null, and neither is created.
		final Row row = this.sheet.getRow(rowIndex);
		if (row == null) {
			return null;
		}
		
		final Cell cell = row.getCell(columnIndex);
		if (cell == null) {
			return null;
		}
		
		return new PoiExcelCell(cell);
	}
	
}
