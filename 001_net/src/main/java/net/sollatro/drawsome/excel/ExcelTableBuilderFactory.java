package net.sollatro.drawsome.excel;

import java.util.Iterator;

import javax.annotation.Nonnull;

public interface ExcelTableBuilderFactory {
	/**
	 * Creates a new table.
	 * 
	 * @param <T>			The type of object being used as the source of each row in the table.
	 * @param records		A collection of rows which will be output to the final Excel file.
	 * 
	 * @return				A table builder which can be used to configure the rendered Excel file.
	 */
	@Nonnull
	<T> ExcelTableBuilder<T> newTableBuilder(@Nonnull Iterable<T> records);
	
	/**
	 * Creates a new table.
	 * 
	 * @param <T>			The type of object being used as the source of each row in the table.
	 * @param iterator		An iterator which returns all rows which will be output to the final Excel file.
	 * 
	 * @return				A table builder which can be used to configure the rendered Excel file.
	 */
	@Nonnull
	default <T> ExcelTableBuilder<T> newTableBuilder(@Nonnull Iterator<T> iterator) {
		// The lambda returns the same iterator on every call, so the resulting Iterable can be
		// traversed only once. A second pass sees an exhausted iterator.
		final Iterable<T> iterable = () -> iterator;
		
		return newTableBuilder(iterable);
	}
}
