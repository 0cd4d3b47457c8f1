package net.sollatro.drawsome.excel;

import javax.annotation.Nullable;

/**
 * Adds the cell's value to the cell context, so style selectors can choose a style from the value.
 */
public interface ExcelTableCellValueContext<T, P> extends ExcelTableCellContext<T> {
	/**
	 * Returns the value that is placed inside the cell under construction.
	 * 
	 * @return				The value placed in the cell under construction.
	 */
	@Nullable
	public P getValue();
}
