/*
 * Fills a sheet titled "Terminology" with attribute/value rows that describe a terminology spec.
 * The rows are filtered by the options' row filter and passed, with the study version, to the
 * inherited populateSheet. Most labels are borrowed from StandardSheet, so the same filter
 * settings act on the matching rows of both sheets.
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

public final class TerminologySheet extends ExcelSheet implements PropertyColumns {

    /**
     * Same two-column layout as StandardSheet, except that 5000 rather than 7000 is passed for the
     * first column.
     */
    private static final List<Column<DefineAttribute>> DEFINE_COLUMNS = Arrays.asList(
            new Column<>("Attribute", DefineAttribute::getName, 5000),
            new Column<>("Value", DefineAttribute::getValue, 19000)
    );

    private final ParsedSpec spec;
    private final ExcelGeneratorOptions options;

    public TerminologySheet(final ExcelGeneratorOptions options, final ParsedSpec spec) {
        this.spec = spec;
        this.options = options;
    }

    @Override
    public String getName() {
        return "Terminology";
    }

    @Override
    public void render(final WorkbookContext context) {
        // Nine candidate rows. The base name and version use literal "Base Terminology" labels
        // instead of StandardSheet's "Base Standard" constants, so a row filter must name these
        // literals to keep or drop those rows. Model, validation and dataset properties are not
        // offered on this sheet.
        final List<DefineAttribute> entries = Stream.of(
                new DefineAttribute(StandardSheet.NAME_ATTRIBUTE, spec.getName()),
                new DefineAttribute(StandardSheet.VERSION_ATTRIBUTE, spec.getVersion()),
                new DefineAttribute(StandardSheet.TYPE_ATTRIBUTE, spec.getType()),
                new DefineAttribute(StandardSheet.DESCRIPTION_ATTRIBUTE, spec.getDescription()),
                new DefineAttribute(StandardSheet.PUBLISHER_ATTRIBUTE, spec.getPublisher()),
                new DefineAttribute("Base Terminology Name", spec.getBaseName()),
                new DefineAttribute("Base Terminology Version", spec.getBaseVersion()),
                new DefineAttribute(StandardSheet.STATUS_ATTRIBUTE, spec.getStatus()),
                new DefineAttribute(StandardSheet.LANGUAGE_ATTRIBUTE, spec.getLanguage()))
                .filter(attr -> options.getPropertySheetRowFilter().test(attr.getName()))
                .collect(Collectors.toList());

        populateSheet(DEFINE_COLUMNS, options.getStudyVersion(), entries, context);
    }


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
