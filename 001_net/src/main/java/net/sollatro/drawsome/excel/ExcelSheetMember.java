package net.sollatro.drawsome.excel;

/**
 * A member of an Excel sheet, which could be a row or a table.
 */
public interface ExcelSheetMember {
}
