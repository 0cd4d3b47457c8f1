/*
 * Reads the codelists sheet into ParsedCodelist objects, one per row, and passes each to the study
 * through addCodelist. Besides the columns named below, the NCI codelist code, terminology,
 * comment, NCI term code and NCI preferred term are also read.
 */
package net.sollatro.define.parsers.excel;

import java.util.Arrays;
import java.util.List;

import net.sollatro.define.parsers.excel.models.ColumnDef;
import net.sollatro.define.parsers.excel.models.ParsedCodelist;
import net.sollatro.define.parsers.excel.models.ParsedStudy;

public class NewCodelistsSheetParser extends RowParser<ParsedCodelist, ParsedStudy> {
    /**
     * Codelist-level columns (ID, Name, Extensible, Data Type) and term-level columns (Order, Term,
     * Decoded Value) are read from the same row.
     */
    private static final List<ColumnDef<ParsedCodelist>> COLUMNS = Arrays.asList(
            new ColumnDef<>("ID", ParsedCodelist::setId),
            new ColumnDef<>("Name", ParsedCodelist::setName),
            new ColumnDef<>("Extensible", ParsedCodelist::setExtensible),
            new ColumnDef<>("NCI Codelist Code", ParsedCodelist::setNciCodelistCode),
            new ColumnDef<>("Data Type", ParsedCodelist::setDataType),
            new ColumnDef<>("Terminology", ParsedCodelist::setTerminology),
            new ColumnDef<>("Comment", ParsedCodelist::setComment),
            new ColumnDef<>("Order", ParsedCodelist::setOrder),
            new ColumnDef<>("Term", ParsedCodelist::setTerm),
            new ColumnDef<>("NCI Term Code", ParsedCodelist::setNciTermCode),
            new ColumnDef<>("NCI Preferred Term", ParsedCodelist::setNciPreferredTerm),
            new ColumnDef<>("Decoded Value", ParsedCodelist::setDecodedValue)
    );

    /**
     * ParsedCodelist::new supplies a fresh object per row, so each row's codelist fields and term
     * fields land together in one object handed to addCodelist.
     */
    public NewCodelistsSheetParser() {
        super(COLUMNS, ParsedCodelist::new, ParsedStudy::addCodelist);
    }
}
