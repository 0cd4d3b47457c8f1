/*
 * Writes a sheet whose name and headers come from the caller, turning each header into a column
 * that reads the value at the same position from each generic object, and passing these columns to
 * populateSheet.
 */
package net.sollatro.define.generator.excel.sheets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sollatro.define.ExcelGeneratorOptions;
import net.sollatro.define.generator.excel.WorkbookContext;
import net.sollatro.define.parsers.excel.GenericObjectForExcel;

public final class GenericObjectForExcelSheet extends ExcelSheet {

    private final Collection<GenericObjectForExcel> objects;
    private final ExcelGeneratorOptions options;
    private final String name;
    /**
     * Header order fixes both the column order and the value index each column reads.
     */
    private final List<String> headers;

    public GenericObjectForExcelSheet(final String name,
                                      final ExcelGeneratorOptions options,
                                      final Collection<GenericObjectForExcel> objects,
                                      final List<String> headers) {
        this.name = name;
        this.objects = objects;
        this.options = options;
        this.headers = headers;
    }

    @Override
    public String getName() {
        return this.name;
    }

    @Override
    public void render(final WorkbookContext context) {
        final List<Column<GenericObjectForExcel>> columns = new ArrayList<>();
        for (int headerIndex = 0; headerIndex < this.headers.size(); ++headerIndex) {
            // The copy is needed because a lambda may only capture an effectively final variable,
            // and headerIndex changes each pass; for headers A and B, column B reads getValue(1).
            final int valueIndex = headerIndex;
            columns.add(new Column<>(this.headers.get(valueIndex), o -> o.getValue(valueIndex), 5000));
        }

        this.populateSheet(columns, this.options.getStudyVersion(), this.objects, context);
    }
}
