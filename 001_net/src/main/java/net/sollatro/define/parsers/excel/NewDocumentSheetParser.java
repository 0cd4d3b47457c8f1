/*
 * Reads the documents sheet, creating one ParsedDocument per row from its ID, Title and Href cells
 * and adding it to the study through addDocument.
 */
package net.sollatro.define.parsers.excel;

import java.util.Arrays;
import java.util.List;

import net.sollatro.define.parsers.excel.models.ColumnDef;
import net.sollatro.define.parsers.excel.models.ParsedDocument;
import net.sollatro.define.parsers.excel.models.ParsedStudy;

public class NewDocumentSheetParser extends RowParser<ParsedDocument, ParsedStudy> {
    /**
     * Href is passed to its setter as the cell text; nothing here checks it.
     */
    private static final List<ColumnDef<ParsedDocument>> COLUMNS = Arrays.asList(
            new ColumnDef<>("ID", ParsedDocument::setId),
            new ColumnDef<>("Title", ParsedDocument::setTitle),
            new ColumnDef<>("Href", ParsedDocument::setHref)
    );

    public NewDocumentSheetParser() {
        super(COLUMNS, ParsedDocument::new, ParsedStudy::addDocument);
    }
}
