/*
 * Renders the Analysis Results sheet from a fixed, static list of fourteen columns, each reading
 * one getter of ParsedAnalysisResult. The constructor only stores the options and results. render
 * later passes the column list, the study version from the options and the results to
 * populateSheet, inherited from ExcelSheet.
 */
package net.sollatro.define.generator.excel.sheets;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.sollatro.define.ExcelGeneratorOptions;
import net.sollatro.define.excel.sheets.AnalysisResultColumns;
import net.sollatro.define.generator.excel.WorkbookContext;
import net.sollatro.define.parsers.excel.models.ParsedAnalysisResult;

public final class AnalysisResultSheet extends ExcelSheet implements AnalysisResultColumns
{
    /**
     * All columns use the width-only constructor, so each carries since version V2 with no wrap or
     * adam flag. Widths run from 5000 up to 21000 for Selection Criteria, the widest, with
     * Variables at 12000.
     */
    private static final List<Column<ParsedAnalysisResult>> ANALYSIS_RESULT_COLUMNS =
            Arrays.asList(
                    new Column<>("Display", ParsedAnalysisResult::getDisplay, 5000),
                    new Column<>("ID", ParsedAnalysisResult::getId, 5000),
                    new Column<>("Description", ParsedAnalysisResult::getDescription, 7000),
                    new Column<>("Variables", ParsedAnalysisResult::getVariables, 12000),
                    new Column<>("Reason", ParsedAnalysisResult::getReason, 5000),
                    new Column<>("Purpose", ParsedAnalysisResult::getPurpose, 5000),
                    new Column<>("Selection Criteria", ParsedAnalysisResult::getSelectionCriteria, 21000),
                    new Column<>("Join Comment", ParsedAnalysisResult::getJoinComment, 5000),
                    new Column<>("Documentation", ParsedAnalysisResult::getDocumentation, 5000),
                    new Column<>("Documentation Refs", ParsedAnalysisResult::getDocumentationRefs, 7000),
                    new Column<>("Programming Context", ParsedAnalysisResult::getProgrammingContext, 5000),
                    new Column<>("Programming Code", ParsedAnalysisResult::getProgrammingCode, 5000),
                    new Column<>("Programming Document", ParsedAnalysisResult::getProgrammingDocument, 7000),
                    new Column<>("Pages", ParsedAnalysisResult::getPages, 5000));

    /**
     * Held by reference; nothing here copies or checks it, so a null collection reaches
     * populateSheet unchanged.
     */
    private final Collection<ParsedAnalysisResult> results;

    private final ExcelGeneratorOptions options;

    public AnalysisResultSheet(ExcelGeneratorOptions options, Collection<ParsedAnalysisResult> results)
    {
        this.results = results;
        this.options = options;
    }

    @Override
    public String getName()
    {
        return "Analysis Results";
    }

    @Override
    public void render(WorkbookContext context)
    {
        // The study version is read on each render call, not at construction.
        populateSheet(ANALYSIS_RESULT_COLUMNS, options.getStudyVersion(), results, context);
    }
}
