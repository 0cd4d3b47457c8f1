/*
 * Reads the datasets sheet into ParsedDataset objects, one per row, and adds each to the study
 * with addDataset. The columns cover name, label or description, class and subclass, structure,
 * key variables and standard. They also cover the flags for no data, repeating and reference data,
 * the comment, developer notes, and the file name, format and format options.
 */
package net.sollatro.define.parsers.excel;

import java.util.Arrays;
import java.util.List;

import net.sollatro.define.parsers.excel.models.ColumnDef;
import net.sollatro.define.parsers.excel.models.ParsedDataset;
import net.sollatro.define.parsers.excel.models.ParsedStudy;

public class NewDatasetSheetParser extends RowParser<ParsedDataset, ParsedStudy> {
    /**
     * Label and Description both feed setDescription, so either header supplies the dataset's
     * description; the Filename header maps to setFileName.
     */
    private static final List<ColumnDef<ParsedDataset>> COLUMNS = Arrays.asList(
            new ColumnDef<>("Dataset", ParsedDataset::setName),
            new ColumnDef<>("Label", ParsedDataset::setDescription),
            new ColumnDef<>("Description", ParsedDataset::setDescription),
            new ColumnDef<>("Class", ParsedDataset::setCategory),
            new ColumnDef<>("SubClass", ParsedDataset::setSubCategory),
            new ColumnDef<>("Structure", ParsedDataset::setStructure),
            new ColumnDef<>("Key Variables", ParsedDataset::setKeys),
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

    public NewDatasetSheetParser() {
        super(COLUMNS, ParsedDataset::new, ParsedStudy::addDataset);
    }
}
