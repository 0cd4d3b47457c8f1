/*
 * Renders the Comments sheet, building ID, Description and Document columns on every render call.
 * It adds a Pages column only when the options' spec type is Define or Standard. The list, the
 * study version and the comments then go to the inherited populateSheet.
 */
package net.sollatro.define.generator.excel.sheets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sollatro.define.ExcelGeneratorOptions;
import net.sollatro.define.excel.sheets.CommentColumns;
import net.sollatro.define.generator.excel.WorkbookContext;
import net.sollatro.define.parsers.excel.models.ParsedComment;
import net.sollatro.define.parsers.excel.models.ParsedSpec;

public final class CommentSheet extends ExcelSheet implements CommentColumns
{
    private final Collection<ParsedComment> comments;

    private final ExcelGeneratorOptions options;

    public CommentSheet(ExcelGeneratorOptions options, Collection<ParsedComment> comments)
    {
        this.comments = comments;
        this.options = options;
    }

    @Override
    public String getName()
    {
        return "Comments";
    }

    @Override
    public void render(WorkbookContext context)
    {
        // For a Terminology or null spec type both flags are false, so the sheet gets three
        // columns.
        boolean isDefine = ParsedSpec.SpecType.Define.equals(options.getSpecType());
        boolean isStandard = ParsedSpec.SpecType.Standard.equals(options.getSpecType());

        List<Column<ParsedComment>> columns = new ArrayList<>();
        columns.add(new Column<>("ID", ParsedComment::getId, 5000));
        // Description is the widest column, at 16000, against 5000 for the others.
        columns.add(new Column<>("Description", ParsedComment::getDescription, 16000));
        columns.add(new Column<>("Document", ParsedComment::getDocument, 5000));
        if (isDefine || isStandard)
        {
            columns.add(new Column<>("Pages", ParsedComment::getPages, 5000));
        }

        populateSheet(columns, options.getStudyVersion(), comments, context);
    }

}
