/*
 * Immutable sheet-and-row pair used as the prefix of parse messages.
 */
package net.sollatro.parsing.excel;

/**
 * Identifies a row of a workbook by its sheet name and its 1-based row number, as Excel shows it.
 */
public class RowIdentifier {

    private final String sheet;
    private final int row;

    public RowIdentifier(String sheet, int row) {
        this.sheet = sheet;
        this.row = row;
    }

    @Override
    public String toString() {
        // Sheet "DM" and row 5 print as "Sheet DM, row 5".
        return String.format("Sheet %s, row %d", sheet, row);
    }
}
