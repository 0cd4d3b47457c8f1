package net.sollatro.drawsome.excel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Builds a sheet of tables and table-like objects to be drawn in an Excel document.
 */
public abstract class ExcelSheetBuilder implements ExcelRowBuilderFactory, ExcelTableBuilderFactory {
    /**
     * The definitions of the columns of the sheet.
     */
    @Nonnull
    protected final Map<Integer, ExcelColumn> columns = new LinkedHashMap<>();

    /**
     * The data to write to the sheet, organized into tables or rows.
     */
    @Nonnull
    protected final Map<SheetPosition, Function<ExcelSheetBuilder, ExcelSheetMember>> memberBuilders = new LinkedHashMap<>();

    /**
     * The ranges on which to allow filtering.
     */
    @Nonnull
    protected final List<CellRange> autoFilterRanges = new ArrayList<>();

    /**
     * The ranges to merge.
     */
    @Nonnull
    protected final List<CellRange> mergedRanges = new ArrayList<>();

    /**
     * The ranges to merge within a row that was already built.
     */
    @Nonnull
    protected final List<RelativeCellRange> relativeMergedRanges = new ArrayList<>();

    /**
     * Any callback methods to be invoked upon the construction of the new sheet.
     */
    @Nonnull
    protected final List<Consumer<Object>> postProcessors = new ArrayList<>();

    /**
     * The zoom, expressed as a percent from 10 to 400, with 100 being the normal state.
     */
    @Nullable
    protected Integer zoom;

    /**
     * The number of rows to freeze, if any.
     */
    @Nullable
    protected Integer frozenRowCount;

    /**
     * The member relative to which rows are frozen, if any.
     */
    @Nullable
    protected ExcelSheetMember frozenMember;

    /**
     * Which columns to freeze to allow users to scroll vertically, if any.
     */
    @Nullable
    protected Integer frozenColumnCount;

    /**
     * The default width of each column, or {@code null} if we should use Excel's standard
     * defaults.
     */
    @Nullable
    protected Integer defaultColumnWidth;

    /**
     * The default height of each row, or {@code null} if we should use Excel's standard
     * defaults.
     */
    @Nullable
    protected Float defaultRowHeightInPoints;

    /**
     * Break pages horizontally and vertically?
     */
    protected boolean autoBreaks;

    /**
     * Fit the sheet to a single page?
     */
    protected boolean fitToPage;

    /**
     * The password that users may input in order to disable sheet protection to modify the
     * contents of the sheet.
     */
    @Nullable
    protected String protectionPassword;

    /**
     * The color of this sheet's tab upon which the user clicks in order to view this sheet.
     */
    @Nullable
    protected ExcelColor tabColor;

    /**
     * Constructs a new instance of {@link ExcelSheetBuilder}.
     */
    protected ExcelSheetBuilder() {
    }

    /**
     * Adds a post-processing method that will be invoked upon the construction of the
     * sheet, hopefully in order to modify it in a manner not supported by this API.
     *
     * @param processor A method to be invoked when constructing the sheet. The underlying
     *                  implementation will pass in one or more objects that it uses to
     *                  build the final version of the Excel-based report. The exact type
     *                  of these objects and their usage varies by implementation.
     * @return The same instance, for chaining.
     */
    @Nonnull
    public ExcelSheetBuilder addPostProcessor(@Nonnull Consumer<Object> processor) {
        // Null is rejected here so that the processor list never holds a null entry. Processors
        // are kept in the order they were added.
        Objects.requireNonNull(processor);

        this.postProcessors.add(processor);

        return this;
    }

    /**
     * Sets the zoom of the sheet.
     *
     * @param scale The zoom, expressed as a percent between 10% and 400%, where 100% means
     *              the typical, unscaled view of the sheet.
     * @return The same instance, for chaining.
     */
    @Nonnull
    public ExcelSheetBuilder setZoom(Integer scale) {
        this.zoom = scale;

        return this;
    }

    /**
     * Freeze the first N rows on a sheet when scrolling down so that they are always
     * visible. You may also pass in {@code null} to remove any previous instructions to
     * freeze the topmost rows.
     *
     * @param rowCount The number of rows, starting with the first row, that will be frozen
     *                 to ensure they are always visible when scrolling down, or
     *                 {@code null} to not freeze any rows.
     * @return The same builder, for chaining.
     * @throws IllegalArgumentException Thrown if {@code rowCount} is negative.
     */
    @Nonnull
    public ExcelSheetBuilder freezeRows(Integer rowCount) {
        // Null is allowed and clears any earlier row count. Zero is also accepted.
        if (rowCount != null && rowCount < 0) {
            throw new IllegalArgumentException("The number of rows to freeze cannot be negative.");
        }

        this.frozenRowCount = rowCount;
        // A plain row count replaces any member-relative freeze. Otherwise a member left over from
        // an earlier call would still be used as the anchor.
        this.frozenMember = null;

        return this;
    }

    /**
     * Freezes all rows before the row on which the specified {@code member} begins when
     * scrolling down. If {@code null}, then no rows will be frozen.
     *
     * @param member The member whose first row is the last row to be frozen (i.e. all rows
     *               after this member will not be frozen and therefore will be able to be
     *               scrolled away), or {@code null} to not freeze any rows.
     * @return The same builder, for chaining.
     */
    @Nonnull
    public ExcelSheetBuilder freezeRows(@Nullable ExcelSheetMember member) {
        // The count is cleared so that only the member decides the frozen rows. A null member
        // clears both fields and removes freezing.
        this.frozenRowCount = null;
        this.frozenMember = member;

        return this;
    }

    /**
     * Freezes rows relative to the specified {@code member} when scrolling down.
     *
     * @param member     The member relative to which rows are frozen.
     * @param rowPadding The number of rows to freeze relative to the specified
     *                   {@code member}.
     * @return The same builder, for chaining.
     * @throws IllegalArgumentException Thrown if {@code rowPadding} is negative.
     */
    @Nonnull
    public ExcelSheetBuilder freezeRows(@Nonnull ExcelSheetMember member, int rowPadding) {
        if (rowPadding < 0) {
            throw new IllegalArgumentException("The number of rows to freeze cannot be negative.");
        }

        // Here both fields are kept together, and the count is read as padding relative to the
        // member rather than as an absolute number of rows.
        this.frozenRowCount = rowPadding;
        this.frozenMember = member;

        return this;
    }

    /**
     * Freeze the first N columns on a sheet when scrolling horizontally so that they are
     * always visible. You may also pass in {@code null} to remove any previous
     * instructions to freeze the leftmost columns.
     *
     * @param columnCount The number of columns, starting with the first column, that will
     *                    be frozen to ensure they are always visible when scrolling right,
     *                    or {@code null} to not freeze any columns.
     * @return The same builder, for chaining.
     * @throws IllegalArgumentException Thrown if {@code columnCount} is negative.
     */
    @Nonnull
    public ExcelSheetBuilder freezeColumns(@Nullable Integer columnCount) {
        // Null is allowed and clears any earlier column freeze. Zero is accepted too.
        if (columnCount != null && columnCount < 0) {
            throw new IllegalArgumentException("The number of columns to freeze cannot be negative.");
        }

        this.frozenColumnCount = columnCount;

        return this;
    }

    /**
     * Sets the width of the specified column. This disables auto-sizing of the column.
     *
     * @param columnIndex The zero-based index of the column whose width to set.
     * @param width       The new width for the column, or {@code null} to use the default
     *                    width.
     * @return The same builder, for chaining.
     */
    @Nonnull
    public ExcelSheetBuilder setColumnWidth(int columnIndex, @Nullable Integer width) {
        checkColumnIndex(columnIndex);

        // The column entry is created the first time any setting touches that index. The map keeps
        // first-touched order, not index order, and the same entry is shared with
        // setDefaultColumnStyle and autoSizeColumn.
        ExcelColumn column = this.columns.computeIfAbsent(columnIndex, ix -> new ExcelColumn());
        column.setWidth(width);

        return this;
    }

    /**
     * Sets the default width of all columns on this sheet, which is important to set to
     * avoid clipping large sections of the content within the columns if it is too small
     * or empty areas if it is too large.
     *
     * @param width The default width of each column, or {@code null} to use Excel's
     *              default width.
     * @return The same builder, for chaining.
     */
    @Nonnull
    public ExcelSheetBuilder setDefaultColumnWidth(@Nullable Integer width) {
        this.defaultColumnWidth = width;

        return this;
    }

    /**
     * Sets the default height of all rows on this sheet, which is important to set to avoid
     * clipping large sections of the content within the rows if it is too small or empty
     * areas if it is too large.
     *
     * @param height The default number of points for each row's height, or {@code null} to
     *               use Excel's default height.
     * @return The same builder, for chaining.
     */
    @Nonnull
    public ExcelSheetBuilder setDefaultRowHeightInPoints(@Nullable Float height) {
        this.defaultRowHeightInPoints = height;

        return this;
    }

    /**
     * Sets the default style for all cells in the specified column.
     *
     * @param columnIndex      The zero-based index of the column whose default style to
     *                         set.
     * @param styleBuilderFunc The style builder to use for the cells in the column, or
     *                         {@code null} to clear the default style. Any style that is
     *                         directly set on each cell will override this if one is
     *                         specified.
     * @return The same builder, for chaining.
     */
    @Nonnull
    public ExcelSheetBuilder setDefaultColumnStyle(
        int columnIndex,
        @Nullable ExcelStyleBuilder styleBuilderFunc
    ) {
        checkColumnIndex(columnIndex);

        ExcelColumn column = this.columns.computeIfAbsent(columnIndex, ix -> new ExcelColumn());
        // This wraps the fixed style builder in a function that ignores the factory argument.
        // Every cell in the column then gets this same ExcelStyleBuilder instance. A null argument
        // clears any previous default style.
        column.setDefaultStyle(styleBuilderFunc == null ? null : (b) -> styleBuilderFunc);

        return this;
    }

    /**
     * Sets the default style for all cells in the specified column.
     *
     * @param columnIndex      The zero-based index of the column whose default style to
     *                         set.
     * @param styleBuilderFunc A function that builds an Excel style for the cells in the
     *                         column, or {@code null} to clear the default style. There
     *                         is no guarantee that the function will be invoked, and any
     *                         style that is directly set on each cell will override this
     *                         if one is specified.
     * @return The same builder, for chaining.
     */
    @Nonnull
    public ExcelSheetBuilder setDefaultColumnStyle(
        int columnIndex,
        @Nullable Function<ExcelStyleBuilderFactory, ExcelStyleBuilder> styleBuilderFunc
    ) {
        checkColumnIndex(columnIndex);

        ExcelColumn column = this.columns.computeIfAbsent(columnIndex, ix -> new ExcelColumn());
        column.setDefaultStyle(styleBuilderFunc);

        return this;
    }

    /**
     * This is the only index validation shared by the column setters. It rejects negative values
     * and places no upper bound on the index.
     */
    private static void checkColumnIndex(int columnIndex) {
        if (columnIndex < 0) {
            throw new IllegalArgumentException("The column index cannot be negative.");
        }
    }

    /**
     * Sets a column such that it calculates its width automatically based on the widest
     * cell within the column. The effect that this has on performance depends on the
     * rendering library.
     *
     * @param columnIndex The zero-based index of the column to auto-size.
     * @return The same builder, for chaining.
     */
    @Nonnull
    public ExcelSheetBuilder autoSizeColumn(int columnIndex) {
        // This is the same as passing true. Any width already set for the column is cleared.
        return autoSizeColumn(columnIndex, true);
    }

    /**
     * Sets whether a column calculates its width automatically based on the widest cell
     * within the column. The effect that this has on performance depends on the rendering
     * library.
     *
     * @param columnIndex The zero-based index of the column whose auto-sizing to set.
     * @param enabled     Whether to enable automatic resizing of the column's width based
     *                    on its contents. If enabled and the column already has a width
     *                    preference set, it will be cleared.
     * @return The same builder, for chaining.
     */
    @Nonnull
    public ExcelSheetBuilder autoSizeColumn(int columnIndex, boolean enabled) {
        checkColumnIndex(columnIndex);

        ExcelColumn column = this.columns.computeIfAbsent(columnIndex, ix -> new ExcelColumn());
        column.setAutoSized(enabled);

        return this;
    }

    /**
     * Adds filtering capabilities to the specified range of cells such that the user can
     * hide or display rows on the sheet that do not have certain values.
     *
     * @param startRow    The zero-based index of the first row to filter.
     * @param endRow      The zero-based, inclusive index of the last row to filter.
     * @param startColumn The zero-based index of the first column to filter.
     * @param endColumn   The zero-based, inclusive index of the last column to filter.
     * @return The same builder, for chaining.
     */
    @Nonnull
    public ExcelSheetBuilder autoFilter(int startRow, int endRow, int startColumn, int endColumn) {
        // The four bounds are stored as given, with both end indexes inclusive. For example, (0,
        // 9, 0, 3) covers rows 0 to 9 and columns 0 to 3. Ranges accumulate, and each call adds
        // another one.
        this.autoFilterRanges.add(new CellRange(startRow, endRow, startColumn, endColumn));

        return this;
    }

    /**
     * Groups cells together by merging them into a single visible cell.
     *
     * @param startRow    The zero-based index of the first row to merge.
     * @param endRow      The zero-based, inclusive index of the last row to merge.
     * @param startColumn The zero-based index of the first column to merge.
     * @param endColumn   The zero-based, inclusive index of the last column to merge.
     * @return The same builder, for chaining.
     */
    @Nonnull
    public ExcelSheetBuilder merge(int startRow, int endRow, int startColumn, int endColumn) {
        // Bounds are stored as given and are inclusive on both ends. Ranges accumulate across
        // calls.
        this.mergedRanges.add(new CellRange(startRow, endRow, startColumn, endColumn));

        return this;
    }

    /**
     * Groups cells together by merging them into a single visible cell that was already
     * built on a row.
     *
     * @param row         The row containing the cells to merge.
     * @param startColumn The zero-based index of the first column to merge.
     * @param endColumn   The zero-based, inclusive index of the last column to merge.
     * @return The same builder, for chaining.
     */
    @Nonnull
    public ExcelSheetBuilder merge(@Nonnull ExcelRowBuilder row, int startColumn, int endColumn) {
        Objects.requireNonNull(row);

        // This stores the row builder itself rather than a row index. The merge is tied to that
        // row object, with inclusive start and end columns.
        this.relativeMergedRanges.add(new RelativeCellRange(row, startColumn, endColumn));

        return this;
    }

    /**
     * Sets whether tables larger than the printed page will be broken up into multiple
     * pages.
     *
     * @param enabled {@code true} if tables should be broken up into separate pages as
     *                necessary, or {@code false} otherwise.
     * @return The same builder, for chaining.
     */
    @Nonnull
    public ExcelSheetBuilder autoBreaks(boolean enabled) {
        this.autoBreaks = enabled;

        return this;
    }

    /**
     * Sets whether to fit the sheet to a single page upon printing.
     *
     * @param enabled {@code true} if the sheet should always fit in a single page when
     *                printing, {@code false} if the sheet will be fit to its normal size,
     *                so over multiple pages if necessary.
     * @return The same builder, for chaining.
     */
    @Nonnull
    public ExcelSheetBuilder fitToPage(boolean enabled) {
        this.fitToPage = enabled;

        return this;
    }

    /**
     * Adds a row to the sheet that is not associated with a table by defining its
     * position.
     *
     * @param rowIndex   The index of the row on the sheet where it will be written.
     * @param rowBuilder A builder of the row model to add at the specified position.
     * @return The same sheet, for chaining.
     */
    @Nonnull
    public ExcelSheetBuilder addRowAt(
        int rowIndex,
        @Nonnull ExcelRowBuilder rowBuilder
    ) {
        Objects.requireNonNull(rowBuilder);

        // Each call creates a new position object, and the position classes below do not override
        // equals or hashCode. Two members placed at the same coordinates therefore never replace
        // each other. Both are kept in call order, because this is a LinkedHashMap.
        this.memberBuilders.put(
            new AbsoluteSheetPosition(rowIndex, 0),
            (b) -> rowBuilder
        );

        return this;
    }

    /**
     * Adds a row to the sheet that is not associated with a table by defining its
     * position.
     *
     * @param rowIndex   The index of the row on the sheet where it will be written.
     * @param rowBuilder A function that builds a row model to add at the specified
     *                   position.
     * @return The same sheet, for chaining.
     */
    @Nonnull
    public ExcelSheetBuilder addRowAt(
        int rowIndex,
        @Nonnull Function<ExcelRowBuilderFactory, ExcelRowBuilder> rowBuilder
    ) {
        Objects.requireNonNull(rowBuilder);

        // This adapts the caller's function to the map's value type. When the function is applied,
        // it receives the sheet builder itself, which serves as the ExcelRowBuilderFactory.
        this.memberBuilders.put(
            new AbsoluteSheetPosition(rowIndex, 0),
            rowBuilder::apply
        );

        return this;
    }

    /**
     * Adds a row to the sheet that is not associated with a table by defining its
     * position relative to the previous member added to the sheet.
     *
     * @param previousMember The member to write the row after. If {@code null}, then it is
     *                       the previous sheet member.
     * @param rowBuilder     The row builder model to add after the previous member.
     * @return The same sheet, for chaining.
     */
    @Nonnull
    public ExcelSheetBuilder addRowAfter(
        @Nullable ExcelSheetMember previousMember,
        @Nonnull ExcelRowBuilder rowBuilder
    ) {
        Objects.requireNonNull(rowBuilder);

        // A null previous member is stored as is. It is resolved to the member placed just before
        // this one only when positions are computed.
        this.memberBuilders.put(
            new RelativeSheetPosition(previousMember),
            (b) -> rowBuilder
        );

        return this;
    }

    /**
     * Adds a row to the sheet that is not associated with a table by defining its
     * position relative to the previous member added to the sheet.
     *
     * @param previousMember     The member to write the row after. If {@code null}, then
     *                           it is the previous sheet member.
     * @param offsetFromMember   The number of rows to offset this row from the previous
     *                           member, which must be zero or more.
     * @param previousRowBuilder The row builder model to add after the previous member.
     * @return The same sheet, for chaining.
     * @throws IllegalArgumentException Thrown if {@code offsetFromMember} is negative.
     */
    @Nonnull
    public ExcelSheetBuilder addRowAfter(
        @Nullable ExcelSheetMember previousMember,
        int offsetFromMember,
        @Nonnull ExcelRowBuilder previousRowBuilder
    ) {
        Objects.requireNonNull(previousRowBuilder);

        // The offset is checked only after the null check, so a null builder is reported first. An
        // offset of 0 places the row directly after the previous member.
        if (offsetFromMember < 0) {
            throw new IllegalArgumentException("The offset of the row from the previous member must be zero or more.");
        }

        this.memberBuilders.put(
            new RelativeSheetPosition(previousMember, offsetFromMember),
            (b) -> previousRowBuilder
        );

        return this;
    }

    /**
     * Adds a row to the sheet that is not associated with a table by defining its position
     * relative to the previous member added to the sheet.
     *
     * @param previousMember     The member to write the row after. If {@code null}, then
     *                           it is the previous sheet member.
     * @param rowFactoryFunction The row builder function to add after the previous
     *                           member.
     * @return The same sheet, for chaining.
     */
    @Nonnull
    public ExcelSheetBuilder addRowAfter(
        @Nullable ExcelSheetMember previousMember,
        @Nonnull Function<ExcelRowBuilderFactory, ExcelRowBuilder> rowFactoryFunction
    ) {
        Objects.requireNonNull(rowFactoryFunction);

        this.memberBuilders.put(
            new RelativeSheetPosition(previousMember),
            rowFactoryFunction::apply
        );

        return this;
    }

    /**
     * Adds a row to the sheet that is not associated with a table by defining its position
     * relative to the previous member added to the sheet.
     *
     * @param previousMember     The member to write the row after. If {@code null}, then
     *                           it is the previous sheet member.
     * @param offsetFromMember   The number of rows to offset this row from the previous
     *                           member. If {@code 0}, the row will directly follow the
     *                           previous member. If {@code 1}, then one row will be
     *                           skipped, etc.
     * @param rowFactoryFunction The row builder function to add after the previous
     *                           member.
     * @return The same sheet, for chaining.
     */
    @Nonnull
    public ExcelSheetBuilder addRowAfter(
        @Nullable ExcelSheetMember previousMember,
        int offsetFromMember,
        @Nonnull Function<ExcelRowBuilderFactory, ExcelRowBuilder> rowFactoryFunction
    ) {
        Objects.requireNonNull(rowFactoryFunction);

        this.memberBuilders.put(
            new RelativeSheetPosition(previousMember, offsetFromMember),
            rowFactoryFunction::apply
        );

        return this;
    }

    /**
     * Adds a table to a sheet in a location defined by its top-left cell, with a
     * representation that may resemble an Excel-based table, a form, or any block of
     * cells that presents information in a well-organized manner.
     *
     * @param startingRowIndex    The index on the sheet of the first row of the table.
     * @param startingColumnIndex The index on the sheet of the first column of the table.
     * @param tableBuilder        A builder of the table to add at the specified position.
     * @return The same sheet, for chaining.
     */
    @Nonnull
    public ExcelSheetBuilder addTableAt(
        int startingRowIndex,
        int startingColumnIndex,
        @Nonnull ExcelTableBuilder<?> tableBuilder
    ) {
        Objects.requireNonNull(tableBuilder);

        this.memberBuilders.put(
            new AbsoluteSheetPosition(startingRowIndex, startingColumnIndex),
            (tb) -> tableBuilder
        );

        return this;
    }

    /**
     * Adds a table to a sheet in a location defined by its top-left cell, with a
     * representation that may resemble an Excel-based table, a form, or any block of
     * cells that presents information in a well-organized manner.
     *
     * @param startingRowIndex    The index on the sheet of the first row of the table.
     * @param startingColumnIndex The index on the sheet of the first column of the table.
     * @param tableBuilder        A function that builds a table at the specified
     *                            position.
     * @return The same sheet, for chaining.
     */
    @Nonnull
    public ExcelSheetBuilder addTableAt(
        int startingRowIndex,
        int startingColumnIndex,
        @Nonnull Function<ExcelTableBuilderFactory, ExcelTableBuilder<?>> tableBuilder
    ) {
        Objects.requireNonNull(tableBuilder);

        // As with rows, the sheet builder is handed to the function as its
        // ExcelTableBuilderFactory. The resulting table builder is stored as the sheet member.
        this.memberBuilders.put(
            new AbsoluteSheetPosition(startingRowIndex, startingColumnIndex),
            tableBuilder::apply
        );

        return this;
    }

    /**
     * Adds a table to a sheet by defining its position relative to the previous member
     * added to the sheet.
     *
     * @param previousMember The member to write the table after. If {@code null}, then it
     *                       is the previous sheet member.
     * @param tableBuilder   The table builder model to add after the previous member.
     * @return The same sheet, for chaining.
     */
    @Nonnull
    public ExcelSheetBuilder addTableAfter(
        @Nullable ExcelSheetMember previousMember,
        @Nonnull ExcelTableBuilder<?> tableBuilder
    ) {
        Objects.requireNonNull(tableBuilder);

        this.memberBuilders.put(
            new RelativeSheetPosition(previousMember),
            (tb) -> tableBuilder
        );

        return this;
    }

    /**
     * Adds a table to a sheet by defining its position relative to the previous member
     * added to the sheet.
     *
     * @param previousMember   The member to write the table after. If {@code null}, then
     *                         it is the previous sheet member.
     * @param offsetFromMember The number of rows to offset this table from the previous
     *                         member. If {@code 0}, the table will directly follow the
     *                         previous member. If {@code 1}, then one row will be
     *                         skipped, etc.
     * @param tableBuilder     The table builder model to add after the previous member.
     * @return The same sheet, for chaining.
     */
    @Nonnull
    public ExcelSheetBuilder addTableAfter(
        @Nullable ExcelSheetMember previousMember,
        int offsetFromMember,
        @Nonnull ExcelTableBuilder<?> tableBuilder
    ) {
        Objects.requireNonNull(tableBuilder);

        this.memberBuilders.put(
            new RelativeSheetPosition(previousMember, offsetFromMember),
            (tb) -> tableBuilder
        );

        return this;
    }

    /**
     * Adds a table to a sheet by defining its position relative to the previous member
     * added to the sheet.
     *
     * @param previousMember      The member to write the table after. If {@code null},
     *                            then it is the previous sheet member.
     * @param tableBuilderFactory The table builder function to add after the previous
     *                            member.
     * @return The same sheet, for chaining.
     */
    @Nonnull
    public ExcelSheetBuilder addTableAfter(
        @Nullable ExcelSheetMember previousMember,
        @Nonnull Function<ExcelTableBuilderFactory, ExcelTableBuilder<?>> tableBuilderFactory
    ) {
        Objects.requireNonNull(tableBuilderFactory);

        this.memberBuilders.put(
            new RelativeSheetPosition(previousMember),
            tableBuilderFactory::apply
        );

        return this;
    }

    /**
     * Adds a table to a sheet by defining its position relative to the previous member
     * added to the sheet.
     *
     * @param previousMember      The member to write the table after. If {@code null},
     *                            then it is the previous sheet member.
     * @param offsetFromMember    The number of rows to offset this table from the previous
     *                            member. If {@code 0}, the table will directly follow the
     *                            previous member. If {@code 1}, then one row will be
     *                            skipped, etc.
     * @param tableBuilderFactory The table builder function to add after the previous
     *                            member.
     * @return The same sheet, for chaining.
     */
    @Nonnull
    public ExcelSheetBuilder addTableAfter(
        @Nullable ExcelSheetMember previousMember,
        int offsetFromMember,
        @Nonnull Function<ExcelTableBuilderFactory, ExcelTableBuilder<?>> tableBuilderFactory
    ) {
        Objects.requireNonNull(tableBuilderFactory);

        this.memberBuilders.put(
            new RelativeSheetPosition(previousMember, offsetFromMember),
            tableBuilderFactory::apply
        );

        return this;
    }

    /**
     * Adds a password that users may input in order to edit the sheet, the contents of
     * which users may not edit otherwise.
     *
     * @param password The password required to manually edit the sheet, or {@code null}.
     * @return The same builder, for chaining.
     */
    @Nonnull
    public ExcelSheetBuilder preventModification(@Nullable String password) {
        this.protectionPassword = password;

        return this;
    }

    /**
     * Sets the color of this sheet's tab when viewing in Excel.
     *
     * @param color The background color of the tab for this sheet, or {@code null} to leave
     *              it with the default color.
     * @return The same builder, for chaining.
     */
    @Nonnull
    public ExcelSheetBuilder setTabColor(@Nullable ExcelColor color) {
        this.tabColor = color;

        return this;
    }

    /**
     * This is an immutable rectangle. Both end indexes are inclusive.
     */
    public static final class CellRange {
        private final int startRow;
        private final int endRow;
        private final int startColumn;
        private final int endColumn;

        public CellRange(int startRow, int endRow, int startColumn, int endColumn) {
            this.startRow = startRow;
            this.endRow = endRow;
            this.startColumn = startColumn;
            this.endColumn = endColumn;
        }

        public int getStartRow() {
            return this.startRow;
        }

        public int getEndRow() {
            return this.endRow;
        }

        public int getStartColumn() {
            return this.startColumn;
        }

        public int getEndColumn() {
            return this.endColumn;
        }
    }

    /**
     * This range is relative to a row builder rather than to absolute sheet rows. Only its columns
     * are given as numbers, and both are inclusive.
     */
    public static final class RelativeCellRange {
        @Nonnull
        private final ExcelRowBuilder row;
        private final int startColumn;
        private final int endColumn;

        public RelativeCellRange(@Nonnull ExcelRowBuilder row, int startColumn, int endColumn) {
            this.row = row;
            this.startColumn = startColumn;
            this.endColumn = endColumn;
        }

        @Nonnull
        public ExcelRowBuilder getRow() {
            return this.row;
        }

        public int getStartColumn() {
            return this.startColumn;
        }

        public int getEndColumn() {
            return this.endColumn;
        }
    }

    /**
     * This holds per-column settings. Its setters are package-private, so the builder methods
     * above are the way to change them, and those methods validate the column index first.
     */
    public static final class ExcelColumn {
        @Nullable
        private Integer width;
        private boolean autoSize;
        @Nullable
        private Function<ExcelStyleBuilderFactory, ExcelStyleBuilder> defaultStyle;

        protected ExcelColumn() {
        }

        @Nullable
        public Integer getWidth() {
            return this.width;
        }

        /**
         * An explicit width always turns auto-sizing off, even when the width is null. Calling
         * autoSizeColumn after this clears the width again, so whichever call comes last wins.
         */
        void setWidth(@Nullable Integer width) {
            this.autoSize = false;
            this.width = width;
        }

        public boolean isAutoSized() {
            return this.autoSize;
        }

        /**
         * Disabling auto-sizing leaves any existing width as it was. Enabling it drops the width,
         * so the column never has both settings at once.
         */
        void setAutoSized(boolean autoSize) {
            this.autoSize = autoSize;

            if (autoSize) {
                this.width = null;
            }
        }

        @Nullable
        public Function<ExcelStyleBuilderFactory, ExcelStyleBuilder> getDefaultStyle() {
            return this.defaultStyle;
        }

        void setDefaultStyle(
            @Nullable
            Function<ExcelStyleBuilderFactory, ExcelStyleBuilder> defaultStyle
        ) {
            this.defaultStyle = defaultStyle;
        }
    }

    /**
     * The fixed coordinates are returned as given. The lookup and the previous member are ignored.
     */
    private static final class AbsoluteSheetPosition implements SheetPosition {
        private final int rowIndex;
        private final int columnIndex;

        private AbsoluteSheetPosition(int rowIndex, int columnIndex) {
            this.rowIndex = rowIndex;
            this.columnIndex = columnIndex;
        }

        @Override
        public int getRowIndex(
            @Nonnull Map<ExcelSheetMember, Integer> coordinateLookup,
            @Nullable ExcelSheetMember previousMember
        ) {
            return this.rowIndex;
        }

        @Override
        public int getColumnIndex(
            @Nonnull Map<ExcelSheetMember, Integer> coordinateLookup,
            @Nullable ExcelSheetMember previousMember
        ) {
            return this.columnIndex;
        }
    }

    private static final class RelativeSheetPosition implements SheetPosition {
        @Nullable
        private final ExcelSheetMember member;
        private final int offset;

        /**
         * An offset of 0 means the new member starts on the row recorded for the previous member.
         */
        private RelativeSheetPosition(@Nullable ExcelSheetMember member) {
            this(member, 0);
        }

        private RelativeSheetPosition(@Nullable ExcelSheetMember member, int offset) {
            this.member = member;
            this.offset = offset;
        }

        @Override
        public int getRowIndex(
            @Nonnull Map<ExcelSheetMember, Integer> coordinateLookup,
            @Nullable ExcelSheetMember previousMember
        ) {
            // An explicit member takes precedence over the member placed just before this one.
            // With neither, the row index falls back to 0. It also falls back to 0 when the member
            // has no entry in the lookup. For example, a member recorded at row 12 with an offset
            // of 2 gives row 14.
            ExcelSheetMember actualPrevious = this.member == null ? previousMember : this.member;
            int rowIndex = actualPrevious == null ? 0 : coordinateLookup.getOrDefault(actualPrevious, 0);

            return rowIndex + this.offset;
        }

        @Override
        public int getColumnIndex(
            @Nonnull Map<ExcelSheetMember, Integer> coordinateLookup,
            @Nullable ExcelSheetMember previousMember
        ) {
            // Relative positions only ever shift rows. Members placed this way always start in
            // column 0.
            return 0;
        }
    }

    /**
     * coordinateLookup maps members that already have a position to their recorded row index.
     * previousMember is the member placed just before the one being positioned, or null for the
     * first.
     */
    public interface SheetPosition {
        int getRowIndex(
            @Nonnull Map<ExcelSheetMember, Integer> coordinateLookup,
            @Nullable ExcelSheetMember previousMember
        );

        int getColumnIndex(
            @Nonnull Map<ExcelSheetMember, Integer> coordinateLookup,
            @Nullable ExcelSheetMember previousMember
        );
    }
}
