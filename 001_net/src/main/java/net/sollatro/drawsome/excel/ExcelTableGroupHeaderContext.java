package net.sollatro.drawsome.excel;

import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Passed to group header callbacks. The header covers columns getColumnIndex() through
 * getColumnIndex() + getColumnSpan() - 1, the exact range the default group header merges.
 */
public interface ExcelTableGroupHeaderContext<T, P> extends ExcelRowBuilderFactory, ExcelStyleBuilderFactory {
	/**
	 * Returns the first column that the row builder created by this context's {@link #newRowBuilder()} will
	 * occupy.
	 * 
	 * @return				The first column that the row builder will occupy.
	 */
	public int getColumnIndex();
	
	/**
	 * Returns the number of columns that the row builder created by this context's {@link #newRowBuilder()} will
	 * occupy. An index of zero and span of one will place a single cell in the leftmost column, whereas index of one
	 * and span of three will place three contiguous cells in the three columns immediately subsequent to the first
	 * column (B, C, and D).
	 * 
	 * @return				The number of columns that the row builder will occupy.
	 */
	public int getColumnSpan();
	
	/**
	 * Returns the value of the property being grouped by.
	 * 
	 * @return				The value of the property by which the current table is grouped.
	 */
	@Nullable
	public P getGroupValue();
	
	/**
	 * Returns all values being grouped by.
	 * 
	 * @return				The value of all property values by which the current table is grouped.
	 */
	@Nonnull
	public List<Object> getGroupValues();
	
	/**
	 * Returns all records that will appear in the current group.
	 * 
	 * @return				The records that will appear in the current group.
	 */
	@Nonnull
	public List<T> getRecords();
}
