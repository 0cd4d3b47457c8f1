/*
 * Renders the Codelists sheet, rebuilding its column list on every render call because the columns
 * depend on the spec type and the custom column names in ExcelGeneratorOptions. Terminology specs
 * get extra description, extensible, synonym and preferred-term columns, plus user-defined
 * codelist and item columns. Define specs get Terminology and Comment columns marked since V2_1.
 * The finished list, the study version and the code lists then go to the inherited populateSheet.
 */
package net.sollatro.define.generator.excel.sheets;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import net.sollatro.define.ExcelGeneratorOptions;
import net.sollatro.define.excel.sheets.CodeListColumns;
import net.sollatro.define.generator.excel.WorkbookContext;
import net.sollatro.define.models.DefineMetadata;
import net.sollatro.define.parsers.excel.models.ParsedCodelist;
import net.sollatro.define.parsers.excel.models.ParsedSpec;

public final class CodeListSheet extends ExcelSheet implements CodeListColumns
{
    private static final FreezePane FREEZE_PANE = new FreezePane(1, 1);

    private final Collection<ParsedCodelist> codeLists;

    private final ExcelGeneratorOptions options;

    public CodeListSheet(ExcelGeneratorOptions options, Collection<ParsedCodelist> codeLists)
    {
        this.codeLists = codeLists;
        this.options = options;
    }

    @Override
    public String getName()
    {
        return "Codelists";
    }

    @Override
    public FreezePane getFreezePane()
    {
        return FREEZE_PANE;
    }

    @Override
    public void render(WorkbookContext context)
    {
        // Both flags are false for any other spec type, and for a null one, since equals on the
        // enum constant returns false. In that case only ID, Name, NCI Codelist Code, Data Type,
        // Order, Term, NCI Term Code and Decoded Value remain.
        boolean isTerminology = ParsedSpec.SpecType.Terminology.equals(options.getSpecType());
        boolean isDefine = ParsedSpec.SpecType.Define.equals(options.getSpecType());

        List<Column<ParsedCodelist>> columns = new ArrayList<>();
        columns.add(new Column<>(ID, ParsedCodelist::getId, 3000));
        columns.add(new Column<>(NAME, ParsedCodelist::getName, 6700));
        if (isTerminology)
        {
            columns.add(new Column<>(CODELIST_DESCRIPTION, ParsedCodelist::getCodelistDescription, 6700));
            columns.add(new Column<>(EXTENSIBLE, ParsedCodelist::getExtensible, 6700));
        }
        columns.add(new Column<>(NCI_CODELIST_CODE, ParsedCodelist::getNciCodelistCode, 4500));
        if (isTerminology)
        {
            // Terminology sits here, after NCI Codelist Code, for Terminology specs, but after
            // Data Type and with a since version for Define specs.
            columns.add(new Column<>(TERMINOLOGY, ParsedCodelist::getTerminology, 5500));
        }
        columns.add(new Column<>(DATA_TYPE, ParsedCodelist::getDataType, 3000));

        if (isTerminology)
        {
            // Codelist-level custom columns are added before Order in the list. Each lambda
            // captures its own header name and asks the code list for that column's value.
            for (String customCodeListColumn : options.getCodeListCustomColumns())
            {
                Column<ParsedCodelist> column = new Column<>(customCodeListColumn,
                        codeList -> codeList.getCustomCodeListColumnValue(customCodeListColumn),
                        5000);
                columns.add(column);
            }
        }

        if (isDefine)
        {
            // These columns use the since-and-width constructor with V2_1; every other column here
            // defaults to V2.
            columns.add(new Column<>(TERMINOLOGY, ParsedCodelist::getTerminology, DefineMetadata.V2_1.asVersion(), 3000));
            columns.add(new Column<>(COMMENT, ParsedCodelist::getComment, DefineMetadata.V2_1.asVersion(), 4000));
        }
        columns.add(new Column<>(ORDER, ParsedCodelist::getOrder, 2500));
        columns.add(new Column<>(TERM, ParsedCodelist::getTerm, 6700));
        if (isTerminology)
        {
            columns.add(new Column<>(TERM_DESCRIPTION, ParsedCodelist::getTermDescription, 6700));
        }
        columns.add(new Column<>(NCI_TERM_CODE, ParsedCodelist::getNciTermCode, 4500));
        columns.add(new Column<>(DECODED_VALUE, ParsedCodelist::getDecodedValue, 6700));
        if (isTerminology)
        {
            columns.add(new Column<>(SYNONYNMS, ParsedCodelist::getSynonyms, 6700));
            columns.add(new Column<>(NCI_PREFERRED_TERM, ParsedCodelist::getNciPreferredTerm, 4500));
        }

        if (isTerminology)
        {
            // Item-level custom columns are appended last. For example, a Terminology spec with
            // one custom item column named X ends the list with Synonyms, NCI Preferred Term, X.
            for (String customCodeListItemColumn : options.getCodeListItemCustomColumns())
            {
                Column<ParsedCodelist> column = new Column<>(customCodeListItemColumn,
                        codeListItem -> codeListItem.getCustomCodeListItemColumnValue(customCodeListItemColumn),
                        5000);
                columns.add(column);
            }
        }

        populateSheet(columns, options.getStudyVersion(), codeLists, context);
    }

}
