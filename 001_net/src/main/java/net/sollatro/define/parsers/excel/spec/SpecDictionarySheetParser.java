/*
 * Parses the dictionary sheet, one ParsedDictionary per row, each added to the spec through
 * ParsedSpec::addDictionary.
 */
package net.sollatro.define.parsers.excel.spec;

import java.util.Arrays;
import java.util.List;

import net.sollatro.define.parsers.excel.RowParser;
import net.sollatro.define.parsers.excel.models.ColumnDef;
import net.sollatro.define.parsers.excel.models.ParsedDictionary;
import net.sollatro.define.parsers.excel.models.ParsedSpec;

public class SpecDictionarySheetParser extends RowParser<ParsedDictionary, ParsedSpec> {

    /**
     * Five header-to-setter pairs, held in a static list shared by every instance of this parser.
     */
    private static final List<ColumnDef<ParsedDictionary>> COLUMNS = Arrays.asList(
            new ColumnDef<>("ID", ParsedDictionary::setId),
            new ColumnDef<>("Name", ParsedDictionary::setName),
            new ColumnDef<>("Data Type", ParsedDictionary::setDataType),
            new ColumnDef<>("Dictionary", ParsedDictionary::setDictionary),
            new ColumnDef<>("Version", ParsedDictionary::setVersion)
    );

    /**
     * Wires the columns, the row factory and the spec adder into the generic RowParser.
     */
    public SpecDictionarySheetParser() {
        super(COLUMNS, ParsedDictionary::new, ParsedSpec::addDictionary);
    }
}
