/*
 * Renders the Analysis Displays sheet. A fixed list of four columns maps each
 * ParsedAnalysisDisplay to its ID, title, document and pages. render hands that list, the study
 * version from the options and the displays to the inherited populateSheet.
 */
package net.sollatro.define.generator.excel.sheets;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.sollatro.define.ExcelGeneratorOptions;
import net.sollatro.define.excel.sheets.AnalysisDisplayColumns;
import net.sollatro.define.generator.excel.WorkbookContext;
import net.sollatro.define.parsers.excel.models.ParsedAnalysisDisplay;

public final class AnalysisDisplaySheet extends ExcelSheet implements AnalysisDisplayColumns
{
    /**
     * Built once and shared by all instances, since it depends on no options. Each column uses
     * width 5000 and the V2 since version that the width-only constructor supplies.
     */
    private static final List<Column<ParsedAnalysisDisplay>> ANALYSIS_DISPLAY_COLUMNS =
            Arrays.asList(
                    new Column<>("ID", ParsedAnalysisDisplay::getId, 5000),
                    new Column<>("Title", ParsedAnalysisDisplay::getTitle, 5000),
                    new Column<>("Document", ParsedAnalysisDisplay::getDocument, 5000),
                    new Column<>("Pages", ParsedAnalysisDisplay::getPages, 5000));

    private final Collection<ParsedAnalysisDisplay> displays;

    private final ExcelGeneratorOptions options;

    public AnalysisDisplaySheet(ExcelGeneratorOptions options, Collection<ParsedAnalysisDisplay> displays)
    {
        this.displays = displays;
        this.options = options;
    }

    @Override
    public String getName()
    {
        return "Analysis Displays";
    }

    @Override
    public void render(WorkbookContext context)
    {
        populateSheet(ANALYSIS_DISPLAY_COLUMNS, options.getStudyVersion(), displays, context);
    }
}
