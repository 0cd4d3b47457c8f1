/*
 * Holds the position, source record and cell value that table-rendering code passes to a cell
 * callback, implementing both the cell-context and value-context views on one object. The
 * package-private setters let the POI code fill in each field before handing the object out, and
 * the getters only read back what was last set. Each newStyleBuilder or newCellBuilder call
 * returns a fresh POI builder, so nothing is shared between calls.
 */
package net.sollatro.drawsome.excel.poi;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.excel.ExcelCellBuilder;
import net.sollatro.drawsome.excel.ExcelStyleBuilder;
import net.sollatro.drawsome.excel.ExcelTableCellContext;
import net.sollatro.drawsome.excel.ExcelTableCellValueContext;

final class PoiExcelTableCellValueContext<T, P> implements ExcelTableCellContext<T>, ExcelTableCellValueContext<T, P> {
    
    /**
     * The sheet, table and group indexes are separate counters: nothing here derives one from
     * another, so the caller must set each one, and any it skips stays at 0.
     */
    private int sheetRowIndex;
    private int sheetColumnIndex;
    private int tableRowIndex;
    private int tableColumnIndex;
    private int groupRowIndex;
    /**
     * Stays null until setRecord is called, and a caller may also set null explicitly.
     */
    private @Nullable T record;
    private @Nullable P value;
    
    @Override
    public int getSheetRowIndex() {
        return this.sheetRowIndex;
    }
    
    void setSheetRowIndex(int rowIndex) {
        this.sheetRowIndex = rowIndex;
    }
    
    @Override
    public int getTableRowIndex() {
        return this.tableRowIndex;
    }
    
    void setTableRowIndex(int rowIndex) {
        this.tableRowIndex = rowIndex;
    }
    
    @Override
    public int getGroupRowIndex() {
        return this.groupRowIndex;
    }
    
    void setGroupRowIndex(int rowIndex) {
        this.groupRowIndex = rowIndex;
    }
    
    @Override
    public int getSheetColumnIndex() {
        return this.sheetColumnIndex;
    }
    
    void setSheetColumnIndex(int columnIndex) {
        this.sheetColumnIndex = columnIndex;
    }

    @Override
    public int getTableColumnIndex() {
        return this.tableColumnIndex;
    }
    
    void setTableColumnIndex(int columnIndex) {
        this.tableColumnIndex = columnIndex;
    }
    
    @Override
    public @Nullable T getRecord() {
        return this.record;
    }
    
    void setRecord(@Nullable T record) {
        this.record = record;
    }
    
    @Override
    public @Nullable P getValue() {
        return this.value;
    }
    
    void setValue(@Nullable P value) {
        this.value = value;
    }
    
    @Override
    public @Nonnull ExcelStyleBuilder newStyleBuilder() {
        return new PoiExcelStyleBuilder();
    }
    
    @Override
    public @Nonnull ExcelCellBuilder newCellBuilder() {
        return new PoiExcelCellBuilder();
    }
    
}
