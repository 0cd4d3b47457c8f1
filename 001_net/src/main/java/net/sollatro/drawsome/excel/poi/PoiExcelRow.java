/*
 * Adapts a POI Row to the ExcelRow interface, shifting POI's last cell number to an inclusive
 * index and wrapping cells and styles on demand.
 */
package net.sollatro.drawsome.excel.poi;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.excel.ExcelCell;
import net.sollatro.drawsome.excel.ExcelRow;
import net.sollatro.drawsome.excel.ExcelStyle;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

final class PoiExcelRow implements ExcelRow {
	
	@Nonnull
	private final Row row;
	
	PoiExcelRow(@Nonnull final Row row) {
		this.row = row;
	}
	
	@Override
	public int getIndex() {
		return this.row.getRowNum();
	}
	
	@Override
	public float getHeightInPoints() {
		return this.row.getHeightInPoints();
	}
	
	@Override
	public int getFirstColumnIndex() {
		return this.row.getFirstCellNum();
	}
	
	@Override
	public int getLastColumnIndex() {
		// POI's last cell number is one past the final cell, so subtracting 1 gives an inclusive
		// index; cells in columns 0 to 4 give 5, so this returns 4.
		return this.row.getLastCellNum() - 1;
	}
	
	@Override
	@Nullable
	public ExcelCell getCell(final int columnIndex) {
		final Cell cell = this.row.getCell(columnIndex);
		// An undefined cell comes back as null; each call wraps the cell in a new object.
		return cell == null ? null : new PoiExcelCell(cell);
	}
	
	@Override
	@Nullable
	public ExcelStyle getStyle() {
		final Sheet sheet = this.row.getSheet();
		final Workbook workbook = sheet == null ? null : sheet.getWorkbook();
		final CellStyle rowStyle = this.row.getRowStyle();
		
		// Null when the row has no style of its own or when its sheet or workbook cannot be
		// reached.
		return workbook == null || rowStyle == null ? null : new PoiExcelStyle(workbook, rowStyle);
	}
	
}
