/*
 * Reads the comment sheet; the four columns of each row fill a ParsedComment, which is added to
 * the spec.
 */
package net.sollatro.define.parsers.excel.spec;

import java.util.Arrays;
import java.util.List;

import net.sollatro.define.parsers.excel.RowParser;
import net.sollatro.define.parsers.excel.models.ColumnDef;
import net.sollatro.define.parsers.excel.models.ParsedComment;
import net.sollatro.define.parsers.excel.models.ParsedSpec;

public class SpecCommentSheetParser extends RowParser<ParsedComment, ParsedSpec> {

    /**
     * Header-to-setter pairs in a fixed-size static list shared by all instances.
     */
    private static final List<ColumnDef<ParsedComment>> COLUMNS = Arrays.asList(
            new ColumnDef<>("ID", ParsedComment::setId),
            new ColumnDef<>("Description", ParsedComment::setDescription),
            new ColumnDef<>("Document", ParsedComment::setDocument),
            new ColumnDef<>("Pages", ParsedComment::setPages)
    );

    /**
     * Passes ParsedSpec::addComment as the destination for each built row.
     */
    public SpecCommentSheetParser() {
        super(COLUMNS, ParsedComment::new, ParsedSpec::addComment);
    }
}
