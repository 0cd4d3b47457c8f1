/*
 * Immutable pair of column indexes. The constructor stores them as given, without checking that
 * start is at most end or that either is non-negative.
 */
package net.sollatro.drawsome.excel;

/**
 * A range of columns within one row, both ends included.
 */
public final class ColumnRange {
    private final int startColumn;
    private final int endColumn;

    public ColumnRange(int startColumn, int endColumn) {
        this.startColumn = startColumn;
        this.endColumn = endColumn;
    }

    public int getStartColumn() {
        return startColumn;
    }

    public int getEndColumn() {
        return endColumn;
    }
}
