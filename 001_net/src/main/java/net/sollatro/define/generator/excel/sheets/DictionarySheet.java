/*
 * Writes the Dictionaries sheet with five fixed columns, one row per parsed dictionary, through
 * the inherited populateSheet using the study version from the options.
 */
package net.sollatro.define.generator.excel.sheets;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.sollatro.define.ExcelGeneratorOptions;
import net.sollatro.define.excel.sheets.DictionaryColumns;
import net.sollatro.define.generator.excel.WorkbookContext;
import net.sollatro.define.parsers.excel.models.ParsedDictionary;

public final class DictionarySheet extends ExcelSheet implements DictionaryColumns {

    /**
     * Both values are 1, so whichever is the row and column split, the header row and the first
     * (ID) column stay frozen, unlike the default pane from ExcelSheet.
     */
    private static final FreezePane FREEZE_PANE = new FreezePane(1, 1);
    /**
     * Static and reused across render calls; populateSheet reads each column's value from every
     * dictionary at write time.
     */
    private static final List<Column<ParsedDictionary>> DICTIONARY_COLUMNS = Arrays.asList(
            new Column<>("ID", ParsedDictionary::getId, 4000),
            new Column<>("Name", ParsedDictionary::getName, 6500),
            new Column<>("Data Type", ParsedDictionary::getDataType, 4000),
            new Column<>("Dictionary", ParsedDictionary::getDictionary, 4000),
            new Column<>("Version", ParsedDictionary::getVersion, 4000)
    );

    private final Collection<ParsedDictionary> dictionaries;
    private final ExcelGeneratorOptions options;

    public DictionarySheet(final ExcelGeneratorOptions options,
                           final Collection<ParsedDictionary> dictionaries) {
        this.dictionaries = dictionaries;
        this.options = options;
    }

    @Override
    public String getName() {
        return "Dictionaries";
    }

    @Override
    public FreezePane getFreezePane() {
        return FREEZE_PANE;
    }

    @Override
    public void render(final WorkbookContext context) {
        // Writes nothing if the sheet's since version, V2 by default, is newer than the study
        // version.
        this.populateSheet(DICTIONARY_COLUMNS, this.options.getStudyVersion(), this.dictionaries, context);
    }
}
