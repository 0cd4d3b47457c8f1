/*
 * Writes the Documents sheet, one row per parsed document with its ID, Title and Href, by passing
 * a fixed column list and the options' study version to the inherited populateSheet.
 */
package net.sollatro.define.generator.excel.sheets;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.sollatro.define.ExcelGeneratorOptions;
import net.sollatro.define.excel.sheets.DocumentColumns;
import net.sollatro.define.generator.excel.WorkbookContext;
import net.sollatro.define.parsers.excel.models.ParsedDocument;

public final class DocumentSheet extends ExcelSheet implements DocumentColumns {

    /**
     * Title gets the widest column; widths go to setColumnWidth in populateSheet, where POI counts
     * them in 1/256ths of a character.
     */
    private static final List<Column<ParsedDocument>> DOCUMENT_COLUMNS = Arrays.asList(
            new Column<>("ID", ParsedDocument::getId, 5000),
            new Column<>("Title", ParsedDocument::getTitle, 16000),
            new Column<>("Href", ParsedDocument::getHref, 5000)
    );

    private final Collection<ParsedDocument> documents;
    private final ExcelGeneratorOptions options;

    public DocumentSheet(final ExcelGeneratorOptions options,
                         final Collection<ParsedDocument> documents) {
        this.documents = documents;
        this.options = options;
    }

    @Override
    public String getName() {
        return "Documents";
    }

    @Override
    public void render(final WorkbookContext context) {
        // Uses the default zoom and freeze pane inherited from ExcelSheet.
        this.populateSheet(DOCUMENT_COLUMNS, this.options.getStudyVersion(), this.documents, context);
    }
}
