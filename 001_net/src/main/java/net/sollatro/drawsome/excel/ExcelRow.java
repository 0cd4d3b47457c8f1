/*
 * Read view of one row: index, height, column bounds, cells, optional style.
 */
package net.sollatro.drawsome.excel;

import javax.annotation.Nullable;

public interface ExcelRow {
    int getIndex();

    float getHeightInPoints();

    int getFirstColumnIndex();

    int getLastColumnIndex();

    @Nullable
    ExcelCell getCell(int columnIndex);

    @Nullable
    ExcelStyle getStyle();
}
