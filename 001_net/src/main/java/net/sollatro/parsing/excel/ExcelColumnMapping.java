/*
 * Records where each named header column sits in a sheet and reads cells as display text. It keeps
 * the workbook's formula evaluator so formula cells yield their computed value. Rows look up a
 * column index by name, then call the static reader to get the text.
 */
package net.sollatro.parsing.excel;

import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;

/**
 * Maps the column names of a sheet's header to their cell indexes, and reads cells as the text
 * Excel shows (formulas evaluated).
 */
public class ExcelColumnMapping {

    /**
     * One formatter is shared statically by every mapping and every caller that reads cells.
     */
    private static final DataFormatter FORMATTER = new DataFormatter();

    private final FormulaEvaluator evaluator;
    private final Map<String, Integer> columns = new LinkedHashMap<>();

    public ExcelColumnMapping(FormulaEvaluator evaluator) {
        this.evaluator = evaluator;
    }

    public void set(String name, int index) {
        // Setting a name again replaces its index but keeps the name's original position in the
        // order.
        columns.put(name, index);
    }

    /** The cell index of this column, or null when the sheet has no such column. */
    public Integer getIndex(String name) {
        return columns.get(name);
    }

    public Map<String, Integer> getColumns() {
        return columns;
    }

    public FormulaEvaluator getEvaluator() {
        return evaluator;
    }

    /** The text of the cell at this index, or "" when there is no such cell. */
    public static String get(Row row, int index, FormulaEvaluator evaluator) {
        Cell cell = row.getCell(index);
        // POI returns null for a cell never created in the row; that case reads here as empty text
        // rather than failing.
        return cell == null ? "" : FORMATTER.formatCellValue(cell, evaluator);
    }
}
