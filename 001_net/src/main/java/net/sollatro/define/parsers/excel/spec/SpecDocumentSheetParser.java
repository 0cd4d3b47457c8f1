/*
 * Parses the document sheet into ParsedDocument rows holding an ID, a title and an Href, each
 * added to the spec through ParsedSpec::addDocument.
 */
package net.sollatro.define.parsers.excel.spec;

import java.util.Arrays;
import java.util.List;

import net.sollatro.define.parsers.excel.RowParser;
import net.sollatro.define.parsers.excel.models.ColumnDef;
import net.sollatro.define.parsers.excel.models.ParsedDocument;
import net.sollatro.define.parsers.excel.models.ParsedSpec;

public class SpecDocumentSheetParser extends RowParser<ParsedDocument, ParsedSpec> {

    /**
     * The "Href" column feeds setHref; all three pairs live in a static list shared by every
     * instance.
     */
    private static final List<ColumnDef<ParsedDocument>> COLUMNS = Arrays.asList(
            new ColumnDef<>("ID", ParsedDocument::setId),
            new ColumnDef<>("Title", ParsedDocument::setTitle),
            new ColumnDef<>("Href", ParsedDocument::setHref)
    );

    public SpecDocumentSheetParser() {
        super(COLUMNS, ParsedDocument::new, ParsedSpec::addDocument);
    }
}
