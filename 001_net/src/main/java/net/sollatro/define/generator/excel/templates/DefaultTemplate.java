/*
 * Builds the standard sheet set for a parsed study, with every variable on one sheet. getSheets
 * creates new sheets on each call in a fixed order: summary, datasets, variables, value level,
 * codelists, dictionaries, methods, comments, documents. The two analysis sheets follow only when
 * the options mark the study as ADaM and ARM is supported.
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
import net.sollatro.define.generator.excel.sheets.DictionarySheet;
import net.sollatro.define.generator.excel.sheets.DocumentSheet;
import net.sollatro.define.generator.excel.sheets.ExcelSheet;
import net.sollatro.define.generator.excel.sheets.MethodSheet;
import net.sollatro.define.generator.excel.sheets.OldDefineSheet;
import net.sollatro.define.generator.excel.sheets.ValueLevelSheet;
import net.sollatro.define.generator.excel.sheets.VariableSheet;
import net.sollatro.define.parsers.excel.models.ParsedStudy;

public class DefaultTemplate implements ExcelTemplate {
    /**
     * The same name is returned by SpecDefaultTemplate.
     */
    public final static String NAME = "Default";

    private final ParsedStudy study;
    private final ExcelGeneratorOptions options;

    public DefaultTemplate(ParsedStudy study, ExcelGeneratorOptions options) {

        this.study = study;
        this.options = options;
    }

    public Collection<ExcelSheet> getSheets() {
        options.getStudyVersion();
        List<ExcelSheet> sheets = new ArrayList<>();

        // The single VariableSheet receives all study variables without a dataset name, unlike the
        // per-dataset tabs of DatasetPerTabTemplate.
        Collections.addAll(sheets,
            new OldDefineSheet(options, study),
            new DatasetSheet(options, study.getDatasets()),
            new VariableSheet(options, study.getVariables()),
            new ValueLevelSheet(options, study.getValueLevel()),
            new CodeListSheet(options, study.getCodelists()),
            new DictionarySheet(options, study.getDictionaries()),
            new MethodSheet(options, study.getMethods()),
            new CommentSheet(options, study.getComments()),
            new DocumentSheet(options, study.getDocuments()));

        // Both flags must be true; an ADaM study without ARM support gets no analysis sheets.
        if(options.isAdam() && options.isArmSupported()) {
            Collections.addAll(sheets, new AnalysisDisplaySheet(options, study.getAnalysisDisplays()),
                    new AnalysisResultSheet(options, study.getAnalysisResults()));
        }

        return sheets;
    }

    public String getName() {
        return NAME;
    }
}
