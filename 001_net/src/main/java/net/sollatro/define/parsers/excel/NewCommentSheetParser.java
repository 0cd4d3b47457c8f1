/*
 * Reads the comments sheet, creating one ParsedComment per row from ID, Description, Document and
 * Pages and adding it to the study with addComment.
 */
package net.sollatro.define.parsers.excel;

import java.util.Arrays;
import java.util.List;

import net.sollatro.define.parsers.excel.models.ColumnDef;
import net.sollatro.define.parsers.excel.models.ParsedComment;
import net.sollatro.define.parsers.excel.models.ParsedStudy;

public class NewCommentSheetParser extends RowParser<ParsedComment, ParsedStudy> {

    private static final List<ColumnDef<ParsedComment>> COLUMNS = Arrays.asList(
            new ColumnDef<>("ID", ParsedComment::setId),
            new ColumnDef<>("Description", ParsedComment::setDescription),
            new ColumnDef<>("Document", ParsedComment::setDocument),
            new ColumnDef<>("Pages", ParsedComment::setPages)
            );

    /**
     * Uses the same column set as analysis displays, except that Description replaces Title and
     * the result goes to addComment.
     */
    public NewCommentSheetParser(){
        super(COLUMNS, ParsedComment::new, ParsedStudy::addComment);
    }

}
