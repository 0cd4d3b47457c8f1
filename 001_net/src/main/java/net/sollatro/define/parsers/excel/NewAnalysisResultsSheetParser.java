/*
 * Reads the analysis results sheet row by row into ParsedAnalysisResult objects and adds each to
 * the study through addAnalysisResult. The fourteen columns cover several groups: the display and
 * ID, the description and variables, reason and purpose, selection criteria and join comment,
 * documentation and its references, and programming context, code, document and pages. Each column
 * is routed to its own setter.
 */
package net.sollatro.define.parsers.excel;

import java.util.Arrays;
import java.util.List;

import net.sollatro.define.parsers.excel.models.ColumnDef;
import net.sollatro.define.parsers.excel.models.ParsedAnalysisResult;
import net.sollatro.define.parsers.excel.models.ParsedStudy;

public class NewAnalysisResultsSheetParser extends RowParser<ParsedAnalysisResult, ParsedStudy> {
    /**
     * Unlike the display sheet, a result row carries a Display column of its own, which is handed
     * to setDisplay like any other cell.
     */
    private static final List<ColumnDef<ParsedAnalysisResult>> COLUMNS = Arrays.asList(
            new ColumnDef<>("Display", ParsedAnalysisResult::setDisplay),
            new ColumnDef<>("ID", ParsedAnalysisResult::setId),
            new ColumnDef<>("Description", ParsedAnalysisResult::setDescription),
            new ColumnDef<>("Variables", ParsedAnalysisResult::setVariables),
            new ColumnDef<>("Reason", ParsedAnalysisResult::setReason),
            new ColumnDef<>("Purpose", ParsedAnalysisResult::setPurpose),
            new ColumnDef<>("Selection Criteria", ParsedAnalysisResult::setSelectionCriteria),
            new ColumnDef<>("Join Comment", ParsedAnalysisResult::setJoinComment),
            new ColumnDef<>("Documentation", ParsedAnalysisResult::setDocumentation),
            new ColumnDef<>("Documentation Refs", ParsedAnalysisResult::setDocumentationRefs),
            new ColumnDef<>("Programming Context", ParsedAnalysisResult::setProgrammingContext),
            new ColumnDef<>("Programming Code", ParsedAnalysisResult::setProgrammingCode),
            new ColumnDef<>("Programming Document", ParsedAnalysisResult::setProgrammingDocument),
            new ColumnDef<>("Pages", ParsedAnalysisResult::setPages)
    );

    public NewAnalysisResultsSheetParser() {
        super(COLUMNS, ParsedAnalysisResult::new, ParsedStudy::addAnalysisResult);
    }
}
