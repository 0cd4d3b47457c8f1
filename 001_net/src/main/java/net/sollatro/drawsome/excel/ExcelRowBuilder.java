/*
 * Abstract base that collects everything for one row (cell builders keyed by column, merged column
 * ranges, a style, a height and post-processors) for subclasses to consume. Cells and style are
 * stored as functions of a factory, so building them is deferred. A builder passed in directly is
 * wrapped in a function that ignores the factory.
 */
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

public abstract class ExcelRowBuilder implements ExcelCellBuilderFactory, ExcelSheetMember {
    /**
     * LinkedHashMap keeps first-insertion order. Adding at column 2, then 5, then 2 again replaces
     * column 2's function but keeps it ahead of column 5.
     */
    @Nonnull
    protected final Map<Integer, Function<ExcelCellBuilderFactory, ExcelCellBuilder>> cellBuilders = new LinkedHashMap<>();

    @Nonnull
    protected final List<ColumnRange> mergedRanges = new ArrayList<>();

    @Nonnull
    protected final List<Consumer<Object>> postProcessors = new ArrayList<>();

    @Nullable
    protected Function<ExcelStyleBuilderFactory, ExcelStyleBuilder> rowStyle;

    @Nullable
    protected Float heightInPoints;

    protected ExcelRowBuilder() {
    }

    @Nonnull
    public ExcelRowBuilder addPostProcessor(@Nonnull Consumer<Object> postProcessor) {
        Objects.requireNonNull(postProcessor);
        this.postProcessors.add(postProcessor);
        return this;
    }

    @Nonnull
    public ExcelRowBuilder setStyle(@Nullable ExcelStyleBuilder rowStyleBuilder) {
        // Null clears the row style; otherwise the given builder is returned whatever factory is
        // later supplied.
        this.rowStyle = rowStyleBuilder == null ? null : b -> rowStyleBuilder;
        return this;
    }

    @Nonnull
    public ExcelRowBuilder setStyle(@Nonnull Function<ExcelStyleBuilderFactory, ExcelStyleBuilder> rowStyleBuilder) {
        Objects.requireNonNull(rowStyleBuilder);
        this.rowStyle = rowStyleBuilder;
        return this;
    }

    /**
     * Null is allowed and resets the height to unset.
     */
    @Nonnull
    public ExcelRowBuilder setRowHeightInPoints(@Nullable Float rowHeight) {
        this.heightInPoints = rowHeight;
        return this;
    }

    @Nonnull
    public ExcelRowBuilder addCellAt(int columnIndex, @Nonnull ExcelCellBuilder cellBuilder) {
        checkColumnIndex(columnIndex);
        Objects.requireNonNull(cellBuilder);
        this.cellBuilders.put(columnIndex, b -> cellBuilder);
        return this;
    }

    @Nonnull
    public ExcelRowBuilder addCellAt(int columnIndex, @Nonnull Function<ExcelCellBuilderFactory, ExcelCellBuilder> cellBuilder) {
        checkColumnIndex(columnIndex);
        Objects.requireNonNull(cellBuilder);
        this.cellBuilders.put(columnIndex, cellBuilder);
        return this;
    }

    /**
     * Ranges accumulate in call order; repeated or overlapping ranges are all kept.
     */
    @Nonnull
    public ExcelRowBuilder merge(int columnIndexStart, int columnIndexEnd) {
        this.mergedRanges.add(new ColumnRange(columnIndexStart, columnIndexEnd));
        return this;
    }

    /**
     * Column 0 is accepted, and any negative index throws before the map is touched.
     */
    private static void checkColumnIndex(int columnIndex) {
        if (columnIndex < 0) {
            throw new IllegalArgumentException("The column index cannot be negative.");
        }
    }
}
