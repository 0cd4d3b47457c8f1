/*
 * Reads the analysis results sheet: each row becomes a ParsedAnalysisResult whose fields are set
 * from the headers below, then it is handed to ParsedSpec::addAnalysisResult.
 */
package net.sollatro.define.parsers.excel.spec;

import java.util.Arrays;
import java.util.List;

import net.sollatro.define.parsers.excel.RowParser;
import net.sollatro.define.parsers.excel.models.ColumnDef;
import net.sollatro.define.parsers.excel.models.ParsedAnalysisResult;
import net.sollatro.define.parsers.excel.models.ParsedSpec;

public class SpecAnalysisResultsSheetParser extends RowParser<ParsedAnalysisResult, ParsedSpec> {

    /**
     * Fourteen header-to-setter pairs, kept in a fixed-size static list that all instances share.
     * Header text and setter name differ only in spacing and case; for example, "Selection
     * Criteria" feeds setSelectionCriteria and "Documentation Refs" feeds setDocumentationRefs.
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

    /**
     * Supplies the row factory and the spec method that receives each result.
     */
    public SpecAnalysisResultsSheetParser() {
        super(COLUMNS, ParsedAnalysisResult::new, ParsedSpec::addAnalysisResult);
    }
}
