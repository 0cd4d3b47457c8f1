/*
 * Keeps one row's cells in a list indexed directly by column number, so reading a cell is a plain
 * list lookup. The package-private addCell and setStyle methods fill the row, and gaps between
 * columns hold null entries. Height is always reported as zero.
 */
package net.sollatro.drawsome.excel.poi;

import java.util.ArrayList;
import java.util.List;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.excel.ExcelCell;
import net.sollatro.drawsome.excel.ExcelRow;
import net.sollatro.drawsome.excel.ExcelStyle;

/**
 * An implementation of the {@link ExcelRow} interface for {@link StreamingPoiExcelSheet}.
 */
final class StreamingPoiExcelRow implements ExcelRow
{
    private final int index;

    @Nonnull
    private final List<ExcelCell> cells;
    @Nullable
    private ExcelStyle style;

    StreamingPoiExcelRow(int index)
    {
        this.cells = new ArrayList<>();

        this.index = index;
    }

    @Override
    public int getIndex()
    {
        return this.index;
    }

    @Override
    public float getHeightInPoints()
    {
        // Currently, this isn't taken into account
        return 0.0F;
    }

    @Override
    public int getFirstColumnIndex()
    {
        return 0;
    }

    @Override
    public int getLastColumnIndex()
    {
        // The list always starts at column 0, so the last index is size minus one; an empty row
        // also reports 0, like a row with only column 0.
        return this.cells.isEmpty()
                ? 0
                : this.cells.size() - 1;
    }

    @Override
    @Nullable
    public ExcelCell getCell(int columnIndex)
    {
        if (columnIndex < 0)
        {
            throw new IllegalArgumentException("Encountered a negative column index.");
        }
        else if (columnIndex >= this.cells.size())
        {
            // Columns past the end give null, as do padded gaps inside the list.
            return null;
        }

        return this.cells.get(columnIndex);
    }

    void addCell(@Nonnull ExcelCell cell)
    {
        int columnIndex = cell.getColumn().getIndex();

        // A cell for a column already present replaces the earlier one.
        if (columnIndex < this.cells.size())
        {
            this.cells.set(columnIndex, cell);
        }
        else
        {
            // With two cells stored, adding column 4 appends nulls at 2 and 3, so the cell lands
            // at index 4.
            while (this.cells.size() < columnIndex)
            {
                this.cells.add(null);
            }
            this.cells.add(cell);
        }
    }

    @Override
    @Nullable
    public ExcelStyle getStyle()
    {
        return this.style;
    }

    void setStyle(@Nullable ExcelStyle style)
    {
        this.style = style;
    }
}
