/*
 * Reads an ODM terminology XML stream, converts it with the best-matching XmlCtConverter, and
 * writes the result to an output stream as an Excel workbook. There are two entry points:
 * convertCodeLists builds a Terminology metadata sheet and a Codelists sheet, and
 * convertValueLists builds a ValueLevel sheet and a WhereClauses sheet. Both follow the same
 * order: parse, extract metadata, convert, create one workbook with a shared Styling, add the
 * sheets, then write. Small pair classes flatten each parent and child relation into one table row
 * per child, and the table columns read from those pairs. Parse and write failures are rethrown as
 * ConversionException.
 */
package net.sollatro.drawsome.terminologies.conversion.cdisc;

import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.DefinePrefixes;
import net.sollatro.drawsome.cdisc.metadata.DefineVersion;
import net.sollatro.drawsome.cdisc.metadata.TerminologyMetadata;
import net.sollatro.drawsome.cdisc.metadata.TerminologyMetadataExtractor;
import net.sollatro.drawsome.cdisc.metadata.TerminologyType;
import net.sollatro.drawsome.cdisc.models.enums.DataType;
import net.sollatro.drawsome.excel.ExcelColor;
import net.sollatro.drawsome.excel.ExcelColors;
import net.sollatro.drawsome.excel.ExcelException;
import net.sollatro.drawsome.excel.ExcelFontBuilder;
import net.sollatro.drawsome.excel.ExcelStyleBuilder;
import net.sollatro.drawsome.excel.ExcelWorkbookBuilder;
import net.sollatro.drawsome.excel.poi.PoiExcelWorkbookBuilder;
import net.sollatro.drawsome.models.LiteralEnum;
import net.sollatro.drawsome.odm.OdmException;
import net.sollatro.drawsome.odm.OdmModelParser;
import net.sollatro.drawsome.odm.OdmParseResult;
import net.sollatro.drawsome.odm.jaxp.DefaultOdmModelParser;
import net.sollatro.drawsome.odm.models.AbstractContentElement;
import net.sollatro.drawsome.odm.models.Alias;
import net.sollatro.drawsome.odm.models.CdiscDefinition;
import net.sollatro.drawsome.odm.models.CodeList;
import net.sollatro.drawsome.odm.models.CodeListItem;
import net.sollatro.drawsome.odm.models.CodeListReference;
import net.sollatro.drawsome.odm.models.Item;
import net.sollatro.drawsome.odm.models.ItemReference;
import net.sollatro.drawsome.odm.models.LocalizedTextElement;
import net.sollatro.drawsome.odm.models.MetadataVersion;
import net.sollatro.drawsome.odm.models.OdmDocument;
import net.sollatro.drawsome.odm.models.PreferredTerm;
import net.sollatro.drawsome.odm.models.RangeCheck;
import net.sollatro.drawsome.odm.models.Study;
import net.sollatro.drawsome.odm.models.Term;
import net.sollatro.drawsome.odm.models.ValueList;
import net.sollatro.drawsome.odm.models.WhereClause;
import net.sollatro.drawsome.terminologies.conversion.ConversionException;
import net.sollatro.drawsome.utils.StringSupport;

import org.apache.commons.lang3.mutable.MutableInt;
import org.apache.commons.lang3.mutable.MutableObject;

/**
 * Has only static fields and no instance state. Each convert call creates its own parser, workbook
 * and Styling, so nothing carries over from one call to the next.
 */
public final class ExcelCtConverter {

    // Define version whose prefixes are stripped from the OIDs
    @Nonnull
    private static final DefineVersion DEFINE_VERSION = DefineVersion.V2_0;

    /**
     * Written into the Length column of every ValueLevel row, so each row reads "200", whatever
     * the referenced item is.
     */
    public static final int MAX_CHARACTER_LENGTH = 200;

    /**
     * Private, so newInstance is the only way to obtain a converter.
     */
    private ExcelCtConverter() {
    }

    @Nonnull
    public static ExcelCtConverter newInstance() {
        return new ExcelCtConverter();
    }

    /**
     * Code list descriptions are switched on in the options so the converted code lists carry the
     * text that fills the "Codelist Description" column. Metadata is extracted even when parsing
     * returns no document, and the Terminology sheet is always built from it. The Terminology
     * sheet is added before Codelists, which fixes their order in the workbook.
     */
    public void convertCodeLists(@Nonnull InputStream inputStream, @Nonnull OutputStream outputStream) {
        Objects.requireNonNull(inputStream);
        Objects.requireNonNull(outputStream);

        OdmDocument sourceDocument = getOdmDocument(inputStream);
        TerminologyMetadata metadata = getTerminologyMetadata(sourceDocument);

        OdmDocument convertedDocument = null;
        // A null source document or no matching converter leaves convertedDocument null.
        // buildCodeListSheet then receives an empty row iterator, and the Codelists sheet gets no
        // data rows.
        XmlCtConverter xmlConverter = sourceDocument == null ? null : XmlCtConverter.findBest(sourceDocument);
        if (xmlConverter != null) {
            CtConverterOptions options = CtConverterOptions.builder()
                .setCodeListDescriptionEnabled(true)
                .build();

            convertedDocument = xmlConverter.convertDocument(sourceDocument, metadata, options, false);
        }

        ExcelWorkbookBuilder workbook = PoiExcelWorkbookBuilder.newInstance();
        // Styling must come from this same workbook, because its fonts and styles are made by this
        // workbook's builders and are shared by every sheet added below.
        Styling styling = new Styling(workbook);

        buildTerminologySheet(workbook, styling, metadata);
        buildCodeListSheet(workbook, styling, convertedDocument);

        // Writing happens only after all sheets are added. An ExcelException here is rethrown as a
        // ConversionException with the cause kept.
        try {
            workbook.writeTo(outputStream);
        }
        catch (ExcelException exception) {
            throw new ConversionException("Failed to write the terminology Excel file.", exception);
        }
    }

    /**
     * Delegates with null options, which the overload below replaces with the builder defaults.
     */
    public void convertValueLists(@Nonnull InputStream inputStream, @Nonnull OutputStream outputStream) {
        convertValueLists(inputStream, outputStream, null);
    }

    /**
     * Unlike convertCodeLists, this overload passes the caller's options to the converter
     * unchanged and does not switch on code list descriptions. The sheet order is ValueLevel
     * first, then WhereClauses.
     */
    public void convertValueLists(@Nonnull InputStream inputStream,
                                  @Nonnull OutputStream outputStream,
                                  @Nullable CtConverterOptions options
    ) {
        Objects.requireNonNull(inputStream);
        Objects.requireNonNull(outputStream);
        // A null options argument falls back to an empty builder, so convertDocument always
        // receives a non-null options object.
        if ( options == null ) {
            options = CtConverterOptions.builder().build();
        }

        OdmDocument sourceDocument = getOdmDocument(inputStream);
        TerminologyMetadata metadata = getTerminologyMetadata(sourceDocument);

        XmlCtConverter xmlConverter = sourceDocument == null? null: XmlCtConverter.findBest(sourceDocument);
        // Same null cascade as in convertCodeLists: without a document or a converter, both sheets
        // below get no data rows.
        OdmDocument convertedDocument = xmlConverter == null? null: xmlConverter.convertDocument(sourceDocument, metadata, options, false);

        ExcelWorkbookBuilder workbook = PoiExcelWorkbookBuilder.newInstance();
        Styling styling = new Styling(workbook);

        buildValueLevelSheet(workbook, styling, convertedDocument);
        buildWhereClauseSheet(workbook, styling, convertedDocument);

        try {
            workbook.writeTo(outputStream);
        }
        catch (ExcelException exception) {
            throw new ConversionException("Failed to write the terminology Excel file.", exception);
        }
    }

    private void buildTerminologySheet(@Nonnull ExcelWorkbookBuilder workbook,
                                       @Nonnull Styling styling,
                                       @Nonnull TerminologyMetadata metadata
    ) {
        // A QS terminology is reported as SDTM in the Type row. Every other type is written as it
        // is.
        TerminologyType terminologyType = metadata.getType() == TerminologyType.QS? TerminologyType.SDTM: metadata.getType();

        // One frozen header row is followed by nine attribute and value rows in the listed order.
        // Name, Version, Type and Description come from the metadata. Publisher, Status and
        // Language are fixed text, and both Base Terminology values are left empty.
        workbook.addSheet("Terminology", sf -> sf.newSheetBuilder()
            .freezeRows(Integer.valueOf(1))
            .setZoom(125)
            // Header row
            .addRowAfter(null, rf -> rf.newRowBuilder()
                .addCellAt(0, cf -> cf.newCellBuilder()
                    .setValue("Attribute")
                    .setStyle(styling.getDefaultHeaderStyleBuilder())
                )
                .addCellAt(1, cf -> cf.newCellBuilder()
                    .setValue("Value")
                    .setStyle(styling.getDefaultHeaderStyleBuilder())
                )
            )
            // Metadata rows
            .addRowAfter(null, rf -> rf.newRowBuilder()
                .addCellAt(0, cf -> cf.newCellBuilder().setValue("Name"))
                .addCellAt(1, cf -> cf.newCellBuilder().setValue(metadata.getName()))
            )
            .addRowAfter(null, rf -> rf.newRowBuilder()
                .addCellAt(0, cf -> cf.newCellBuilder().setValue("Version"))
                .addCellAt(1, cf -> cf.newCellBuilder().setValue(metadata.getVersion()))
            )
            .addRowAfter(null, rf -> rf.newRowBuilder()
                .addCellAt(0, cf -> cf.newCellBuilder().setValue("Type"))
                .addCellAt(1, cf -> cf.newCellBuilder().setValue(LiteralEnum.getLiteral(terminologyType)))
            )
            .addRowAfter(null, rf -> rf.newRowBuilder()
                .addCellAt(0, cf -> cf.newCellBuilder().setValue("Description"))
                .addCellAt(1, cf -> cf.newCellBuilder().setValue(metadata.getDescription()))
            )
            .addRowAfter(null, rf -> rf.newRowBuilder()
                .addCellAt(0, cf -> cf.newCellBuilder().setValue("Publisher"))
                .addCellAt(1, cf -> cf.newCellBuilder().setValue("CDISC"))
            )
            .addRowAfter(null, rf -> rf.newRowBuilder()
                .addCellAt(0, cf -> cf.newCellBuilder().setValue("Base Terminology Name"))
                .addCellAt(1, cf -> cf.newCellBuilder().clearValue())
            )
            .addRowAfter(null, rf -> rf.newRowBuilder()
                .addCellAt(0, cf -> cf.newCellBuilder().setValue("Base Terminology Version"))
                .addCellAt(1, cf -> cf.newCellBuilder().clearValue())
            )
            .addRowAfter(null, rf -> rf.newRowBuilder()
                .addCellAt(0, cf -> cf.newCellBuilder().setValue("Status"))
                .addCellAt(1, cf -> cf.newCellBuilder().setValue("Final"))
            )
            .addRowAfter(null, rf -> rf.newRowBuilder()
                .addCellAt(0, cf -> cf.newCellBuilder().setValue("Language"))
                .addCellAt(1, cf -> cf.newCellBuilder().setValue("en"))
            )
        );
    }

    private void buildCodeListSheet(@Nonnull ExcelWorkbookBuilder workbook,
                                    @Nonnull Styling styling,
                                    @Nullable OdmDocument document
    ) {
        // Flattens every code list into one CodeListTerm per child term, so a code list with no
        // terms produces no rows at all. A missing document, study or metadata version yields an
        // empty list instead of a null. The iterator is consumed once, by the table builder.
        Iterator<CodeListTerm> pairs = Optional.ofNullable(document)
            .map(OdmDocument::getStudy)
            .map(Study::getMetadataVersion)
            .map(MetadataVersion::getCodeLists)
            .orElse(Collections.emptyList())
            .stream()
            .flatMap(cl -> getCodeListChildren(cl).map(e -> CodeListTerm.of(cl, e)))
            .iterator();

        // Mutable holders are used because the column lambdas may only capture effectively final
        // locals. They carry the previous row's code list and its running count from one row to
        // the next.
        MutableObject<CodeList> lastCodeList = new MutableObject<>(null);
        MutableInt orderNumber = new MutableInt(0);

        // Column widths 0 to 13 line up in order with the fourteen columns added to the table
        // below.
        workbook.addSheet("Codelists", sf -> sf.newSheetBuilder()
            .freezeRows(Integer.valueOf(1))
            .setZoom(125)
            .setColumnWidth(0, 3000)
            .setColumnWidth(1, 6700)
            .setColumnWidth(2, 6700)
            .setColumnWidth(3, 6700)
            .setColumnWidth(4, 4500)
            .setColumnWidth(5, 5500)
            .setColumnWidth(6, 3000)
            .setColumnWidth(7, 2500)
            .setColumnWidth(8, 6700)
            .setColumnWidth(9, 6700)
            .setColumnWidth(10, 4500)
            .setColumnWidth(11, 6700)
            .setColumnWidth(12, 6700)
            .setColumnWidth(13, 4500)
            .addTableAfter(null, tf -> tf.newTableBuilder(pairs)
                .setAutoFilter(true)
                .setDefaultHeaderStyle(styling.getDefaultHeaderStyleBuilder())
                .addColumn("ID", p -> getCodeListOid(p.getCodeList()))
                .addColumn("Name", p -> p.getCodeList().getName())
                .addColumn("Codelist Description", p -> LocalizedTextElement.toString(p.getCodeList().getDescription()))
                .addColumn("Extensible", p -> p.getCodeList().isExtensibleOrElse(false) ? "Yes" : "No")
                .addColumn("NCI Codelist Code", p -> Alias.getName(p.getCodeList().getAlias()))
                .addColumn("Terminology", p -> p.getCodeList().getStandardOid())
                .addColumn("Data Type", p -> p.getCodeList().getDataType())
                .addColumn("Order", p -> {
                    // A new code list is detected by identity, not by equals. This works because
                    // flatMap emits all terms of one code list next to each other. Example: list A
                    // with 3 terms, then list B with 2 terms, gives Order values 1, 2, 3, 1, 2.
                    if (p.getCodeList() != lastCodeList.get()) {
                        lastCodeList.setValue(p.getCodeList());
                        orderNumber.setValue(0);
                    }

                    // Unlike the ValueLevel Order column, this cell receives the number as a
                    // String.
                    return Integer.toString(orderNumber.incrementAndGet());
                })
                .addColumn("Term", p -> p.getChildItem().getCodedValue())
                .addColumn("Term Description", p -> getCdiscDefinition(p.getChildItem()))
                .addColumn("NCI Term Code", p -> Alias.getName(p.getChildItem().getAlias()))
                .addColumn("Decoded Value", p -> getDecodedValue(p.getChildItem()))
                .addColumn("Synonyms", p -> getSynonyms(p.getChildItem()))
                .addColumn("NCI Preferred Term", p -> getPreferredTerm(p.getChildItem()))
            )
        );
    }

    /**
     * Enumerated items are added before code list items, so the Codelists rows, and therefore the
     * Order numbers, list them first within each code list.
     */
    @Nonnull
    private static Stream<Term> getCodeListChildren(@Nonnull CodeList codeList) {
        List<Term> children = new ArrayList<>();

        children.addAll(codeList.getEnumeratedItems());
        children.addAll(codeList.getCodeListItems());

        return children.stream();
    }

    /**
     * A new parser is created for each call. The parse result may hold no document, and callers
     * handle that null. OdmException is rethrown as ConversionException.
     */
    @Nullable
    private static OdmDocument getOdmDocument(@Nonnull InputStream inputStream) {
        try {
            OdmModelParser parser = DefaultOdmModelParser.newInstance();
            OdmParseResult parseResult = parser.parseXml(inputStream);

            return parseResult.getOdmDocument();
        }
        catch (OdmException exception) {
            throw new ConversionException("Failed to read the source terminology XML file.", exception);
        }
    }

    /**
     * The source document passed in may be null. The extractor result is used as non-null both for
     * the Terminology sheet and for convertDocument.
     */
    @Nonnull
    private static TerminologyMetadata getTerminologyMetadata(@Nullable OdmDocument sourceDocument) {
        TerminologyMetadataExtractor extractor = TerminologyMetadataExtractor.newInstance();
        return extractor.extract(sourceDocument);
    }

    /**
     * Builds the Codelists ID column. The NCI code is removed first, then the Define 2.0 code list
     * prefix.
     */
    @Nullable
    private static String getCodeListOid(@Nonnull CodeList codeList) {
        String oid = codeList.getOid();
        oid = XmlCtConverter.removeNciCode(oid);

        String codeListPrefix = DefinePrefixes.V2_0.codeList();
        oid = DefinePrefixes.removePrefix(oid, codeListPrefix);

        return oid;
    }

    /**
     * Only a CodeListItem has a decode, so any other Term kind gets an empty Decoded Value cell.
     */
    @Nullable
    private static String getDecodedValue(@Nonnull Term childItem) {
        if ((childItem instanceof CodeListItem)) {
            CodeListItem codeListItem = (CodeListItem) childItem;
            return LocalizedTextElement.toString(codeListItem.getDecode());
        }

        return null;
    }

    /**
     * Synonym contents are joined with ", " after blank ones are dropped. For example, "A", " ",
     * "B" become "A, B". The result then passes through StringSupport.stripToNull.
     */
    @Nullable
    private static String getSynonyms(@Nonnull Term childItem) {
        String joined = childItem.getCdiscSynonyms()
            .stream()
            .map(AbstractContentElement::getElementContent)
            .filter(c -> !StringSupport.isBlank(c))
            .collect(Collectors.joining(", "));

        return StringSupport.stripToNull(joined);
    }

    /**
     * Returns null when the term has no definition, so the Term Description cell stays empty.
     */
    @Nullable
    private static String getCdiscDefinition(@Nonnull Term childItem) {
        CdiscDefinition definition = childItem.getCdiscDefinition();
        return (definition == null)? null: definition.getElementContent();
    }

    /**
     * Returns null when the term has no preferred term, so the NCI Preferred Term cell stays
     * empty.
     */
    @Nullable
    private static String getPreferredTerm(@Nonnull Term childItem) {
        PreferredTerm preferredTerm = childItem.getPreferredTerm();
        return (preferredTerm == null)? null: preferredTerm.getElementContent();
    }

    /**
     * The metadata version is resolved once and captured by the Description and Codelist columns,
     * which look items up through it. There is one row per item reference of each value list.
     */
    private static void buildValueLevelSheet(@Nonnull ExcelWorkbookBuilder workbook,
                                             @Nonnull Styling styling,
                                             @Nullable OdmDocument document
    ) {
        MetadataVersion version = Optional.ofNullable(document)
            .map(OdmDocument::getStudy)
            .map(Study::getMetadataVersion)
            .orElse(null);

        Iterator<ValueListItemReference> pairs = Optional.ofNullable(version)
            .map(MetadataVersion::getValueLists)
            .orElse(Collections.emptyList())
            .stream()
            .flatMap(vl -> vl.getItemReferences().stream().map(i -> ValueListItemReference.of(vl, i)))
            .iterator();

        // Same per-parent counter scheme as the Codelists Order column, here restarting for each
        // value list.
        MutableObject<ValueList> lastValueList = new MutableObject<>(null);
        MutableInt order = new MutableInt(0);

        workbook.addSheet("ValueLevel", sf -> sf.newSheetBuilder()
            .freezeRows(Integer.valueOf(1))
            .setZoom(125)
            .addTableAfter(null, tf -> tf.newTableBuilder(pairs)
                .setAutoFilter(true)
                .setDefaultHeaderStyle(styling.getDefaultHeaderStyleBuilder())
                .addColumn("Order", p -> {
                    if (p.getValueList() != lastValueList.get()) {
                        lastValueList.setValue(p.getValueList());
                        order.setValue(0);
                    }

                    // Returns the Integer itself rather than its String form as in the Codelists
                    // sheet.
                    return order.incrementAndGet();
                })
                .addColumn("Dataset", p -> getValueListDomain(p.getValueList()))
                .addColumn("Variable", p -> getValueListVariable(p.getValueList()))
                .addColumn("Where Clause", p -> getWhereClauseOids(p.getItemReference()))
                .addColumn("Description", p -> getValueListDescription(version, p.getItemReference()))
                .addColumn("Data Type", p -> LiteralEnum.getLiteral(DataType.TEXT))
                .addColumn("Length", p -> Integer.toString(MAX_CHARACTER_LENGTH))
                .addColumn("Significant Digits", p -> null)
                .addColumn("Format", p -> null)
                .addColumn("Mandatory", p -> p.getItemReference().isMandatoryOrElse(false) ? "Yes" : "No")
                .addColumn("Codelist", p -> getCodeListOid(version, p.getItemReference()))
                .addColumn("Codelist Expected", p -> null, c -> c.setHeaderStyle(styling.getBlackCellStyleBuilder()))
                .addColumn("Expected Codelist ID", p -> null, c -> c.setHeaderStyle(styling.getBlackCellStyleBuilder()))
                .addColumn("Expected Codelist Name", p -> null, c -> c.setHeaderStyle(styling.getBlackCellStyleBuilder()))
                .addColumn("Origin", p -> null)
                .addColumn("Method", p -> null)
                .addColumn("Predecessor", p -> null)
                .addColumn("Comment", p -> null)
            )
        );
    }

    /**
     * The first OID segment after the value list prefix is used as the Dataset. Example: a
     * remainder of "LB.LBTESTCD" gives "LB".
     */
    @Nullable
    private static String getValueListDomain(@Nonnull ValueList valueList) {
        String[] parts = getValueListParts(valueList);
        return (parts == null || parts.length < 1)? null: parts[0];
    }

    /**
     * The second segment is used as the Variable. The same example "LB.LBTESTCD" gives "LBTESTCD".
     * A remainder without a dot leaves this cell empty.
     */
    @Nullable
    private static String getValueListVariable(@Nonnull ValueList valueList) {
        String[] parts = getValueListParts(valueList);
        return (parts == null || parts.length < 2)? null: parts[1];
    }

    /**
     * The Define value list prefix is stripped, then the rest is split on '.'. Dataset and
     * Variable each call this separately for the same value list.
     */
    @Nullable
    private static String[] getValueListParts(@Nonnull ValueList valueList) {
        String oid = DefinePrefixes.removePrefix(valueList.getOid(), DEFINE_VERSION.prefixes().valueList());
        return StringSupport.splitPreserveAllTokens(oid, '.');
    }

    /**
     * Where clause OIDs have the prefix stripped and are joined with a bare "," with no space.
     * Results that come back null are dropped, so the cell may be an empty string.
     */
    @Nonnull
    private static String getWhereClauseOids(@Nonnull ItemReference itemReference) {
        return itemReference.getWhereClauseReferences()
            .stream()
            .map(wc -> getWhereClauseOid(wc.getWhereClauseOid()))
            .filter(Objects::nonNull)
            .collect(Collectors.joining(","));
    }

    /**
     * Shared by the ValueLevel Where Clause column and the WhereClauses ID column, so both show
     * the same shortened OID.
     */
    @Nullable
    private static String getWhereClauseOid(@Nullable String oid) {
        return DefinePrefixes.removePrefix(oid, DEFINE_VERSION.prefixes().whereClause());
    }

    /**
     * The Description cell is the name of the code list referenced by the item this reference
     * points to. It is null when there is no metadata version, the item is not found, or the code
     * list is not found.
     */
    @Nullable
    private static String getValueListDescription(@Nullable MetadataVersion version,
                                                  @Nonnull ItemReference itemReference
    ) {
        if (version == null) {
            return null;
        }

        Item item = version.getItem(itemReference);

        CodeList codeList = (item == null)? null: version.getCodeList(item.getCodeListReference());
        return (codeList == null)? null: codeList.getName();
    }

    /**
     * The Codelist cell is the item's code list reference OID with only the Define code list
     * prefix removed. Unlike the Codelists ID column, no NCI code is removed here.
     */
    @Nullable
    private static String getCodeListOid(@Nullable MetadataVersion version,
                                         @Nonnull ItemReference itemReference
    ) {
        if (version == null) {
            return null;
        }

        Item item = version.getItem(itemReference);

        CodeListReference codeListReference = (item == null)? null: item.getCodeListReference();
        return (codeListReference == null)? null: getCodeListOid(codeListReference.getCodeListOid());
    }

    @Nullable
    private static String getCodeListOid(@Nullable String oid) {
        return DefinePrefixes.removePrefix(oid, DEFINE_VERSION.prefixes().codeList());
    }

    /**
     * Produces one row per range check of each where clause. A where clause with several range
     * checks repeats its ID on each row.
     */
    private static void buildWhereClauseSheet(@Nonnull ExcelWorkbookBuilder workbook,
                                              @Nonnull Styling styling,
                                              @Nullable OdmDocument document
    ) {
        Iterator<WhereClauseRangeCheck> pairs = Optional.ofNullable(document)
            .map(OdmDocument::getStudy)
            .map(Study::getMetadataVersion)
            .map(MetadataVersion::getWhereClauses)
            .orElse(Collections.emptyList())
            .stream()
            .flatMap(wc -> wc.getRangeChecks().stream().map(rc -> WhereClauseRangeCheck.of(wc, rc)))
            .iterator();

        workbook.addSheet("WhereClauses", sf -> sf.newSheetBuilder()
            .freezeRows(Integer.valueOf(1))
            .setZoom(125)
            .addTableAfter(null, tf -> tf.newTableBuilder(pairs)
                .setAutoFilter(true)
                .setDefaultHeaderStyle(styling.getDefaultHeaderStyleBuilder())
                .addColumn("ID", p -> getWhereClauseOid(p.getWhereClause().getOid()))
                .addColumn("Dataset", p -> getWhereClauseDomain(p.getRangeCheck()))
                .addColumn("Variable", p -> getWhereClauseVariable(p.getRangeCheck()))
                .addColumn("Comparator", p -> p.getRangeCheck().getComparator())
                .addColumn("Value", p -> getCheckValues(p.getRangeCheck()))
            )
        );
    }

    /**
     * The first segment of the range check's item OID, after the item prefix is removed, is used
     * as the Dataset.
     */
    @Nullable
    private static String getWhereClauseDomain(@Nonnull RangeCheck rangeCheck) {
        String[] parts = getWhereClauseParts(rangeCheck);
        return (parts == null || parts.length < 1)? null: parts[0];
    }

    /**
     * The second segment is used as the Variable. It is null when the remainder has no second
     * segment.
     */
    @Nullable
    private static String getWhereClauseVariable(@Nonnull RangeCheck rangeCheck) {
        String[] parts = getWhereClauseParts(rangeCheck);
        return (parts == null || parts.length < 2)? null: parts[1];
    }

    /**
     * Strips the Define item prefix from the range check's item OID, then splits the rest on '.',
     * the same way as the value list parts.
     */
    @Nullable
    private static String[] getWhereClauseParts(@Nonnull RangeCheck rangeCheck) {
        String oid = DefinePrefixes.removePrefix(rangeCheck.getItemOid(), DEFINE_VERSION.prefixes().item());
        return StringSupport.splitPreserveAllTokens(oid, '.');
    }

    /**
     * An empty value list gives an empty string, not null. Otherwise the contents are joined with
     * ", " as they are, with no filtering of blank values.
     */
    @Nonnull
    private static String getCheckValues(@Nonnull RangeCheck rangeCheck) {
        if (rangeCheck.getCheckValues().isEmpty()) {
            return "";
        }

        return rangeCheck.getCheckValues().stream()
            .map(AbstractContentElement::getElementContent)
            .collect(Collectors.joining(", "));
    }

    /**
     * Two style builders are created once per workbook and shared by every sheet. The default
     * header style is bold Calibri on a fixed RGB background, and the black style is bold white
     * Calibri on black.
     */
    private static final class Styling {

        @Nonnull
        private final ExcelStyleBuilder defaultHeaderStyleBuilder;

        @Nonnull
        private final ExcelStyleBuilder blackCellStyleBuilder;

        public Styling(@Nonnull ExcelWorkbookBuilder workbook) {
            ExcelFontBuilder defaultHeaderFontBuilder = workbook.newFontBuilder()
                .setBold(true)
                .setFontName("Calibri");

            this.defaultHeaderStyleBuilder = workbook.newStyleBuilder()
                .setBackgroundColor(new ExcelColor(255, 153, 0))
                .setFont(defaultHeaderFontBuilder);

            ExcelFontBuilder blackCellFontBuilder = workbook.newFontBuilder()
                .setBold(true)
                .setFontName("Calibri")
                .setFontColor(ExcelColors.WHITE);

            this.blackCellStyleBuilder = workbook.newStyleBuilder()
                .setBackgroundColor(ExcelColors.BLACK)
                .setFont(blackCellFontBuilder);
        }

        @Nonnull
        public ExcelStyleBuilder getDefaultHeaderStyleBuilder() {
            return this.defaultHeaderStyleBuilder;
        }

        @Nonnull
        public ExcelStyleBuilder getBlackCellStyleBuilder() {
            return this.blackCellStyleBuilder;
        }
    }

    /**
     * Pairs a code list with one of its terms so that each table row can reach both. of() rejects
     * nulls before the private constructor runs.
     */
    private static final class CodeListTerm {

        @Nonnull
        private final CodeList codeList;

        @Nonnull
        private final Term childItem;

        private CodeListTerm(@Nonnull CodeList codeList, @Nonnull Term term) {
            this.codeList = codeList;
            this.childItem = term;
        }

        @Nonnull
        public static CodeListTerm of(@Nonnull CodeList codeList, @Nonnull Term term) {
            Objects.requireNonNull(codeList);
            Objects.requireNonNull(term);

            return new CodeListTerm(codeList, term);
        }

        @Nonnull
        public CodeList getCodeList() {
            return this.codeList;
        }

        @Nonnull
        public Term getChildItem() {
            return this.childItem;
        }
    }

    /**
     * Pairs a value list with one of its item references. The value list is compared by identity
     * to restart the Order count.
     */
    private static final class ValueListItemReference {

        @Nonnull
        private final ValueList valueList;

        @Nonnull
        private final ItemReference itemReference;

        private ValueListItemReference(@Nonnull ValueList valueList, @Nonnull ItemReference itemReference) {
            this.valueList = valueList;
            this.itemReference = itemReference;
        }

        @Nonnull
        public static ValueListItemReference of(@Nonnull ValueList valueList, @Nonnull ItemReference itemReference) {
            Objects.requireNonNull(valueList);
            Objects.requireNonNull(itemReference);

            return new ValueListItemReference(valueList, itemReference);
        }

        @Nonnull
        public ValueList getValueList() {
            return this.valueList;
        }

        @Nonnull
        public ItemReference getItemReference() {
            return this.itemReference;
        }
    }

    /**
     * Pairs a where clause with one of its range checks, so each row gives both the clause ID and
     * the check details.
     */
    private static final class WhereClauseRangeCheck {

        @Nonnull
        private final WhereClause whereClause;

        @Nonnull
        private final RangeCheck rangeCheck;

        private WhereClauseRangeCheck(@Nonnull WhereClause whereClause, @Nonnull RangeCheck rangeCheck) {
            this.whereClause = whereClause;
            this.rangeCheck = rangeCheck;
        }

        @Nonnull
        public static WhereClauseRangeCheck of(@Nonnull WhereClause whereClause, @Nonnull RangeCheck rangeCheck) {
            Objects.requireNonNull(whereClause);
            Objects.requireNonNull(rangeCheck);

            return new WhereClauseRangeCheck(whereClause, rangeCheck);
        }

        @Nonnull
        public WhereClause getWhereClause() {
            return this.whereClause;
        }

        @Nonnull
        public RangeCheck getRangeCheck() {
            return this.rangeCheck;
        }
    }
}
