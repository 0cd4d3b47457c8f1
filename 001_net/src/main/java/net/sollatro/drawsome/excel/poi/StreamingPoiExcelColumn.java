/*
 * Fixed description of one streamed sheet column, giving its index, its visibility and its width
 * exactly as they were supplied.
 */
package net.sollatro.drawsome.excel.poi;

import net.sollatro.drawsome.excel.ExcelColumn;

final class StreamingPoiExcelColumn implements ExcelColumn {

    private final int index;
    private final boolean hidden;
    private final int width;
    
    StreamingPoiExcelColumn(int index, boolean hidden, int width) {
        this.index = index;
        this.hidden = hidden;
        this.width = width;
    }
    
    @Override
    public int getIndex() {
        return this.index;
    }

    @Override
    public boolean isVisible() {
        // Visibility is stored in inverted form: a column passed in as hidden reports false here.
        return !this.hidden;
    }

    @Override
    public int getWidth() {
        return this.width;
    }

}
