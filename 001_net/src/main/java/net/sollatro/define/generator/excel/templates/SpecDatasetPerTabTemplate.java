/*
 * Builds the sheet list for a parsed specification with one variable tab per dataset, shaped by
 * the spec type in the options. Standard specs get a StandardSheet summary and skip the codelist
 * and dictionary sheets; every other type gets a DefineSheet summary and the full set. Method,
 * comment and document sheets are always added, and ADaM options add the two analysis sheets last.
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
import net.sollatro.define.generator.excel.sheets.DefineSheet;
import net.sollatro.define.generator.excel.sheets.DictionarySheet;
import net.sollatro.define.generator.excel.sheets.DocumentSheet;
import net.sollatro.define.generator.excel.sheets.ExcelSheet;
import net.sollatro.define.generator.excel.sheets.MethodSheet;
import net.sollatro.define.generator.excel.sheets.StandardSheet;
import net.sollatro.define.generator.excel.sheets.ValueLevelSheet;
import net.sollatro.define.generator.excel.sheets.VariableSheet;
import net.sollatro.define.parsers.excel.models.ParsedSpec;
import net.sollatro.define.parsers.excel.models.ParsedVariable;

public class SpecDatasetPerTabTemplate implements ExcelTemplate {
    /**
     * Same name as DatasetPerTabTemplate.
     */
    public final static String NAME = "DatasetPerTab";

    private final ParsedSpec spec;
    private final ExcelGeneratorOptions options;

    public SpecDatasetPerTabTemplate(ParsedSpec spec, ExcelGeneratorOptions options) {
        this.spec = spec;
        this.options = options;
    }

    @Override
    public Collection<ExcelSheet> getSheets() {
        options.getStudyVersion();
        List<ExcelSheet> sheets = new ArrayList<>();

        // equals is called on the option value, so getSpecType must not return null here.
        boolean isStandard = options.getSpecType().equals(ParsedSpec.SpecType.Standard);

        if (isStandard) {
            sheets.add(new StandardSheet(options, spec));
        }
        else {
            sheets.add(new DefineSheet(options, spec));
        }

        sheets.add( new DatasetSheet(options, spec.getDatasets()));

        // Variables without a dataset are dropped first, because Comparator.comparing throws on a
        // null key and groupingBy rejects null keys. The rest are sorted by dataset name and
        // grouped in that order, so the tabs run alphabetically, for example AE before DM.
        Map<String, List<ParsedVariable>> variablesByDataset = spec.getVariables()
                .stream()
                .filter(v -> v.getDataset() != null)
                .sorted(Comparator.comparing(ParsedVariable::getDataset))
                .collect(Collectors.groupingBy(ParsedVariable::getDataset, LinkedHashMap::new, Collectors.toList()));

        // Each entry yields one VariableSheet named by its dataset key.
        for(Map.Entry<String, List<ParsedVariable>> key : variablesByDataset.entrySet()){
            sheets.add(new VariableSheet(options, key.getValue(), key.getKey()));
        }

        sheets.add(new ValueLevelSheet(options, spec.getValueLevel()));

        if (!isStandard) {
            Collections.addAll(sheets, new CodeListSheet(options, spec.getCodelists()),
                    new DictionarySheet(options, spec.getDictionaries()));
        }

        Collections.addAll(sheets,
                new MethodSheet(options, spec.getMethods()),
                new CommentSheet(options, spec.getComments()),
                new DocumentSheet(options, spec.getDocuments()));

        // Unlike SpecDefaultTemplate, this checks neither ARM support nor the spec type before
        // adding analysis sheets.
        if(options.isAdam()) {
            Collections.addAll(sheets, new AnalysisDisplaySheet(options, spec.getAnalysisDisplays()),
                    new AnalysisResultSheet(options, spec.getAnalysisResults()));
        }

        return sheets;
    }

    @Override
    public String getName() {
        return NAME;
    }
}
