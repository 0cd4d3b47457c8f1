/*
 * Maps rows of a variables sheet to ParsedVariable objects added to the ParsedSpec through
 * addVariable. It also decides from a header row whether a sheet is laid out as a variables sheet.
 * One 29-column list drives both jobs: it supplies the setters for row values and the set of
 * titles verifyHeader accepts. SpecExcelParser registers this parser for the Variables sheet and,
 * through verifyHeader, for other sheets whose headers pass.
 */
package net.sollatro.define.parsers.excel.spec;

import java.util.Arrays;
import java.util.List;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;

import net.sollatro.define.parsers.excel.RowParser;
import net.sollatro.define.parsers.excel.models.ColumnDef;
import net.sollatro.define.parsers.excel.models.ParsedSpec;
import net.sollatro.define.parsers.excel.models.ParsedVariable;

import org.apache.commons.collections4.SetUtils;
import org.apache.poi.ss.usermodel.Row;

public class SpecVariableSheetParser extends RowParser<ParsedVariable, ParsedSpec> {

    /**
     * Adding a title here also widens what verifyHeader accepts. The Common column feeds
     * setAdamCommonCore.
     */
    private final static List<ColumnDef<ParsedVariable>> COLUMNS = Arrays.asList(
            new ColumnDef<>("Order", ParsedVariable::setOrder),
            new ColumnDef<>("Dataset", ParsedVariable::setDataset),
            new ColumnDef<>("Variable", ParsedVariable::setVariable),
            new ColumnDef<>("Variant", ParsedVariable::setVariant),
            new ColumnDef<>("Label", ParsedVariable::setLabel),
            new ColumnDef<>("Description", ParsedVariable::setDescription),
            new ColumnDef<>("Data Type", ParsedVariable::setDataType),
            new ColumnDef<>("Length", ParsedVariable::setLength),
            new ColumnDef<>("Significant Digits", ParsedVariable::setSignificantDigits),
            new ColumnDef<>("Format", ParsedVariable::setFormat),
            new ColumnDef<>("Core", ParsedVariable::setCore),
            new ColumnDef<>("Mandatory", ParsedVariable::setMandatory),
            new ColumnDef<>("Blinded", ParsedVariable::setBlinded),
            new ColumnDef<>("Assigned Value", ParsedVariable::setAssignedValue),
            new ColumnDef<>("Codelist", ParsedVariable::setCodelist),
            new ColumnDef<>("Decoded Variable", ParsedVariable::setDecodedVariable),
            new ColumnDef<>("Codelist Expected", ParsedVariable::setCodelistExpected),
            new ColumnDef<>("Expected Codelist ID", ParsedVariable::setExpectedCodelistId),
            new ColumnDef<>("Expected Codelist Name", ParsedVariable::setExpectedCodelistName),
            new ColumnDef<>("Common", ParsedVariable::setAdamCommonCore),
            new ColumnDef<>("Origin", ParsedVariable::setOrigin),
            new ColumnDef<>("Source", ParsedVariable::setSource),
            new ColumnDef<>("Pages", ParsedVariable::setPages),
            new ColumnDef<>("Method", ParsedVariable::setMethod),
            new ColumnDef<>("Predecessor", ParsedVariable::setPredecessor),
            new ColumnDef<>("Role", ParsedVariable::setRole),
            new ColumnDef<>("Has No Data", ParsedVariable::setHasNoData),
            new ColumnDef<>("Comment", ParsedVariable::setComment),
            new ColumnDef<>("Developer Notes", ParsedVariable::setDeveloperNotes)
    );

    public SpecVariableSheetParser() {
        super(COLUMNS, ParsedVariable::new, ParsedSpec::addVariable);
    }

    // True when every header cell is a known variables column
    @Override
    public boolean verifyHeader(final Row header) {
        // A missing header row never matches.
        if (header == null)
            return false;

        // This set is rebuilt from COLUMNS on each call, so the accepted titles always follow the
        // column list.
        final Set<String> possibleColumns = COLUMNS.stream()
                .map(ColumnDef::getColumnName)
                .collect(Collectors.toSet());

        // Each header cell is turned into text by the inherited headerText; because the result is
        // a set, a repeated title counts once.
        final Set<String> actualColumns = StreamSupport.stream(header.spliterator(), false)
                .map(SpecVariableSheetParser::headerText)
                .collect(Collectors.toSet());

        // With header Dataset, Variable, Label, all 3 of 3 titles are shared, so the result is
        // true. With Dataset, Where Clause, only 1 of 2 is shared, so it is false. A row with no
        // cells gives 0 of 0 and passes.
        final SetUtils.SetView<String> intersection = SetUtils.intersection(actualColumns, possibleColumns);

        return intersection.size() == actualColumns.size();
    }
}
