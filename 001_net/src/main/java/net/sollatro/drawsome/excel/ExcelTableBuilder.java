package net.sollatro.drawsome.excel;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Collects the table layout (groups, columns, banner, header and filter flags) for a subclass to
 * render. The records are kept as passed, not copied, so they must still be readable when the
 * table is rendered.
 */
public abstract class ExcelTableBuilder<T> implements ExcelSheetMember {
	@Nonnull
	protected final List<ExcelTableGroup<T>> groups;
	
	@Nonnull
	protected final List<ExcelTableColumn<T>> columns;
	
	@Nonnull
	protected final Iterable<T> records;
	
	@Nullable
	protected String banner;
	
	@Nullable
	protected Function<ExcelStyleBuilderFactory, ExcelStyleBuilder> bannerStyle;
	
	protected boolean showHeaders;
	
	@Nullable
	protected Function<ExcelStyleBuilderFactory, ExcelStyleBuilder> defaultHeaderStyle;
	
	@Nullable
	protected Function<ExcelTableCellValueContext<T, Object>, ExcelStyleBuilder> defaultCellStyle;
	
	protected boolean freezeHeader;
	
	protected boolean autoFilter;
	
	/**
	 * Headers start visible and everything else starts unset. A null record source fails here
	 * rather than at render time.
	 */
	protected ExcelTableBuilder(@Nonnull Iterable<T> records) {
		this.groups = new ArrayList<>();
		this.columns = new ArrayList<>();
		
		this.showHeaders = true;
		
		this.records = Objects.requireNonNull(records);
	}
	
	public int getColumnCount() {
		return columns.size();
	}
	
	/**
	 * Sums the span of each column, so this can exceed getColumnCount. For example, spans of 1, 2
	 * and 1 give 4 here but a count of 3.
	 */
	public int getColumnSpan() {
		return columns.stream().mapToInt(ExcelTableColumn::getColumnSpan).sum();
	}
	
	/**
	 * Configures the banner (sometimes referred to as the title) of the current table, if any.
	 * 
	 * <p>This overload sets no banner style. To use a specific style, see
	 * {@link #setBanner(String, ExcelStyleBuilder)}, or {@link #setBanner(String, Function)} for a customized
	 * style.</p>
	 * 
	 * <p>The default banner is {@code null}, indicating no banner.</p>
	 * 
	 * @param banner					The text to use in the banner row, or {@code null} for no banner.
	 * 
	 * @return							A reference to this object.
	 */
	@Nonnull
	public ExcelTableBuilder<T> setBanner(@Nullable String banner) {
		// The cast picks the Function overload, because a bare null would match both two-argument
		// overloads and fail to compile.
		return setBanner(banner, (Function<ExcelStyleBuilderFactory, ExcelStyleBuilder>)null);
	}
	
	/**
	 * Configures the banner (sometimes referred to as the title) of the current table, if any.
	 * 
	 * <p>This overload uses the specified style to format the banner (if any) of the current table.</p>
	 * 
	 * <p>The default banner is {@code null}, indicating no banner.</p>
	 * 
	 * @param banner					The text to use in the banner row, or {@code null} for no banner.
	 * @param style						The style to use in the banner row, or {@code null} for no banner style.
	 * 
	 * @return							A reference to this object.
	 */
	@Nonnull
	public ExcelTableBuilder<T> setBanner(@Nullable String banner, @Nullable ExcelStyleBuilder style) {
		// The fixed style is wrapped in a function that ignores the factory, so every banner gets
		// the same instance. Null stays null, so "no style" is kept distinct from a function
		// returning null.
		return setBanner(banner, style == null ? null : b -> style);
	}
	
	/**
	 * Configures the banner (sometimes referred to as the title) of the current table, if any.
	 * 
	 * <p>This overload takes a callback which builds the banner's style from a style builder factory.</p>
	 * 
	 * <p>The default banner is {@code null}, indicating no banner.</p>
	 * 
	 * @param banner					The text to use in the banner row, or {@code null} for no banner.
	 * @param style						The style factory to use in the banner row, or {@code null} for no banner style.
	 * 
	 * @return							A reference to this object.
	 */
	@Nonnull
	public ExcelTableBuilder<T> setBanner(@Nullable String banner,
			@Nullable Function<ExcelStyleBuilderFactory, ExcelStyleBuilder> style) {
		this.banner = banner;
		this.bannerStyle = style;
		
		return this;
	}
	
	/**
	 * Shows or hides the table header row.
	 * 
	 * <p>By default, a header is always shown.</p>
	 *
	 * @param visible					{@code true} to show the header row, or {@code false} to omit it.
	 *
	 * @return							A reference to this object.
	 */
	@Nonnull
	public ExcelTableBuilder<T> setHeaderVisible(boolean visible) {
		showHeaders = visible;
		
		return this;
	}
	
	/**
	 * Freezes or unfreezes the table header row.
	 * 
	 * <p>By default, the header is not frozen.</p>
	 * 
	 * @param enable			{@code true} to enable header freezing, or {@code false} to disable it.
	 * 
	 * @return					A reference to this object.
	 */
	@Nonnull
	public ExcelTableBuilder<T> freezeHeader(boolean enable) {
		freezeHeader = enable;
		
		return this;
	}

	@Nonnull
	public ExcelTableBuilder<T> setAutoFilter(boolean enable) {
		autoFilter = enable;
		
		return this;
	}

	/**
	 * Configures the default style for table headers. By default, no particular style is applied to headers. This
	 * property controls the fallback style used for table headers; the style may be overridden on a per-header basis by
	 * calling {@link ExcelTableColumnConfiguration#setHeaderStyle(ExcelStyleBuilder)}, or
	 * {@link ExcelTableColumnConfiguration#setHeaderStyle(Function)} for a customized style.
	 * 
	 * <p>This overload uses the same style for every table header. To use a different style per table header, see
	 * {@link #setDefaultHeaderStyle(Function)} for more options.</p>
	 * 
	 * <p>Specifying {@code null} will reset the default header style, indicating no style should be applied unless
	 * explicitly specified on a per-header basis.</p>
	 * 
	 * @param style				The style to use by default for table headers, or {@code null} to remove the default
	 * 							header style.
	 * 
	 * @return					A reference to this object.
	 */
	@Nonnull
	public ExcelTableBuilder<T> setDefaultHeaderStyle(@Nullable ExcelStyleBuilder style) {
		// Same wrapping as the banner style: one shared instance for every header, and null means
		// no default.
		this.defaultHeaderStyle = style == null ? null : b -> style;
		
		return this;
	}

	/**
	 * Configures the default style for table headers. By default, no particular style is applied to headers. This
	 * property controls the fallback style used for table headers; the style may be overridden on a per-header basis by
	 * calling {@link ExcelTableColumnConfiguration#setHeaderStyle(ExcelStyleBuilder)}, or
	 * {@link ExcelTableColumnConfiguration#setHeaderStyle(Function)} for a customized style.
	 * 
	 * <p>This overload lets you provide a callback which builds the style from a style builder factory.</p>
	 * 
	 * <p>Specifying {@code null} will reset the default header style, indicating no style should be applied unless
	 * explicitly specified on a per-header basis.</p>
	 * 
	 * @param style				A callback which configures a header's style based on the header builder factory.
	 *
	 * @return					A reference to this object.
	 */
	@Nonnull
	public ExcelTableBuilder<T> setDefaultHeaderStyle(@Nullable Function<ExcelStyleBuilderFactory, ExcelStyleBuilder> style) {
		this.defaultHeaderStyle = style;
		
		return this;
	}

	/**
	 * Configures the default style for table cells. By default, no particular style is applied to cells. This property
	 * controls the fallback style used for table cells; the style may be overridden on a per-column basis by calling
	 * {@link ExcelTableColumnConfiguration#setCellStyle(ExcelStyleBuilder)} or
	 * {@link ExcelTableColumnConfiguration#setCellStyle(Function)} for a customized style.
	 * 
	 * <p>This overload uses the same style for every table cell. To use a different style per table cell, see
	 * {@link #setDefaultCellStyle(Function)} for more options.</p>
	 * 
	 * <p>Specifying {@code null} will reset the default cell style, indicating no style should be applied unless
	 * explicitly specified on a per-column basis.</p>
	 * 
	 * @param style				The style to use by default for table cells, or {@code null} to remove the default
	 * 							cell style.
	 * 
	 * @return					A reference to this object.
	 */
	@Nonnull
	public ExcelTableBuilder<T> setDefaultCellStyle(@Nullable ExcelStyleBuilder style) {
		// The wrapper ignores the cell context, so every cell gets the same style instance.
		defaultCellStyle = style == null ? null : b -> style;
		
		return this;
	}

	/**
	 * Configures the default style for table cells. By default, no particular style is applied to cells. This property
	 * controls the fallback style used for table cells; the style may be overridden on a per-column basis by calling
	 * {@link ExcelTableColumnConfiguration#setCellStyle(ExcelStyleBuilder)} or
	 * {@link ExcelTableColumnConfiguration#setCellStyle(Function)} for a customized style.
	 * 
	 * <p>This overload lets you provide a callback to select the style on a per-cell basis.</p>
	 * 
	 * <p>Specifying {@code null} will reset the default cell style, indicating no style should be applied unless
	 * explicitly specified on a per-column basis.</p>
	 * 
	 * @param selector			A callback which controls the style for an individual cell.
	 * 
	 * @return					A reference to this object.
	 */
	@Nonnull
	public ExcelTableBuilder<T> setDefaultCellStyle(@Nullable Function<ExcelTableCellValueContext<T, Object>, ExcelStyleBuilder> selector) {
		defaultCellStyle = selector;
		
		return this;
	}
	
	/**
	 * Defines a grouping of rows for the purposes of this table. Groups are ordered by their natural order, with
	 * {@code null} values last, and each group's header row uses the default group header, which places the group value
	 * in a cell merged across the group's columns.
	 * 
	 * <p>Groups are applied in the order in which they were specified.</p>
	 * 
	 * @param <P>				The type of property being used to group the table's rows.
	 * @param valueAccessor		A callback which retrieves the value used to group the table's rows.
	 * 
	 * @return					A reference to this object.
	 */
	@Nonnull
	public <P extends Comparable<P>> ExcelTableBuilder<T> addGrouping(@Nonnull Function<T, P> valueAccessor) {
		Objects.requireNonNull(valueAccessor);
		
		return addGrouping(valueAccessor, null, null);
	}
	
	/**
	 * Defines a grouping of rows for the purposes of this table. Each group's header row uses the default group
	 * header, which places the group value in a cell merged across the group's columns.
	 * 
	 * <p>Groups are applied in the order in which they were specified.</p>
	 * 
	 * @param <P>				The type of property being used to group the table's rows.
	 * @param valueAccessor		A callback which retrieves the value used to group the table's rows.
	 * @param comparator		The criteria used to determine the order in which groups appear, or {@code null} to
	 * 							use the natural order with {@code null} values last.
	 * 
	 * @return					A reference to this object.
	 */
	@Nonnull
	public <P extends Comparable<P>> ExcelTableBuilder<T> addGrouping(@Nonnull Function<T, P> valueAccessor,
			@Nullable Comparator<P> comparator) {
		Objects.requireNonNull(valueAccessor);
		
		return addGrouping(valueAccessor, comparator, null);
	}
	
	/**
	 * Defines a grouping of rows for the purposes of this table.
	 * 
	 * <p>Groups are applied in the order in which they were specified.</p>
	 * 
	 * @param <P>				The type of property being used to group the table's rows.
	 * @param valueAccessor		A callback which retrieves the value used to group the table's rows.
	 * @param comparator		The criteria used to determine the order in which groups appear, or {@code null} to
	 * 							use the natural order with {@code null} values last.
	 * @param headerBuilder		A callback which builds each group's header row, or {@code null} to place the group
	 * 							value in a cell merged across the group's columns.
	 * 
	 * @return					A reference to this object.
	 */
	@Nonnull
	public <P extends Comparable<P>> ExcelTableBuilder<T> addGrouping(@Nonnull Function<T, P> valueAccessor,
			@Nullable Comparator<P> comparator,
			@Nullable Function<ExcelTableGroupHeaderContext<T, P>, ExcelRowBuilder> headerBuilder) {
		Objects.requireNonNull(valueAccessor);
		
		// Without a comparator, groups sort by natural order and null group values go last instead
		// of causing a NullPointerException during sorting.
		if (comparator == null) {
			comparator = Comparator.nullsLast(Comparator.naturalOrder());
		}
		
		// A null header builder falls back to a single merged cell holding the group value.
		final Function<ExcelTableGroupHeaderContext<T, P>, ExcelRowBuilder> safeHeaderBuilder = headerBuilder == null
				? ExcelTableBuilder::defaultGroupHeaderBuilder : headerBuilder;
		// This adapter narrows the Object-typed context back to P. Groups store Object types so
		// that groupings with different P fit in one list.
		Function<ExcelTableGroupHeaderContext<T, Object>, ExcelRowBuilder> unsafeHeaderBuilder = ctx -> {
			final ExcelTableGroupHeaderContext<T, P> unsafeContext = cast(ctx);
			
			return safeHeaderBuilder.apply(unsafeContext);
		};
		
		// These casts are unchecked. They hold only because the comparator and header builder are
		// only ever handed values produced by this same accessor.
		final Function<T, Object> rawAccessor = cast(valueAccessor);
		final Comparator<Object> rawComparator = cast(comparator);
		
		final var group = new ExcelTableGroup<T>(rawAccessor, rawComparator, unsafeHeaderBuilder);
		this.groups.add(group);
		
		return this;
	}
	
	/**
	 * Unchecked cast with no runtime check. A wrong type surfaces as a ClassCastException where
	 * the value is later used, not here.
	 */
	@SuppressWarnings("unchecked")
	private static <T> T cast(Object value) {
		return (T)value;
	}
	
	@Nonnull
	private static <T, P> ExcelRowBuilder defaultGroupHeaderBuilder(@Nonnull ExcelTableGroupHeaderContext<T, P> context) {
		return context.newRowBuilder()
			.addCellAt(context.getColumnIndex(), cf -> {
				return cf.newCellBuilder().setValue(context.getGroupValue());
			})
			.merge(context.getColumnIndex(), context.getColumnIndex() + context.getColumnSpan() - 1);
	}
	
	/**
	 * Adds a value column to the table. This serves as a shortcut for adding a custom column for simple property
	 * (i.e., direct, non-formatted) access.
	 * 
	 * @param <P>				The type of value being read from each row.
	 * @param headerName		The name of the column when output to a document.
	 * @param accessor			A callback which will be used to supply the value of the current column for the current
	 * 							row.
	 * 
	 * @return					A reference to this object.
	 */
	@Nonnull
	public <P> ExcelTableBuilder<T> addColumn(@Nullable String headerName, @Nonnull Function<T, P> accessor) {
		return addColumn(headerName, accessor, null);
	}
	
	/**
	 * Adds a value column to the table. This serves as a shortcut for adding a custom column for simple property
	 * (i.e., direct, non-formatted) access.
	 * 
	 * @param <P>				The type of value being read from each row.
	 * @param headerName		The name of the column when output to a document.
	 * @param accessor			A callback which will be used to supply the value of the current column for the current
	 * 							row.
	 * @param configurer		A callback which configures any column-specific properties, such as styling, column
	 * 							spans, etc.
	 * 
	 * @return					A reference to this object.
	 */
	public <P> ExcelTableBuilder<T> addColumn(@Nullable String headerName, @Nonnull Function<T, P> accessor,
			@Nullable Consumer<ExcelTableColumnConfiguration<T, P>> configurer) {
		// Only columns added here pass applyStyles as true. Custom columns pass false, so
		// shouldStyleCells tells the two kinds apart.
		Objects.requireNonNull(accessor);
		
		Function<ExcelTableCellContext<T>, ExcelCellBuilder> cellBuilder = ctx -> {
			// getRecord may return null for cells not tied to a data row, and the accessor is
			// called with whatever it returns.
			return ctx.newCellBuilder().setValue(accessor.apply(ctx.getRecord()));
		};
		
		return addCustomColumnInternal(headerName, cellBuilder, configurer, true);
	}
	
	/**
	 * Adds a column to the table whose cells are built by a callback from the cell context rather than read directly
	 * from each row. The cell builder may or may not have an associated value; it may exist purely for formatting, etc.
	 * 
	 * @param headerName		The name of the column when output to a document.
	 * @param cellBuilder		A callback which constructs a cell.
	 * 
	 * @return					A reference to this object.
	 */
	public ExcelTableBuilder<T> addCustomColumn(@Nullable String headerName,
			@Nonnull Function<ExcelTableCellContext<T>, ExcelCellBuilder> cellBuilder) {
		Objects.requireNonNull(cellBuilder);
		
		// Without a configurer the column keeps the defaults: span 1, no width and no styles.
		return addCustomColumnInternal(headerName, cellBuilder, null, false);
	}
	
	/**
	 * Adds a column to the table whose cells are built by a callback from the cell context rather than read directly
	 * from each row. The cell builder may or may not have an associated value; it may exist purely for formatting, etc.
	 * 
	 * @param <P>				The type of value being read from each row.
	 * @param headerName		The name of the column when output to a document.
	 * @param cellBuilder		A callback which constructs a cell.
	 * @param configurer		A callback which configures any column-specific properties, such as styling, column
	 * 							spans, etc.
	 * 
	 * @return					A reference to this object.
	 */
	public <P> ExcelTableBuilder<T> addCustomColumn(@Nullable String headerName,
			@Nonnull Function<ExcelTableCellContext<T>, ExcelCellBuilder> cellBuilder,
			@Nullable Consumer<ExcelTableColumnConfiguration<T, P>> configurer) {
		Objects.requireNonNull(cellBuilder);
		
		return addCustomColumnInternal(headerName, cellBuilder, configurer, false);
	}
	
	private <P> ExcelTableBuilder<T> addCustomColumnInternal(@Nullable String headerName,
			@Nonnull Function<ExcelTableCellContext<T>, ExcelCellBuilder> cellBuilder,
			@Nullable Consumer<ExcelTableColumnConfiguration<T, P>> configurer,
			boolean applyStyles) {
		// The configurer runs once, right away, before the column is added. If it throws, no
		// column is added.
		final var columnConfiguration = new ExcelTableColumnConfiguration<T, P>();
		
		if (configurer != null) {
			configurer.accept(columnConfiguration);
		}
		
		// The column keeps this same configuration object, so later changes through a reference
		// the configurer kept still affect the column.
		final ExcelTableColumnConfiguration<T, Object> rawConfiguration = cast(columnConfiguration);
		
		final var column = new ExcelTableColumn<T>(headerName, cellBuilder, rawConfiguration, applyStyles);
		this.columns.add(column);
		
		return this;
	}
	
	/**
	 * Immutable group definition. It is created only by addGrouping, which fills in the defaults,
	 * so none of its fields is ever null.
	 */
	public static final class ExcelTableGroup<E> {
		@Nonnull
		private final Function<E, Object> accessor;
		
		@Nonnull
		private final Comparator<Object> comparator;
		
		@Nonnull
		private final Function<ExcelTableGroupHeaderContext<E, Object>, ExcelRowBuilder> headerBuilder;
		
		private ExcelTableGroup(@Nonnull Function<E, Object> accessor, @Nonnull Comparator<Object> comparator,
				@Nonnull Function<ExcelTableGroupHeaderContext<E, Object>, ExcelRowBuilder> headerBuilder) {
			this.accessor = accessor;
			this.comparator = comparator;
			this.headerBuilder = headerBuilder;
		}
		
		@Nonnull
		public Function<E, Object> getAccessor() {
			return accessor;
		}
		
		@Nonnull
		public Comparator<Object> getComparator() {
			return comparator;
		}
		
		@Nonnull
		public Function<ExcelTableGroupHeaderContext<E, Object>, ExcelRowBuilder> getHeaderBuilder() {
			return headerBuilder;
		}
	}
	
	/**
	 * Column definition. Its fields are final, but the configuration it holds can still be changed
	 * through shared references.
	 */
	public static final class ExcelTableColumn<E> {
		@Nullable
		private final String headerName;
		
		@Nonnull
		private final Function<ExcelTableCellContext<E>, ExcelCellBuilder> cellBuilder;
		
		private final boolean applyStyles;
		
		@Nonnull
		private final ExcelTableColumnConfiguration<E, Object> configuration;
		
		private ExcelTableColumn(@Nullable String headerName, @Nonnull Function<ExcelTableCellContext<E>, ExcelCellBuilder> cellBuilder,
				@Nonnull ExcelTableColumnConfiguration<E, Object> configuration,
				boolean applyStyles) {
			this.headerName = headerName;
			this.cellBuilder = cellBuilder;
			this.configuration = configuration;
			this.applyStyles = applyStyles;
		}
		
		@Nullable
		public String getHeaderName() {
			return headerName;
		}
		
		@Nonnull
		public Function<ExcelTableCellContext<E>, ExcelCellBuilder> getCellBuilder() {
			return cellBuilder;
		}
		
		@Nonnull
		public ExcelTableColumnConfiguration<E, Object> getConfiguration() {
			return configuration;
		}
		
		public int getColumnSpan() {
			return this.configuration.getColumnSpan();
		}
		
		/**
		 * Returns null when no width was configured.
		 */
		public Integer getColumnWidth() {
			return this.configuration.getColumnWidth();
		}
		
		/**
		 * True only for columns added through addColumn.
		 */
		public boolean shouldStyleCells() {
			return applyStyles;
		}
	}
}
