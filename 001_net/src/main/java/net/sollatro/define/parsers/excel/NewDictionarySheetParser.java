/*
 * Reads the dictionaries sheet into ParsedDictionary objects, one per row. ID, Name, Data Type,
 * Dictionary and Version are set, and each object is added through addDictionary.
 */
package net.sollatro.define.parsers.excel;

import java.util.Arrays;
import java.util.List;

import net.sollatro.define.parsers.excel.models.ColumnDef;
import net.sollatro.define.parsers.excel.models.ParsedDictionary;
import net.sollatro.define.parsers.excel.models.ParsedStudy;

public class NewDictionarySheetParser extends RowParser<ParsedDictionary, ParsedStudy> {
    private static final List<ColumnDef<ParsedDictionary>> COLUMNS = Arrays.asList(
            new ColumnDef<>("ID", ParsedDictionary::setId),
            new ColumnDef<>("Name", ParsedDictionary::setName),
            new ColumnDef<>("Data Type", ParsedDictionary::setDataType),
            new ColumnDef<>("Dictionary", ParsedDictionary::setDictionary),
            new ColumnDef<>("Version", ParsedDictionary::setVersion)
    );

    /**
     * The shared base does the row loop; this class supplies only the columns, the
     * ParsedDictionary factory and the study adder.
     */
    public NewDictionarySheetParser() {
        super(COLUMNS, ParsedDictionary::new, ParsedStudy::addDictionary);
    }
}
