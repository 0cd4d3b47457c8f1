/*
 * Parses the codelists sheet into ParsedCodelist rows, which are added to the spec through
 * ParsedSpec::addCodelist.
 */
package net.sollatro.define.parsers.excel.spec;

import java.util.Arrays;
import java.util.List;

import net.sollatro.define.parsers.excel.RowParser;
import net.sollatro.define.parsers.excel.models.ColumnDef;
import net.sollatro.define.parsers.excel.models.ParsedCodelist;
import net.sollatro.define.parsers.excel.models.ParsedSpec;

public class SpecCodelistsSheetParser extends RowParser<ParsedCodelist, ParsedSpec> {

    /**
     * Each row carries both codelist-level columns (ID through Comment) and term-level columns
     * (Order through Synonyms), so one ParsedCodelist holds a single term together with its list's
     * details. Columns map one to one onto setters; for example, "NCI Term Code" feeds
     * setNciTermCode.
     */
    private static final List<ColumnDef<ParsedCodelist>> COLUMNS = Arrays.asList(
            new ColumnDef<>("ID", ParsedCodelist::setId),
            new ColumnDef<>("Name", ParsedCodelist::setName),
            new ColumnDef<>("Codelist Description", ParsedCodelist::setCodelistDescription),
            new ColumnDef<>("Extensible", ParsedCodelist::setExtensible),
            new ColumnDef<>("NCI Codelist Code", ParsedCodelist::setNciCodelistCode),
            new ColumnDef<>("Data Type", ParsedCodelist::setDataType),
            new ColumnDef<>("Terminology", ParsedCodelist::setTerminology),
            new ColumnDef<>("Comment", ParsedCodelist::setComment),
            new ColumnDef<>("Order", ParsedCodelist::setOrder),
            new ColumnDef<>("Term", ParsedCodelist::setTerm),
            new ColumnDef<>("Term Description", ParsedCodelist::setTermDescription),
            new ColumnDef<>("NCI Term Code", ParsedCodelist::setNciTermCode),
            new ColumnDef<>("Decoded Value", ParsedCodelist::setDecodedValue),
            new ColumnDef<>("Synonyms", ParsedCodelist::setSynonyms)
    );

    /**
     * Same RowParser wiring as the other spec sheet parsers: the column list, the row factory and
     * the spec adder.
     */
    public SpecCodelistsSheetParser() {
        super(COLUMNS, ParsedCodelist::new, ParsedSpec::addCodelist);
    }
}
