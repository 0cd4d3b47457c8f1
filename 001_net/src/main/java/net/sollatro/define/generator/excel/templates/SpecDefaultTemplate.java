/*
 * Builds the sheet list for a parsed specification, choosing which sheets to include from the spec
 * type, the other flag and the ADaM and ARM flags in the options. The first block picks one
 * summary sheet by spec type. Each later block appends a sheet group when its condition holds, in
 * the order summary, datasets, variables, value level, codelists, dictionaries, methods, comments,
 * documents, analysis.
 */
package net.sollatro.define.generator.excel.templates;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

import net.sollatro.define.ExcelGeneratorOptions;
import net.sollatro.define.generator.excel.sheets.AnalysisDisplaySheet;
import net.sollatro.define.generator.excel.sheets.AnalysisResultSheet;
import net.sollatro.define.generator.excel.sheets.CodeListSheet;
import net.sollatro.define.generator.excel.sheets.CommentSheet;
import net.sollatro.define.generator.excel.sheets.DatasetSheet;
import net.sollatro.define.generator.excel.sheets.DefineSheet;
import net.sollatro.define.generator.excel.sheets.DictionarySheet;
import net.sollatro.define.generator.excel.sheets.DocumentSheet;
import net.sollatro.define.generator.excel.sheets.ExcelSheet;
import net.sollatro.define.generator.excel.sheets.MethodSheet;
import net.sollatro.define.generator.excel.sheets.ReferenceSheet;
import net.sollatro.define.generator.excel.sheets.StandardSheet;
import net.sollatro.define.generator.excel.sheets.TerminologySheet;
import net.sollatro.define.generator.excel.sheets.ValueLevelSheet;
import net.sollatro.define.generator.excel.sheets.VariableSheet;
import net.sollatro.define.parsers.excel.models.ParsedSpec;

public class SpecDefaultTemplate implements ExcelTemplate {

    public final static String NAME = "Default";

    private final ParsedSpec spec;
    private final ExcelGeneratorOptions options;

    public SpecDefaultTemplate(ParsedSpec spec, ExcelGeneratorOptions options) {
        this.spec = spec;
        this.options = options;
    }

    public Collection<ExcelSheet> getSheets() {
        options.getStudyVersion();
        List<ExcelSheet> sheets = new ArrayList<>();

        // A spec type matching none of these four branches, including null, adds no summary sheet.
        // Every later block also tests for a specific type, so the result is then an empty list.
        if (options.getSpecType() == ParsedSpec.SpecType.Define) {
            Collections.addAll(sheets, new DefineSheet(options, spec));
        }
        else if (options.getSpecType() == ParsedSpec.SpecType.Standard) {
            Collections.addAll(sheets, new StandardSheet(options, spec));
        }
        else if (options.getSpecType() == ParsedSpec.SpecType.ReferenceData) {
            Collections.addAll(sheets, new ReferenceSheet(options, spec));
        }
        else if (options.getSpecType() == ParsedSpec.SpecType.Terminology) {
            Collections.addAll(sheets, new TerminologySheet(options, spec));
        }

        // Only Define and Standard specs carry dataset, variable and value-level sheets; a
        // ReferenceData spec ends up with its summary sheet alone.
        if (options.getSpecType() == ParsedSpec.SpecType.Define || options.getSpecType() == ParsedSpec.SpecType.Standard) {
            Collections.addAll(sheets, new DatasetSheet(options, spec.getDatasets()),
                    new VariableSheet(options, spec.getVariables()),
                    new ValueLevelSheet(options, spec.getValueLevel()));
        }

        // Terminology shares the codelist sheet with Define, so a Terminology spec yields just
        // TerminologySheet then CodeListSheet.
        if (options.getSpecType() == ParsedSpec.SpecType.Define || options.getSpecType() == ParsedSpec.SpecType.Terminology) {
            Collections.addAll(sheets, new CodeListSheet(options, spec.getCodelists()));
        }

        // When isOther is set, the dictionary, method and document sheets are dropped. A Standard
        // spec with isOther thus gets StandardSheet, datasets, variables, value level and comments
        // only.
        if (options.getSpecType() == ParsedSpec.SpecType.Define && !options.isOther()) {
            Collections.addAll(sheets, new DictionarySheet(options, spec.getDictionaries()));
        }

        if ((options.getSpecType() == ParsedSpec.SpecType.Define || options.getSpecType() == ParsedSpec.SpecType.Standard) && !options.isOther()) {
            Collections.addAll(sheets, new MethodSheet(options, spec.getMethods()));
        }

        if (options.getSpecType() == ParsedSpec.SpecType.Define || options.getSpecType() == ParsedSpec.SpecType.Standard) {
            Collections.addAll(sheets, new CommentSheet(options, spec.getComments()));
        }

        if ((options.getSpecType() == ParsedSpec.SpecType.Define || options.getSpecType() == ParsedSpec.SpecType.Standard) && !options.isOther()) {
            Collections.addAll(sheets, new DocumentSheet(options, spec.getDocuments()));
        }

        // Analysis sheets need a Define spec with both ADaM and ARM support, the strictest
        // condition of the four templates.
        if(options.getSpecType() == ParsedSpec.SpecType.Define && options.isAdam() && options.isArmSupported()) {
            Collections.addAll(sheets, new AnalysisDisplaySheet(options, spec.getAnalysisDisplays()),
                    new AnalysisResultSheet(options, spec.getAnalysisResults()));
        }

        return sheets;
    }

    public String getName() {
        return NAME;
    }
}
