/*
 * Maps each row of the ValueLevel sheet to a ParsedValueLevel and adds it to the ParsedSpec
 * through addValueLevel. It uses a fixed list of header titles, each tied to one setter.
 */
package net.sollatro.define.parsers.excel.spec;

import java.util.Arrays;
import java.util.List;

import net.sollatro.define.parsers.excel.RowParser;
import net.sollatro.define.parsers.excel.models.ColumnDef;
import net.sollatro.define.parsers.excel.models.ParsedSpec;
import net.sollatro.define.parsers.excel.models.ParsedValueLevel;

public class SpecValueLevelSheetParser extends RowParser<ParsedValueLevel, ParsedSpec> {

    /**
     * There are 25 columns. Compared with the variables sheet, this list adds Where Clause and
     * leaves out Core, Blinded, Common, Role and Has No Data; the other 24 titles are spelled the
     * same in both lists. Because of Where Clause, a value-level header fails the variables header
     * check.
     */
    private final static List<ColumnDef<ParsedValueLevel>> COLUMNS = Arrays.asList(
            new ColumnDef<>("Order", ParsedValueLevel::setOrder),
            new ColumnDef<>("Dataset", ParsedValueLevel::setDataset),
            new ColumnDef<>("Variable", ParsedValueLevel::setVariable),
            new ColumnDef<>("Variant", ParsedValueLevel::setVariant),
            new ColumnDef<>("Where Clause", ParsedValueLevel::setWhereClause),
            new ColumnDef<>("Label", ParsedValueLevel::setLabel),
            new ColumnDef<>("Description", ParsedValueLevel::setDescription),
            new ColumnDef<>("Data Type", ParsedValueLevel::setDataType),
            new ColumnDef<>("Length", ParsedValueLevel::setLength),
            new ColumnDef<>("Significant Digits", ParsedValueLevel::setSignificantDigits),
            new ColumnDef<>("Format", ParsedValueLevel::setFormat),
            new ColumnDef<>("Mandatory", ParsedValueLevel::setMandatory),
            new ColumnDef<>("Assigned Value", ParsedValueLevel::setAssignedValue),
            new ColumnDef<>("Codelist", ParsedValueLevel::setCodelist),
            new ColumnDef<>("Decoded Variable", ParsedValueLevel::setDecodedVariable),
            new ColumnDef<>("Codelist Expected", ParsedValueLevel::setCodelistExpected),
            new ColumnDef<>("Expected Codelist ID", ParsedValueLevel::setExpectedCodelistId),
            new ColumnDef<>("Expected Codelist Name", ParsedValueLevel::setExpectedCodelistName),
            new ColumnDef<>("Origin", ParsedValueLevel::setOrigin),
            new ColumnDef<>("Source", ParsedValueLevel::setSource),
            new ColumnDef<>("Pages", ParsedValueLevel::setPages),
            new ColumnDef<>("Method", ParsedValueLevel::setMethod),
            new ColumnDef<>("Predecessor", ParsedValueLevel::setPredecessor),
            new ColumnDef<>("Comment", ParsedValueLevel::setComment),
            new ColumnDef<>("Developer Notes", ParsedValueLevel::setDeveloperNotes)
    );

    public SpecValueLevelSheetParser() {
        // RowParser receives the column list, the factory for each row's object and the spec
        // method that takes the finished object.
        super(COLUMNS, ParsedValueLevel::new, ParsedSpec::addValueLevel);
    }
}
