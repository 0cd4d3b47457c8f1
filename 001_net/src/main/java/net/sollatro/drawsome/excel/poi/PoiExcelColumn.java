/*
 * Reads the width and visibility of one column straight from its POI sheet on every call rather
 * than holding copies of them.
 */
package net.sollatro.drawsome.excel.poi;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.excel.ExcelColumn;

import org.apache.poi.ss.usermodel.Sheet;

@SuppressWarnings("Duplicates")
final class PoiExcelColumn implements ExcelColumn {

	@Nonnull private final Sheet sheet;
	private final int columnIndex;

	PoiExcelColumn(@Nonnull Sheet sheet, int columnIndex) {
		this.sheet = sheet;
		this.columnIndex = columnIndex;
	}

	public int getIndex() {
		return columnIndex;
	}

	public int getWidth() {
		// Width is in POI's units of 1/256 of a character width.
		return sheet.getColumnWidth(columnIndex);
	}

	public boolean isVisible() {
		return !sheet.isColumnHidden(columnIndex);
	}
}
