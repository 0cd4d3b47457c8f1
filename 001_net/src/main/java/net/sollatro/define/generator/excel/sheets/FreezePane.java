/*
 * Immutable pair of split positions for a sheet's frozen pane; both values are stored as given,
 * with no range checks.
 */
package net.sollatro.define.generator.excel.sheets;

/**
 * The split of a sheet's frozen pane, handed to POI's createFreezePane(getRow(), getColumn()) as
 * its column and row split.
 */
public final class FreezePane {

    private final int row;
    private final int column;

    public FreezePane(int row, int column) {
        this.row = row;
        this.column = column;
    }

    public int getRow() {
        return row;
    }

    public int getColumn() {
        return column;
    }
}
