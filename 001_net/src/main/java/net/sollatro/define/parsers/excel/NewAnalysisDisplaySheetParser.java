/*
 * Reads the analysis displays sheet into one ParsedAnalysisDisplay per row. ID, Title, Document
 * and Pages are set from the matching headers, and each object is added to the study with
 * addAnalysisDisplay.
 */
package net.sollatro.define.parsers.excel;

import java.util.Arrays;
import java.util.List;

import net.sollatro.define.parsers.excel.models.ColumnDef;
import net.sollatro.define.parsers.excel.models.ParsedAnalysisDisplay;
import net.sollatro.define.parsers.excel.models.ParsedStudy;

public class NewAnalysisDisplaySheetParser extends RowParser<ParsedAnalysisDisplay, ParsedStudy> {

    /**
     * Each ColumnDef pairs a header label with the setter that receives that column's cell for the
     * current row.
     */
    private static final List<ColumnDef<ParsedAnalysisDisplay>> COLUMNS = Arrays.asList(
            new ColumnDef<>("ID", ParsedAnalysisDisplay::setId),
            new ColumnDef<>("Title", ParsedAnalysisDisplay::setTitle),
            new ColumnDef<>("Document", ParsedAnalysisDisplay::setDocument),
            new ColumnDef<>("Pages", ParsedAnalysisDisplay::setPages)
            );

    public NewAnalysisDisplaySheetParser(){
        super(COLUMNS, ParsedAnalysisDisplay::new, ParsedStudy::addAnalysisDisplay);
    }
}
