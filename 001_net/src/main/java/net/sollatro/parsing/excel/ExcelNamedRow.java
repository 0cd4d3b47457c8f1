/*
 * Wraps one sheet row so values are read by header column name through the column mapping. Values
 * are trimmed, and blank cells and unknown columns both give null. It also names the row for
 * messages and lists all its values in header order.
 */
package net.sollatro.parsing.excel;

import java.util.ArrayList;
import java.util.List;

import org.apache.poi.ss.usermodel.Row;

/**
 * A workbook row whose cells are read by the column names of its sheet's header. A blank cell
 * reads as null.
 */
public class ExcelNamedRow implements NamedRow {

    private final Row row;
    private final ExcelColumnMapping mapping;

    public ExcelNamedRow(Row row, ExcelColumnMapping mapping) {
        this.row = row;
        this.mapping = mapping;
    }

    @Override
    public boolean has(String name) {
        // True only for a known column whose trimmed text is not empty.
        return get(name) != null;
    }

    @Override
    public String get(String name) {
        Integer index = mapping.getIndex(name);
        if (index == null) {
            return null;
        }
        // Trimming comes first, so a cell holding only spaces counts as blank.
        String value = ExcelColumnMapping.get(row, index, mapping.getEvaluator()).trim();
        return value.isEmpty() ? null : value;
    }

    @Override
    public RowIdentifier getIdentifier() {
        // POI numbers rows from 0, so 1 is added: the row at index 4 is reported as row 5.
        return new RowIdentifier(row.getSheet().getSheetName(), row.getRowNum() + 1);
    }

    @Override
    public List<String> values() {
        List<String> values = new ArrayList<>();
        for (String name : mapping.getColumns().keySet()) {
            // Missing values stay in the list as nulls, so positions line up with the header
            // columns.
            values.add(get(name));
        }
        return values;
    }
}
