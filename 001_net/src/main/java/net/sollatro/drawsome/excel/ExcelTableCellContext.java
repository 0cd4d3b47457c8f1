package net.sollatro.drawsome.excel;

import javax.annotation.Nullable;

/**
 * Passed to cell callbacks. Because it extends both the cell and style factories, one object can
 * build a cell and its style. Sheet indices are absolute.
 */
public interface ExcelTableCellContext<T> extends ExcelCellBuilderFactory, ExcelStyleBuilderFactory {
	/**
	 * Returns the absolute row index of the sheet that this cell will occupy.
	 */
	public int getSheetRowIndex();
	
	/**
	 * Returns the zero-based row index of this cell, relative to the start of the table that contains this cell.
	 */
	public int getTableRowIndex();
	
	public int getGroupRowIndex();
	
	/**
	 * Returns the absolute column index of the sheet that this cell will occupy.
	 */
	public int getSheetColumnIndex();
	
	public int getTableColumnIndex();
	
	/**
	 * Returns the record from which the current cell was derived.
	 * 
	 * @return			The underlying record associated with the current cell, or {@code null} if the cell is not
	 * 					associated with any particular data row.
	 */
	@Nullable
	public T getRecord();
}
