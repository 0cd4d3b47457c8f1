/*
 * Parses a define workbook file into a ParsedStudy. process registers a parser for each optional
 * sheet by name. It also registers one more variable-sheet parser that is chosen by header content
 * rather than by sheet name. It then builds an ExcelParser over the file, verifies it, and parses
 * with DefineSheetParser only if verification passes. Verification errors are joined with line
 * separators into an IllegalArgumentException.
 */
package net.sollatro.define.parsers.excel;

import java.io.File;
import java.io.IOException;

import net.sollatro.define.parsers.excel.models.ParsedStudy;
import net.sollatro.parsing.excel.ExcelParser;
import net.sollatro.parsing.excel.ExcelParserBuilder;

import org.apache.poi.ss.usermodel.Row;

public class NewDefineExcelParser {
    private final File file;

    public NewDefineExcelParser(File file) {
        this.file = file;
    }

    public ParsedStudy process() throws IOException {
        // This instance is shared by the header predicate below and registered as that predicate's
        // parser, so the check and the parse use one object; the "Variables" entry gets its own
        // separate instance.
        NewVariableSheetParser variableSheetParser = new NewVariableSheetParser();

        ExcelParserBuilder<ParsedStudy> studyBuilder = ExcelParserBuilder.<ParsedStudy>newBuilder("Define", "Study")
                .addOptional("Datasets", new NewDatasetSheetParser())
                .addOptional("Variables", new NewVariableSheetParser())
                .addOptional("ValueLevel", new NewValueLevelSheetParser())
                .addOptional("WhereClauses", new NewWhereClauseSheetParser())
                .addOptional("Codelists", new NewCodelistsSheetParser())
                .addOptional("Dictionaries", new NewDictionarySheetParser())
                .addOptional("Methods", new NewMethodsSheetParser())
                .addOptional("Comments", new NewCommentSheetParser())
                .addOptional("Documents", new NewDocumentSheetParser())
                .addOptional("Analysis Displays", new NewAnalysisDisplaySheetParser())
                .addOptional("Analysis Results", new NewAnalysisResultsSheetParser())
                .addOptional("Analysis Criteria", new NewAnalysisCriteriaSheetParser())
                .addOptional(
                        (sheet, context) -> {
                            // A null sheet is declined before any row is read.
                            if (sheet == null) {
                                return false;
                            }

                            // Only the row at getFirstRowNum is treated as the header. A sheet
                            // whose first row passes verifyHeader is handed to the variable parser
                            // whatever the sheet is named.
                            Row header = sheet.getRow(sheet.getFirstRowNum());
                            return variableSheetParser.verifyHeader(header);
                        },
                        variableSheetParser
                )
                ;

        ExcelParser<ParsedStudy> parser = studyBuilder.build(file);
        // The workbook is verified before any parsing starts; a failed check ends the parse.
        ExcelParser.VerificationResult result = parser.verify();
        if (!result.isValid()) {
            // Every verification error goes into the message, one per line.
            throw new IllegalArgumentException(String.join(System.lineSeparator(), result.getErrors()));
        }

        // Parsing starts with DefineSheetParser, whose build produces the ParsedStudy object type.
        return parser.parse(new DefineSheetParser());
    }
}
