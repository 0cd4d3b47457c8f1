/*
 * Reads a specification workbook into one ParsedSpec. process() picks a builder and a first-sheet
 * parser from the spec type, registers optional parsers for the detail sheets plus a header-based
 * catch-all for extra variables sheets, builds the parser for the file, verifies the workbook and
 * then parses it. The first-sheet parser creates the ParsedSpec, and the detail-sheet parsers add
 * their rows to it.
 */
package net.sollatro.define.parsers.excel.spec;

import java.io.File;
import java.io.IOException;

import net.sollatro.define.parsers.excel.models.ParsedSpec;
import org.ixrovo.define.util.excel.BaseStateBuilder;
import net.sollatro.parsing.excel.ExcelParser;
import net.sollatro.parsing.excel.ExcelParserBuilder;

import org.apache.poi.ss.usermodel.Row;

public class SpecExcelParser {

    /**
     * Both fields are final and set only in the constructor, so each instance always reads the
     * same file with the same first-sheet layout.
     */
    private final File file;
    private final ParsedSpec.SpecType specType;

    public SpecExcelParser(final File file, final ParsedSpec.SpecType specType) {

        this.file = file;
        this.specType = specType;
    }

    public ParsedSpec process() throws IOException {

        // One instance does two jobs: its header test runs in the catch-all predicate, and it also
        // parses the sheets that pass that test.
        final  SpecVariableSheetParser variableSheetParser = new SpecVariableSheetParser();

        ExcelParserBuilder<ParsedSpec> builder = null;
        BaseStateBuilder<ParsedSpec> firstSheetParser = null;

        // For Define the builder is given two sheet names, Define and Study; Standard and
        // Terminology are each given one name that matches their type.
        if (specType == ParsedSpec.SpecType.Define) {
            builder = ExcelParserBuilder.newBuilder("Define", "Study");
            firstSheetParser = new SpecDefineSheetParser();
        }
        else if (specType == ParsedSpec.SpecType.Standard) {
            builder = ExcelParserBuilder.newBuilder("Standard");
            firstSheetParser = new SpecStandardSheetParser();
        }
        else if (specType == ParsedSpec.SpecType.Terminology) {
            builder = ExcelParserBuilder.newBuilder("Terminology");
            firstSheetParser = new SpecTerminologySheetParser();
        }

        builder.addOptional("Datasets", new SpecDatasetSheetParser())
                .addOptional("Variables", new SpecVariableSheetParser())
                .addOptional("ValueLevel", new SpecValueLevelSheetParser())
                .addOptional("WhereClauses", new SpecWhereClauseSheetParser())
                .addOptional("Codelists", new SpecCodelistsSheetParser())
                .addOptional("Dictionaries", new SpecDictionarySheetParser())
                .addOptional("Methods", new SpecMethodsSheetParser())
                .addOptional("Comments", new SpecCommentSheetParser())
                .addOptional("Documents", new SpecDocumentSheetParser())
                .addOptional("Analysis Displays", new SpecAnalysisDisplaySheetParser())
                .addOptional("Analysis Results", new SpecAnalysisResultsSheetParser())
                .addOptional("Analysis Criteria", new SpecAnalysisCriteriaSheetParser())
                // Any other sheet whose header looks like a variables sheet
                .addOptional((sheet, context) -> {
                    // Returning false here keeps getRow from being called on a null sheet.
                    if (sheet == null)
                        return false;

                    // The header is the sheet's first existing row, so leading empty rows are
                    // skipped; if getRow yields null, verifyHeader returns false.
                    final Row header = sheet.getRow(sheet.getFirstRowNum());

                    return variableSheetParser.verifyHeader(header);
                }, variableSheetParser);

        final ExcelParser<ParsedSpec> parser = builder.build(file);

        // Workbook checks run before any row is parsed, and a failed check ends the parse. The
        // first-sheet parser's build() returns the ParsedSpec that the other sheet parsers add into.
        final ExcelParser.VerificationResult result = parser.verify();
        if (!result.isValid()) {
            // All verification errors go into one exception message, one error per line.
            throw new IllegalArgumentException(String.join(System.lineSeparator(), result.getErrors()));
        }

        return parser.parse(firstSheetParser);
    }
}
