/*
 * Parses the dataset sheet, turning each row into a ParsedDataset and adding it to the spec
 * through ParsedSpec::addDataset.
 */
package net.sollatro.define.parsers.excel.spec;

import java.util.Arrays;
import java.util.List;

import net.sollatro.define.parsers.excel.RowParser;
import net.sollatro.define.parsers.excel.models.ColumnDef;
import net.sollatro.define.parsers.excel.models.ParsedDataset;
import net.sollatro.define.parsers.excel.models.ParsedSpec;

public class SpecDatasetSheetParser extends RowParser<ParsedDataset, ParsedSpec> {

    /**
     * Eighteen columns, several of whose headers do not match their setter names. "Dataset" feeds
     * setName, "Class" feeds setCategory, "SubClass" feeds setSubCategory, "Key Variables" feeds
     * setKeys and "Filename" feeds setFileName. Renaming either side of a pair means editing it
     * here.
     */
    private static final List<ColumnDef<ParsedDataset>> COLUMNS = Arrays.asList(
            new ColumnDef<>("Dataset", ParsedDataset::setName),
            new ColumnDef<>("Variant", ParsedDataset::setVariant),
            new ColumnDef<>("Label", ParsedDataset::setLabel),
            new ColumnDef<>("Description", ParsedDataset::setDescription),
            new ColumnDef<>("Class", ParsedDataset::setCategory),
            new ColumnDef<>("SubClass", ParsedDataset::setSubCategory),
            new ColumnDef<>("Structure", ParsedDataset::setStructure),
            new ColumnDef<>("Key Variables", ParsedDataset::setKeys),
            new ColumnDef<>("Prototype", ParsedDataset::setPrototype),
            new ColumnDef<>("Standard", ParsedDataset::setStandard),
            new ColumnDef<>("Has No Data", ParsedDataset::setHasNoData),
            new ColumnDef<>("Repeating", ParsedDataset::setRepeating),
            new ColumnDef<>("Reference Data", ParsedDataset::setReferenceData),
            new ColumnDef<>("Comment", ParsedDataset::setComment),
            new ColumnDef<>("Developer Notes", ParsedDataset::setDeveloperNotes),
            new ColumnDef<>("Filename", ParsedDataset::setFileName),
            new ColumnDef<>("File Format", ParsedDataset::setFileFormat),
            new ColumnDef<>("File Format Options", ParsedDataset::setFileFormatOptions)
    );

    /**
     * Hands the base the column list, the row factory and the spec adder.
     */
    public SpecDatasetSheetParser() {
        super(COLUMNS, ParsedDataset::new, ParsedSpec::addDataset);
    }
}
