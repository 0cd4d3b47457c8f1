/*
 * Builds the ordered list of workbook sheets for a parsed study, giving each dataset its own
 * variable tab instead of one shared variable sheet. The constructor stores the study and
 * generator options, and getSheets reads both on each call, creating new sheet objects in the
 * order the workbook shows them. That order is summary, datasets, per-dataset variables, the
 * shared reference sheets, then the analysis sheets for ADaM studies.
 */
package net.sollatro.define.generator.excel.templates;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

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
import net.sollatro.define.parsers.excel.models.ParsedVariable;

public class DatasetPerTabTemplate implements ExcelTemplate {
    /**
     * Same name as SpecDatasetPerTabTemplate, so the name alone does not tell the study and spec
     * templates apart.
     */
    public final static String NAME = "DatasetPerTab";

    private final ParsedStudy study;
    private final ExcelGeneratorOptions options;

    public DatasetPerTabTemplate(ParsedStudy study, ExcelGeneratorOptions options) {
        this.study = study;
        this.options = options;
    }

    @Override
    public Collection<ExcelSheet> getSheets() {
        List<ExcelSheet> sheets = new ArrayList<>();

        // Sheets appear in the workbook in the order they are added to this list, so the summary
        // and dataset sheets lead.
        Collections.addAll(sheets, new OldDefineSheet(options, study), new DatasetSheet(options, study.getDatasets()));

        // Sorting by dataset name before grouping into a LinkedHashMap makes the tabs follow
        // alphabetical dataset order. For variables in DM, AE, DM the map becomes AE to one
        // variable and DM to two, kept in their original relative order because the sort is
        // stable.
        Map<String, List<ParsedVariable>> variablesByDataset = study.getVariables()
                .stream()
                .sorted(Comparator.comparing(ParsedVariable::getDataset))
                .collect(Collectors.groupingBy(ParsedVariable::getDataset, LinkedHashMap::new, Collectors.toList()));

        // Each map entry yields one VariableSheet labelled with its dataset key.
        for(Map.Entry<String, List<ParsedVariable>> key : variablesByDataset.entrySet()){
            sheets.add(new VariableSheet(options, key.getValue(), key.getKey()));
        }

        Collections.addAll(sheets, new ValueLevelSheet(options, study.getValueLevel()),
                new CodeListSheet(options, study.getCodelists()),
                new DictionarySheet(options, study.getDictionaries()),
                new MethodSheet(options, study.getMethods()),
                new CommentSheet(options, study.getComments()),
                new DocumentSheet(options, study.getDocuments()));

        // Analysis sheets depend only on the ADaM flag here; DefaultTemplate also requires ARM
        // support.
        if(options.isAdam()) {
            Collections.addAll(sheets, new AnalysisDisplaySheet(options, study.getAnalysisDisplays()),
                    new AnalysisResultSheet(options, study.getAnalysisResults()));
        }

        return sheets;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
