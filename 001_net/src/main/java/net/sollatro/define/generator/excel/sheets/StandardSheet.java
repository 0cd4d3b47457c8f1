/*
 * Turns the metadata of a parsed spec into one attribute/value row per property for a sheet titled
 * "Standard". Rows whose label the options' row filter rejects are dropped, and the rest go with
 * the two-column layout and the study version to the inherited populateSheet. The public label
 * constants serve both as the text in the Attribute column and as the keys the filter tests.
 * TerminologySheet reuses several of them, so changing a value here changes rows on both sheets.
 */
package net.sollatro.define.generator.excel.sheets;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sollatro.define.ExcelGeneratorOptions;
import net.sollatro.define.excel.sheets.PropertyColumns;
import net.sollatro.define.generator.excel.WorkbookContext;
import net.sollatro.define.parsers.excel.models.ParsedSpec;

public final class StandardSheet extends ExcelSheet implements PropertyColumns {

    /**
     * The getters map each row to its two cells; the numbers passed here are the same as
     * ReferenceSheet's, while TerminologySheet passes a smaller one for the first column.
     */
    private static final List<Column<DefineAttribute>> DEFINE_COLUMNS = Arrays.asList(
            new Column<>("Attribute", DefineAttribute::getName, 7000),
            new Column<>("Value", DefineAttribute::getValue, 19000)
    );

    public static final String NAME_ATTRIBUTE = "Name";
    public static final String VERSION_ATTRIBUTE = "Version";
    public static final String TYPE_ATTRIBUTE = "Type";
    public static final String DESCRIPTION_ATTRIBUTE = "Description";
    public static final String PUBLISHER_ATTRIBUTE = "Publisher";
    public static final String MODEL_ATTRIBUTE = "Model";
    public static final String MODEL_STANDARD_NAME_ATTRIBUTE = "Model Standard Name";
    public static final String MODEL_STANDARD_VERSION_ATTRIBUTE = "Model Standard Version";
    public static final String BASE_STANDARD_NAME_ATTRIBUTE = "Base Standard Name";
    public static final String BASE_STANDARD_VERSION_ATTRIBUTE = "Base Standard Version";
    public static final String RECOMMENDED_TERMINOLOGY_ATTRIBUTE = "Recommended Terminology";
    public static final String USE_FOR_VALIDATION_ATTRIBUTE = "Use for Validation";
    public static final String VALIDATION_SET_ATTRIBUTE = "Validation Set";
    public static final String SDTM_DATASETS_ATTRIBUTE = "SDTM Datasets";
    public static final String STATUS_ATTRIBUTE = "Status";
    public static final String LANGUAGE_ATTRIBUTE = "Language";
    /**
     * Declared last, but its row is placed after Recommended Terminology, because row order comes
     * from the Stream.of call in render, not from the order of these constants.
     */
    public static final String SOURCE_SPECS_ATTRIBUTE = "Source Spec(s)";

    private final ParsedSpec spec;
    private final ExcelGeneratorOptions options;

    public StandardSheet(final ExcelGeneratorOptions options, final ParsedSpec spec) {
        this.spec = spec;
        this.options = options;
    }

    @Override
    public String getName() {
        return "Standard";
    }

    @Override
    public void render(final WorkbookContext context) {
        // All seventeen candidate rows are built on every call, each value taken from the spec as
        // returned; the filter only decides which rows survive, never their order. For example, a
        // filter that accepts only "Name" and "Version" yields a two-row sheet with Name first.
        final List<DefineAttribute> entries = Stream.of(
                new DefineAttribute(NAME_ATTRIBUTE, spec.getName()),
                new DefineAttribute(VERSION_ATTRIBUTE, spec.getVersion()),
                new DefineAttribute(TYPE_ATTRIBUTE, spec.getType()),
                new DefineAttribute(DESCRIPTION_ATTRIBUTE, spec.getDescription()),
                new DefineAttribute(PUBLISHER_ATTRIBUTE, spec.getPublisher()),
                new DefineAttribute(MODEL_ATTRIBUTE, spec.getModel()),
                new DefineAttribute(MODEL_STANDARD_NAME_ATTRIBUTE, spec.getModelName()),
                new DefineAttribute(MODEL_STANDARD_VERSION_ATTRIBUTE, spec.getModelVersion()),
                new DefineAttribute(BASE_STANDARD_NAME_ATTRIBUTE, spec.getBaseName()),
                new DefineAttribute(BASE_STANDARD_VERSION_ATTRIBUTE, spec.getBaseVersion()),
                new DefineAttribute(RECOMMENDED_TERMINOLOGY_ATTRIBUTE, spec.getRecommendedTerminology()),
                new DefineAttribute(SOURCE_SPECS_ATTRIBUTE, spec.getSourceSpecs()),
                new DefineAttribute(USE_FOR_VALIDATION_ATTRIBUTE, spec.getUseForValidation()),
                new DefineAttribute(VALIDATION_SET_ATTRIBUTE, spec.getValidationSet()),
                new DefineAttribute(SDTM_DATASETS_ATTRIBUTE, spec.getSdtmDatasets()),
                new DefineAttribute(STATUS_ATTRIBUTE, spec.getStatus()),
                new DefineAttribute(LANGUAGE_ATTRIBUTE, spec.getLanguage()))
                .filter(attr -> options.getPropertySheetRowFilter().test(attr.getName()))
                .collect(Collectors.toList());

        populateSheet(DEFINE_COLUMNS, options.getStudyVersion(), entries, context);
    }


    /**
     * Immutable label/value pair private to this sheet; the label is what the row filter sees and
     * what the Attribute column shows.
     */
    private static final class DefineAttribute {
        private final String name;
        private final String value;

        public DefineAttribute(final String name, final String value) {
            this.name = name;
            this.value = value;
        }

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
