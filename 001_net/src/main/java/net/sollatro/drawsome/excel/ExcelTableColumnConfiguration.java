package net.sollatro.drawsome.excel;

import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Per-column settings. The package-private constructor means instances come from inside this
 * package. Defaults are span 1, no width and no styles.
 */
public final class ExcelTableColumnConfiguration<T, P> {
	@Nullable
	private Function<ExcelStyleBuilderFactory, ExcelStyleBuilder> headerStyle;
	
	@Nullable
	private Function<ExcelTableCellValueContext<T, P>, ExcelStyleBuilder> cellStyleSelector;
	
	private int columnSpan;
	
	@Nullable
	private Integer columnWidth;
	
	/**
	 * Starts at 1, the smallest span setColumnSpan accepts, so an unconfigured column always has a
	 * valid span.
	 */
	ExcelTableColumnConfiguration() {
		this.columnSpan = 1;
	}
	
	public boolean hasHeaderStyle() {
		return this.headerStyle != null;
	}
	
	@Nullable
	public ExcelStyleBuilder getHeaderStyleBuilder(@Nonnull ExcelStyleBuilderFactory factory) {
		// Returns null when this column sets no header style. The table default header style is
		// documented as the fallback in that case.
		return this.headerStyle == null ? null : this.headerStyle.apply(factory);
	}
	
	/**
	 * Configures the style of the header for the current table's column. By default, when this property is {@code null},
	 * there is no style applied to the header.
	 * 
	 * <p>This overload sets the entire style to the specified value. To set a customized style on a per-header basis,
	 * see {@link #setHeaderStyle(Function)}.</p>
	 * 
	 * @param style					The new value of the default style, or {@code null} to use no style.
	 * 
	 * @return						A reference to the current object.
	 */
	@Nonnull
	public ExcelTableColumnConfiguration<T, P> setHeaderStyle(@Nullable ExcelStyleBuilder style) {
		// The fixed style is wrapped so every header gets the same instance. Null stays null, so
		// hasHeaderStyle reports false.
		this.headerStyle = style == null ? null : b -> style;
		
		return this;
	}
	
	/**
	 * Configures the style of the header for the current table's column. By default, when this property is {@code null},
	 * there is no style applied to the header.
	 * 
	 * @param style					A callback which configures a header's style based on the header builder factory.
	 * 
	 * @return						A reference to the current object.
	 */
	@Nonnull
	public ExcelTableColumnConfiguration<T, P> setHeaderStyle(@Nullable Function<ExcelStyleBuilderFactory, ExcelStyleBuilder> style) {
		this.headerStyle = style;
		
		return this;
	}
	
	/**
	 * Becomes true after any non-null setCellStyle call, and false again after setting null.
	 */
	public boolean hasCellStyle() {
		return this.cellStyleSelector != null;
	}
	
	/**
	 * Retrieves the cell style for a cell. The <code>cell</code> argument provides access to the underlying record,
	 * the cell's coordinates (both absolute and relative to the containing table), the cell's value, etc.
	 * 
	 * @param cell					A context containing information about the cell being built.
	 * 
	 * @return						A factory for constructing a style, or {@code null} if no cell style is configured
	 * 								for this column.
	 */
	@Nullable
	public ExcelStyleBuilder getCellStyleBuilder(@Nonnull ExcelTableCellValueContext<T, P> cell) {
		// Returns null when no cell style is set for this column. Otherwise the selector runs once
		// per call, so it may return a different style for each cell.
		return this.cellStyleSelector == null ? null : this.cellStyleSelector.apply(cell);
	}
	
	/**
	 * Sets a new default cell style for this column. When generating the underlying Excel document, each cell will
	 * be styled with the specified style.
	 * 
	 * <p>This overload sets the entire style to the specified value. To set a customized style on a per-cell basis,
	 * see {@link #setCellStyle(Function)}.</p>
	 * 
	 * <p>This overload affects only the style applied to the cells for the current table column. To apply a global
	 * default style to ALL cells, see {@link ExcelTableBuilder#setDefaultCellStyle(ExcelStyleBuilder)}.</p>
	 * 
	 * @param style					The new value of the default cell style, or {@code null} to set no default.
	 * 
	 * @return						A reference to the current object.
	 */
	@Nonnull
	public ExcelTableColumnConfiguration<T, P> setCellStyle(@Nullable ExcelStyleBuilder style) {
		// The wrapper ignores the cell context, so every cell in this column gets the same style
		// instance.
		this.cellStyleSelector = style == null ? null : c -> style;
		
		return this;
	}
	
	/**
	 * Sets a callback which selects the style of each cell for the current column.
	 * 
	 * <p>This overload controls the style for every cell of the current column. To use a global default style for
	 * every cell in the table, see the {@link ExcelTableBuilder#setDefaultCellStyle(Function)} callback.</p>
	 * 
	 * @param selector				A callback which constructs a {@code ExcelStyleBuilder} for the given cell, based
	 * 								on the {@code ExcelTableCellValueContext} parameter.
	 * 
	 * @return						A reference to the current object.
	 */
	@Nonnull
	public ExcelTableColumnConfiguration<T, P> setCellStyle(@Nullable Function<ExcelTableCellValueContext<T, P>, ExcelStyleBuilder> selector) {
		this.cellStyleSelector = selector;
		
		return this;
	}
	
	/**
	 * Returns the number of table columns that the current column occupies. By default, this property has a value
	 * of 1, meaning that the current column will occupy one table column.
	 * 
	 * @return						The number of table columns that this column occupies.
	 */
	public int getColumnSpan() {
		return this.columnSpan;
	}
	
	/**
	 * Changes the number of table columns that the current column occupies. By default, this property has a value
	 * of 1, meaning that the current column will occupy one table column.
	 * 
	 * @param columnSpan			The number of table columns that this column occupies. This value must be at least
	 * 								1, or an exception is thrown.
	 * 
	 * @return						A reference to the current object.
	 */
	@Nonnull
	public ExcelTableColumnConfiguration<T, P> setColumnSpan(int columnSpan) {
		// Rejects zero and negative spans. When this throws, the previous span is left unchanged.
		if (columnSpan < 1) {
			throw new IllegalArgumentException("The column span cannot be less than one.");
		}
		
		this.columnSpan = columnSpan;
		
		return this;
	}
	
	/**
	 * Returns the width to use for the table column currently under construction, if specified.
	 * 
	 * @return				The "preferred width" of the column currently under construction, or {@code null} if none
	 * 						was specified.
	 */
	@Nullable
	public Integer getColumnWidth() {
		return this.columnWidth;
	}
	
	/**
	 * Changes the width to use for the table column currently under construction.
	 * 
	 * @param columnWidth			The "preferred width" of the column currently under construction, or {@code null} to
	 * 								specify none.
	 * 
	 * @return						A reference to this object.
	 */
	@Nonnull
	public ExcelTableColumnConfiguration<T, P> setColumnWidth(@Nullable Integer columnWidth) {
		// No range check is made: null clears the width, and any integer is stored as is.
		this.columnWidth = columnWidth;
		
		return this;
	}
}
