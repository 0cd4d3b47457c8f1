/*
 * Builds the two-column attribute/value rows of a sheet titled "Reference" from a parsed spec. It
 * hands them, with the study version from the options and the column layout, to the inherited
 * populateSheet. Construction only stores the options and spec, and both are read only when render
 * runs, so render is the one call that produces content.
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

public final class ReferenceSheet extends ExcelSheet implements PropertyColumns {

    /**
     * Each row is a ReferenceDataAttribute; the first column shows its label and the second its
     * value, in the order these columns are listed.
     */
    private static final List<Column<ReferenceDataAttribute>> COLUMNS = Arrays.asList(
            new Column<>("Attribute", ReferenceDataAttribute::getName, 7000),
            new Column<>("Value", ReferenceDataAttribute::getValue, 19000)
    );

    public static final String NAME_ATTRIBUTE = "Name";
    public static final String DESCRIPTION_ATTRIBUTE = "Description";
    public static final String PUBLISHER_ATTRIBUTE = "Publisher";

    private final ParsedSpec spec;
    private final ExcelGeneratorOptions options;

    public ReferenceSheet(final ExcelGeneratorOptions options, final ParsedSpec spec) {
        this.spec = spec;
        this.options = options;
    }

    @Override
    public String getName() {
        return "Reference";
    }

    @Override
    public void render(final WorkbookContext context) {
        // With study reference data set, the Publisher row is left out, giving at most two rows
        // instead of three. The row filter then tests each label and keeps encounter order, so a
        // filter that rejects "Description" leaves a study sheet with only the Name row.
        final List<ReferenceDataAttribute> entries = (options.isStudyReferenceData()
                ? Stream.of(
                new ReferenceDataAttribute(NAME_ATTRIBUTE, spec.getName()),
                new ReferenceDataAttribute(DESCRIPTION_ATTRIBUTE, spec.getDescription())
        )
                : Stream.of(
                new ReferenceDataAttribute(NAME_ATTRIBUTE, spec.getName()),
                new ReferenceDataAttribute(DESCRIPTION_ATTRIBUTE, spec.getDescription()),
                new ReferenceDataAttribute(PUBLISHER_ATTRIBUTE, spec.getPublisher())
        )).filter(attr -> options.getPropertySheetRowFilter().test(attr.getName()))
                .collect(Collectors.toList());


        populateSheet(COLUMNS, options.getStudyVersion(), entries, context);
    }

    private static final class ReferenceDataAttribute {
        private final String name;
        private final String value;

        public ReferenceDataAttribute(final String name, final String value) {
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
