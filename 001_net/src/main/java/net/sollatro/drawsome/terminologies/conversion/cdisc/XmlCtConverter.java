package net.sollatro.drawsome.terminologies.conversion.cdisc;

import java.io.InputStream;
import java.io.OutputStream;
import java.time.LocalDate;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.Set;
import java.util.function.Function;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.DefineVersion;
import net.sollatro.drawsome.cdisc.metadata.TerminologyMetadata;
import net.sollatro.drawsome.cdisc.metadata.TerminologyMetadataExtractor;
import net.sollatro.drawsome.cdisc.models.enums.CheckComparator;
import net.sollatro.drawsome.cdisc.models.enums.DataType;
import net.sollatro.drawsome.cdisc.models.enums.FileType;
import net.sollatro.drawsome.cdisc.models.enums.SoftHard;
import net.sollatro.drawsome.cdisc.terminologies.ControlledTerminologyReader;
import net.sollatro.drawsome.odm.OdmException;
import net.sollatro.drawsome.odm.OdmModelParser;
import net.sollatro.drawsome.odm.OdmModelWriter;
import net.sollatro.drawsome.odm.OdmParseResult;
import net.sollatro.drawsome.odm.OdmWriteOptions;
import net.sollatro.drawsome.odm.jaxp.DefaultOdmModelParser;
import net.sollatro.drawsome.odm.jaxp.DefaultOdmModelWriter;
import net.sollatro.drawsome.odm.models.AbstractContentElement;
import net.sollatro.drawsome.odm.models.Alias;
import net.sollatro.drawsome.odm.models.CdiscSubmissionValue;
import net.sollatro.drawsome.odm.models.CdiscSynonym;
import net.sollatro.drawsome.odm.models.CheckValue;
import net.sollatro.drawsome.odm.models.CodeList;
import net.sollatro.drawsome.odm.models.CodeListItem;
import net.sollatro.drawsome.odm.models.CodeListReference;
import net.sollatro.drawsome.odm.models.Decode;
import net.sollatro.drawsome.odm.models.EnumeratedItem;
import net.sollatro.drawsome.odm.models.GlobalVariables;
import net.sollatro.drawsome.odm.models.Item;
import net.sollatro.drawsome.odm.models.ItemGroup;
import net.sollatro.drawsome.odm.models.ItemReference;
import net.sollatro.drawsome.odm.models.MetadataVersion;
import net.sollatro.drawsome.odm.models.OdmDocument;
import net.sollatro.drawsome.odm.models.ProtocolName;
import net.sollatro.drawsome.odm.models.RangeCheck;
import net.sollatro.drawsome.odm.models.Study;
import net.sollatro.drawsome.odm.models.StudyDescription;
import net.sollatro.drawsome.odm.models.StudyName;
import net.sollatro.drawsome.odm.models.Term;
import net.sollatro.drawsome.odm.models.ValueList;
import net.sollatro.drawsome.odm.models.WhereClause;
import net.sollatro.drawsome.odm.models.WhereClauseReference;
import net.sollatro.drawsome.terminologies.cdisc.jaxp.DefaultOdmControlledTerminologyReader;
import net.sollatro.drawsome.terminologies.conversion.ConversionException;
import net.sollatro.drawsome.utils.StringSupport;

import org.apache.commons.collections4.SetUtils;

/**
 * Define-XML converter for CDISC controlled terminology.
 */
@SuppressWarnings({"CollectionDeclaredAsConcreteClass", "MethodOnlyUsedFromInnerClass"})
public abstract class XmlCtConverter {
    /**
     * CT versions dated before this use the legacy format for the QS domain.
     */
    @Nonnull
    private static final LocalDate LEGACY_QS_TRANSITION_DATE = LocalDate.of(2016, 3, 25);

    /**
     * The version of Define-XML the converter should use for the output document and OIDs.
     */
    @Nonnull
    private static final DefineVersion DEFINE_VERSION = DefineVersion.V2_0;

    /**
     * The prefix of the terminology item OIDs.
     */
    @Nonnull
    @SuppressWarnings("WeakerAccess")
    public static final String ITEM_OID_PREFIX = DEFINE_VERSION.prefixes().item();
    /**
     * The prefix of the terminology where clause OIDs.
     */
    @Nonnull
    @SuppressWarnings("WeakerAccess")
    public static final String WHERE_CLAUSE_OID_PREFIX = DEFINE_VERSION.prefixes().whereClause();

    /**
     * The regular expression to match NCI codes within codelist OIDs.
     */
    @Nonnull
    private static final Pattern NCI_CODE_PATTERN = Pattern.compile("\\.C\\d+\\.");

    /**
     * Names of code lists that should always be extensible.
     */
    @Nonnull
    private static final Set<String> ALWAYS_EXTENSIBLE_CODE_LIST_NAMES = new HashSet<>(Arrays.asList("Race", "Ethnic Group"));

    /**
     * Value list to add for which test values are used for TSVAL.
     */
    @SuppressWarnings("WeakerAccess")
    protected static final String TSVAL_VALUE_LIST = "VL.TS.TSVAL";
    /**
     * Value list to add for which test codes are used for TSVALCD.
     */
    @SuppressWarnings("WeakerAccess")
    protected static final String TSVALCD_VALUE_LIST = "VL.TS.TSVALCD";
    /**
     * Value list to add for which test values are used for TXVAL.
     */
    @SuppressWarnings("WeakerAccess")
    protected static final String TXVAL_VALUE_LIST = "VL.TX.TXVAL";
    /**
     * Value list to add for which test codes are used for TXVALCD.
     */
    protected static final String TXVALCD_VALUE_LIST = "VL.TX.TXVALCD";

    /**
     * Value list to add for which test values are used for QSTEST.
     */
    private static final String QSTEST_VALUE_LIST = "VL.QS.QSTEST";
    /**
     * Value list to add for which test codes are used for QSTESTCD.
     */
    private static final String QSTESTCD_VALUE_LIST = "VL.QS.QSTESTCD";

    /**
     * The code list OID for the No/Yes codelist.
     */
    @SuppressWarnings("WeakerAccess")
    protected static final String NYO_CODE_LIST_OID = "CL.C66742.NYO";

    /**
     * Creates a new instance of the terminology converter.
     *
     * @return A new instance of the terminology converter.
     */
    @Nonnull
    public static XmlCtConverter newInstance() {
        return new DynamicXmlCtConverter();
    }

    /**
     * Determines whether the converter can read the specified terminology file.
     *
     * @param inputStream The input stream containing the source terminology XML.
     * @return The converter that can be used to read the file, or <code>null</code> if no converter supports the file requested.
     */
    @Nullable
    public static XmlCtConverter findBest(@Nonnull final InputStream inputStream) {
        Objects.requireNonNull(inputStream);

        try (final ControlledTerminologyReader reader = DefaultOdmControlledTerminologyReader.newInstance(inputStream)) {
            // The reader is closed on every path by try-with-resources. A file whose metadata
            // cannot be read yields null rather than an exception.
            if (!reader.readMetadata()) return null;
            final TerminologyMetadata metadata = reader.getMetadata();
            if (metadata == null) return null;

            return DynamicXmlCtConverter.findConverter(metadata);
        }
    }

    /**
     * Finds a converter to handle the specified terminology file document.
     *
     * @param document The source terminology file document.
     * @return The converter that can be used to convert the file, or <code>null</code> if no converter supports the file requested.
     */
    @Nullable
    public static XmlCtConverter findBest(@Nonnull final OdmDocument document) {
        Objects.requireNonNull(document);

        // Unlike the stream variant, the metadata comes from the already parsed document.
        final TerminologyMetadata metadata = getTerminologyMetadata(document);
        return DynamicXmlCtConverter.findConverter(metadata);
    }

    /**
     * Creates an instance of the converter.
     */
    protected XmlCtConverter() {
        // Do nothing.
    }

    /**
     * Converts the input source stream to the new controlled terminology file format at the target stream.
     *
     * @param inputStream  The input stream containing the source terminology XML file.
     * @param outputStream The output stream to write the converted terminology XML file to.
     * @throws NullPointerException If either the input stream or output stream is <code>null</code>.
     */
    public void convert(@Nonnull final InputStream inputStream, @Nonnull final OutputStream outputStream) {
        convert(inputStream, outputStream, null);
    }

    /**
     * Converts the input source stream to the new controlled terminology file format at the target stream.
     *
     * @param inputStream  The input stream containing the source terminology XML file.
     * @param outputStream The output stream to write the converted terminology XML file to.
     * @param options      The options used to control the conversion process.
     * @throws NullPointerException If either the input stream or output stream is <code>null</code>.
     * @throws ConversionException  If the XML documents fail to be read or written.
     */
    public void convert(@Nonnull final InputStream inputStream, @Nonnull final OutputStream outputStream, @Nullable CtConverterOptions options) {
        Objects.requireNonNull(inputStream);
        Objects.requireNonNull(outputStream);
        // A null options argument means the builder defaults.
        if (options == null) options = CtConverterOptions.builder().build();

        final OdmDocument sourceDocument = getOdmDocument(inputStream);
        // The parse can succeed and still find no ODM element; that case is reported as a
        // conversion failure.
        if (sourceDocument == null) throw new ConversionException("The source document did not contain an ODM element.");
        final TerminologyMetadata metadata = getTerminologyMetadata(sourceDocument);
        // Public conversion always asks for a snapshot, matching the SNAPSHOT file type set in
        // buildInitialOdmDocument.
        final OdmDocument converted = convertDocument(sourceDocument, metadata, options, true);

        writeOdmDocument(outputStream, converted);
    }

    /**
     * Parses the source XML file to an ODM document, throwing an exception if the parse fails.
     *
     * @param inputStream The input stream containing the source terminology XML file.
     * @return The ODM document.
     * @throws ConversionException If an exception occurs when parsing the XML file.
     */
    @Nullable
    private static OdmDocument getOdmDocument(@Nonnull final InputStream inputStream) {
        try {
            final OdmModelParser parser = DefaultOdmModelParser.newInstance();
            final OdmParseResult parseResult = parser.parseXml(inputStream);
            return parseResult.getOdmDocument();
        } catch (final OdmException exception) {
            throw new ConversionException("Failed to read the source terminology XML file.", exception);
        }
    }

    /**
     * Writes the converted terminology to the output stream.
     *
     * @param outputStream The output stream to write the converted terminology XML file to.
     * @param converted    The terminology to write.
     * @throws ConversionException If an exception occurs when writing the ODM document out.
     */
    private static void writeOdmDocument(@Nonnull final OutputStream outputStream, @Nonnull final OdmDocument converted) {
        try {
            final OdmModelWriter writer = DefaultOdmModelWriter.newInstance();
            // A fixed "\n" line separator keeps the output the same on every platform.
            final OdmWriteOptions options = OdmWriteOptions.builder().setLineSeparator("\n").build();
            writer.writeXml(outputStream, converted, options);
        } catch (final OdmException exception) {
            throw new ConversionException("Failed to write the converted terminology XML file.", exception);
        }
    }

    /**
     * Converts the source document to the destination (Define-XML 2.0) terminology document.
     *
     * @param sourceDocument The source terminology XML document.
     * @param metadata       The new terminology metadata extracted from the source document.
     * @param options        The conversion options defined by the user.
     * @param asSnapshot     <code>true</code> to produce a snapshot document.
     * @return The converted terminology document.
     */
    @Nonnull
    protected abstract OdmDocument convertDocument(@Nonnull OdmDocument sourceDocument, @Nonnull TerminologyMetadata metadata, @Nonnull CtConverterOptions options, boolean asSnapshot);

    /**
     * Retrieves the terminology metadata from the specified source XML document.  The terminology metadata contains the controlled terminology version.
     *
     * @param sourceDocument The source terminology XML to read.
     * @return The terminology metadata extracted from the source document.
     */
    @Nonnull
    private static TerminologyMetadata getTerminologyMetadata(@Nonnull final OdmDocument sourceDocument) {
        final TerminologyMetadataExtractor extractor = TerminologyMetadataExtractor.newInstance();
        return extractor.extract(sourceDocument);
    }

    /**
     * Builds the minimally-expected ODM structure for a Define-XML 2.0 terminology file, adding the
     * minimally-expected elements and attributes.
     *
     * @param sourceDocument The source ODM document, used for the file OID and the study.
     * @return The container ODM document.
     */
    @Nonnull
    protected static OdmDocument buildInitialOdmDocument(@Nonnull final OdmDocument sourceDocument) {
        final OdmDocument odmDocument = new OdmDocument();
        odmDocument.setString("xmlns", "http://www.cdisc.org/ns/odm/v1.3");
        odmDocument.setString("xmlns:xlink", "http://www.w3.org/1999/xlink");
        odmDocument.setString("xmlns:def", "http://www.cdisc.org/ns/def/v2.0");
        odmDocument.setString("xmlns:nciodm", "http://ncicb.nci.nih.gov/xml/odm/EVS/CDISC");

        odmDocument.setOdmVersion("1.3.2");
        odmDocument.setFileType(FileType.SNAPSHOT.getLiteral());
        odmDocument.setFileOid(sourceDocument.getFileOid());
        // The creation time is the current time, so two conversions of the same input differ in
        // this attribute.
        odmDocument.setCreationDateTime(OffsetDateTime.now());

        @Nullable final Study study = buildStudy(sourceDocument.getStudy());
        // No Study element is written when the source has none.
        if (study != null) odmDocument.setStudy(study);

        return odmDocument;
    }

    /**
     * Builds the Study element within the destination document.
     *
     * @param sourceStudy The source study element to read data from.
     * @return The Study element.
     */
    @Nullable
    private static Study buildStudy(@Nullable final Study sourceStudy) {
        if (sourceStudy == null) return null;
        final Study study = new Study();
        // Only the OID, global variables and the metadata version header are carried over; no
        // codelists or items are copied here.
        study.setOid(sourceStudy.getOid());

        final GlobalVariables globalVariables = cloneGlobalVariables(sourceStudy.getGlobalVariables());
        if (globalVariables != null) study.setGlobalVariables(globalVariables);

        final MetadataVersion version = buildMetadataVersion(sourceStudy.getMetadataVersion());
        if (version != null) study.setMetadataVersion(version);

        return study;
    }

    /**
     * Copies the supported global variables from the source document.
     *
     * @param sourceVariables The source global variables.
     * @return The desired global variables.
     */
    @Nullable
    private static GlobalVariables cloneGlobalVariables(@Nullable final GlobalVariables sourceVariables) {
        if (sourceVariables == null) return null;
        final GlobalVariables variables = new GlobalVariables();

        // Only the text content of each element is copied; a missing element stays null.
        final StudyName studyName = Optional.ofNullable(sourceVariables.getStudyName()).map(AbstractContentElement::getElementContent).map(StudyName::new).orElse(null);
        variables.setStudyName(studyName);
        final StudyDescription studyDescription = Optional.ofNullable(sourceVariables.getStudyDescription()).map(AbstractContentElement::getElementContent).map(StudyDescription::new).orElse(null);
        variables.setStudyDescription(studyDescription);
        final ProtocolName protocolName = Optional.ofNullable(sourceVariables.getProtocolName()).map(AbstractContentElement::getElementContent).map(ProtocolName::new).orElse(null);
        variables.setProtocolName(protocolName);

        return variables;
    }

    /**
     * Builds the metadata version elements to add to the output document by cloning the relevant elements of the source document.
     *
     * @param sourceVersion The source metadata version to copy information from.
     * @return The metadata version to add to the converted terminology document.
     */
    @Nullable
    private static MetadataVersion buildMetadataVersion(@Nullable final MetadataVersion sourceVersion) {
        if (sourceVersion == null) return null;

        final MetadataVersion version = new MetadataVersion();
        // Only the OID, name and description are copied, not the contents of the version.
        version.setOid(sourceVersion.getOid());
        version.setName(sourceVersion.getName());
        version.setDescription(sourceVersion.getDescription());

        return version;
    }

    /**
     * Adds the static Y/N code list elements to the existing terminology document.
     *
     * @param document The terminology document to add the elements to.
     */
    @SuppressWarnings("unused")
    protected static void addYNCodeLists(@Nonnull final OdmDocument document) {
        addDocumentElements(document, "ct-converter/cl.yesno.odm.xml");
    }

    /**
     * Adds the static IC specific code list elements to the existing terminology document.
     *
     * @param document The terminology document to add the elements to.
     */
    @SuppressWarnings("unused")
    protected static void addICSpecCodeList(@Nonnull final OdmDocument document) {
        addDocumentElements(document, "ct-converter/cl.icspec.odm.xml");
    }

    /**
     * Adds the relevant additional documented elements to the existing terminology document.
     *
     * @param document     The document to which the elements should be added.
     * @param resourceName The name of the resource containing the additional elements.
     */
    protected static void addDocumentElements(@Nonnull final OdmDocument document, @Nonnull final String resourceName) {
        final MetadataVersion version = getMetadataVersion(document);
        // Nothing is loaded when the target has no metadata version. A resource without one adds
        // nothing either.
        if (version == null) return;

        // Load the document.
        final OdmModelParser parser = DefaultOdmModelParser.newInstance();
        // getResourceAsStream throws ConversionException when the resource is not on the
        // classpath.
        final OdmParseResult result = parser.parseXml(getResourceAsStream(resourceName));
        final MetadataVersion otherVersion = getMetadataVersion(result.getOdmDocument());
        if (otherVersion == null) return;

        copyElements(otherVersion, version);
    }

    /**
     * Copies all relevant elements from the source metadata version to the destination metadata version.
     *
     * @param source      The source version from which elements will be copied.
     * @param destination The destination version to which the copied elements will be added.
     */
    protected static void copyElements(@Nonnull final MetadataVersion source, @Nonnull final MetadataVersion destination) {
        // Copy the elements.
        for (final ValueList valueList : source.getValueLists()) {
            destination.addValueList(valueList.deepCopy());
        }

        for (final WhereClause whereClause : source.getWhereClauses()) {
            destination.addWhereClause(whereClause.deepCopy());
        }

        for (final ItemGroup itemGroup : source.getItemGroups()) {
            destination.addItemGroup(itemGroup.deepCopy());
        }

        for (final Item item : source.getItems()) {
            destination.addItem(item.deepCopy());
        }

        for (final CodeList codeList : source.getCodeLists()) {
            final CodeList copy = codeList.deepCopy();
            destination.addCodeList(copy);
            for (final EnumeratedItem item : copy.getEnumeratedItems()) {
                // Only the enumerated items of the copies are stripped; codelist items keep their
                // coded values as loaded.
                item.setCodedValue(StringSupport.strip(item.getCodedValue()));
            }
        }
    }

    /**
     * Gets the first metadata version within the document, returning <code>null</code> if it's missing.
     *
     * @param document The document to retrieve the metadata version from.
     * @return The first metadata version from the document.
     */
    @Nullable
    protected static MetadataVersion getMetadataVersion(@Nullable final OdmDocument document) {
        return Optional.ofNullable(document).map(OdmDocument::getStudy).map(Study::getMetadataVersion).orElse(null);
    }

    /**
     * Gets an input stream for the named resource.
     *
     * @param resourceName The resource name to retrieve the stream from.
     * @return The input stream.
     */
    @Nonnull
    private static InputStream getResourceAsStream(@Nonnull final String resourceName) {
        final InputStream inputStream = XmlCtConverter.class.getClassLoader().getResourceAsStream(resourceName);
        if (inputStream == null) throw new ConversionException("Unable to locate the '" + resourceName + "' resources.");
        return inputStream;
    }

    /**
     * Determines if the version of CT includes the questionnaire controlled terminology in the legacy format.
     *
     * @param metadata The terminology metadata to check.
     * @return <code>true</code> if the questionnaire CT format is legacy.
     */
    protected static boolean isLegacyQuestionnaire(@Nullable final TerminologyMetadata metadata) {
        // A missing or unparsable version counts as non-legacy. Example: "2016-03-24" is legacy
        // and "2016-03-25" is not.
        final LocalDate ctDate = metadata == null ? null : getDateFromString(metadata.getVersion());
        if (ctDate == null) return false;
        return ctDate.isBefore(LEGACY_QS_TRANSITION_DATE);
    }

    /**
     * Parses the value as an ISO local date, returning <code>null</code> if the value is blank or not in the expected format.
     *
     * @param value The value to parse.
     * @return The date parsed from the string, or <code>null</code> if the value is not in a parsable ISO format.
     */
    @Nullable
    protected static LocalDate getDateFromString(@Nullable String value) {
        if (StringSupport.isBlank(value)) return null;
        assert value != null;

        try {
            // Only the strict yyyy-MM-dd form parses. A value such as "2016-3-25", or one with a
            // time part, returns null.
            return LocalDate.parse(value, DateTimeFormatter.ISO_LOCAL_DATE);
        } catch (final DateTimeParseException exception) {
            return null;
        }
    }

    /**
     * Adds the questionnaire value lists to the new controlled terminology document.
     *
     * @param version         The metadata version to update.
     * @param metadata        The metadata for the terminology.
     * @param hardCodedValues The hard-coded list of values to include in the questionnaire CT.
     */
    void addQuestionnaireValueLists(@Nonnull final MetadataVersion version, @Nullable final TerminologyMetadata metadata, @Nonnull final Map<String, CodedValueCodeListReference> hardCodedValues) {
        // Use all QSCAT values from the CT plus the hard-coded values, and add value lists for QSTEST/QSTESTCD.
        final boolean isLegacy = isLegacyQuestionnaire(metadata);
        @SuppressWarnings("ConstantConditions") final Set<String> codedValues = getQSCodedValues(version, isLegacy);
        // Hard-coded values come after the CT values. The LinkedHashSet keeps that order, which
        // becomes the value list order, and drops values already present.
        codedValues.addAll(hardCodedValues.keySet());

        // Add all of the value lists.
        final Set<String> remainingCodedValues = addValueLists(version, "QS", "QSCAT", "QSTEST", "QSTESTCD", QSTEST_VALUE_LIST, QSTESTCD_VALUE_LIST, codedValues, !isLegacy, false);
        addHardCodedValueListReferences(version, hardCodedValues, QSTEST_VALUE_LIST, QSTESTCD_VALUE_LIST, "QS", "QSCAT", "QSTEST", "QSTESTCD", remainingCodedValues);
    }

    /**
     * Gets the list of QS coded values to add value lists for.
     *
     * @param version   The version from which the codelists should be retrieved.
     * @param isLegacy  <code>true</code> if the CT version is legacy.
     * @return The set of QS coded values.
     */
    @Nonnull
    private static Set<String> getQSCodedValues(@Nonnull final MetadataVersion version, final boolean isLegacy) {
        // In legacy CT, the values are the coded values of the QSCAT items.  In non-legacy CT, they are the synonyms.
        final Function<EnumeratedItem, Stream<String>> codedValueGetter = isLegacy
                ? (e -> Stream.of(e.getCodedValue()))
                : e -> e.getCdiscSynonyms().stream().map(AbstractContentElement::getElementContent);

        // In non-legacy CT an item without synonyms contributes nothing. The result is a new
        // LinkedHashSet that the caller may add to.
        return version.getCodeLists().stream()
                .filter(cl -> isMatchingCodeList(cl, "QSCAT"))
                .map(CodeList::getEnumeratedItems)
                .flatMap(Collection::stream)
                .flatMap(codedValueGetter)
                .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    /**
     * Determines if the specified codelist should be used for the given variable name.
     *
     * @param codeList The codelist to check the name of.
     * @param variable The variable name to check the codes list for.
     * @return <code>true</code> if the codelist matches the variable, otherwise <code>false</code>.
     */
    protected static boolean isMatchingCodeList(@Nonnull final CodeList codeList, @Nonnull final String variable) {
        final String submissionValue = getSubmissionValueForKey(codeList);
        // Example: a codelist with OID "CL.C12345.QSCAT" matches "QSCAT" even when its submission
        // value differs.
        if (Objects.equals(submissionValue, variable)) return true;

        // If the submission value doesn't match, check whether the OID has `.VAR` as a suffix.
        return StringSupport.endsWith(codeList.getOid(), "." + variable);
    }

    /**
     * Adds all of the relevant item references to the specified value lists for the controlled terminology that was read.
     *
     * @param version              The metadata version to which the value lists should be added.
     * @param domain               The domain of the value lists.
     * @param variable             The category variable that determines which codelist should be used to select coded values.
     * @param testVariable         The variable for test names (e.g., QSTEST).
     * @param testCodeVariable     The variable for test codes (e.g., QSTESTCD).
     * @param testValueListOid     The OID of the value list for test names (e.g., VL.QS.QSTEST).
     * @param testCodeValueListOid The OID of the value list for test codes (e.g., VL.QS.QSTESTCD).
     * @param codedValues          The set of coded values that should be used as the where clause values.
     * @param useNewCodeListPrefix <code>true</code> to use the new codelist suffixes (TN/TC), otherwise the old ones (TEST/TESTCD).
     * @param shareCodeList        When set to <code>true</code>, the same code list is referenced from both the test and test code value lists.
     * @return A mutable set containing the coded values that were unhandled as part of the value list process.
     */
    protected static Set<String> addValueLists(@Nonnull final MetadataVersion version, @Nonnull final String domain, @Nonnull final String variable, @Nonnull final String testVariable, @Nonnull final String testCodeVariable, @Nonnull final String testValueListOid, @Nonnull final String testCodeValueListOid, @Nonnull final Set<String> codedValues, final boolean useNewCodeListPrefix, final boolean shareCodeList) {
        // Both value lists are created if absent, so they exist even when no coded value matches.
        final ValueList testNameList = getOrCreateValueList(version, testValueListOid);
        final ValueList testCodeValueList = getOrCreateValueList(version, testCodeValueListOid);
        // Every codelist goes into both lookups. Its key is the submission value (or the last OID
        // part) minus the suffix, stripped and upper-cased. For example, in the new format "ABCTC"
        // is keyed "ABC" here and "ABCTN" is keyed "ABC" in the name lookup. Collectors.toMap
        // would throw IllegalStateException on duplicate keys; the merge function resolves them
        // instead.
        final Map<String, CodeList> testCodeLookup = version.getCodeLists().stream().collect(Collectors.toMap(cl -> getTestCodeCodeListKey(cl, useNewCodeListPrefix), cl -> cl, XmlCtConverter::selectPreferredCodeList));
        final Map<String, CodeList> testLookup = version.getCodeLists().stream().collect(Collectors.toMap(cl -> getTestNameCodeListKey(cl, useNewCodeListPrefix), cl -> cl, XmlCtConverter::selectPreferredCodeList));
        // The copy tracks values that received no reference; the returned set is mutable.
        final Set<String> unhandledCodedValues = new HashSet<>(codedValues);

        for (final String codedValue : codedValues) {
            // Keys are upper-cased on both sides, so "abc" finds a codelist keyed "ABC". The coded
            // value itself keeps its case in the item and where clause values.
            final String codeListKey = StringSupport.upperCase(codedValue);

            CodeList codeList = testCodeLookup.get(codeListKey);

            // In shared mode the name codelist is used only when no code codelist is found, and
            // that one codelist is referenced from both value lists.
            if (shareCodeList) {
                if (codeList == null) {
                    codeList = testLookup.get(codeListKey);
                }
                if (codeList != null) {
                    addValueListReference(version, testCodeValueList, domain, variable, testCodeVariable, codeList.getOid(), codedValue);
                    addValueListReference(version, testNameList, domain, variable, testVariable, codeList.getOid(), codedValue);
                    unhandledCodedValues.remove(codedValue);
                }
            } else {
                // Here each value list is filled independently. A value counts as handled if
                // either lookup succeeded.
                if (codeList != null) {
                    addValueListReference(version, testCodeValueList, domain, variable, testCodeVariable, codeList.getOid(), codedValue);
                    unhandledCodedValues.remove(codedValue);
                }

                codeList = testLookup.get(codeListKey);
                if (codeList != null) {
                    addValueListReference(version, testNameList, domain, variable, testVariable, codeList.getOid(), codedValue);
                    unhandledCodedValues.remove(codedValue);
                }
            }
        }

        return unhandledCodedValues;
    }

    /**
     * Gets the value list within the metadata version with the specified OID, creating a new instance if one does not already exist.
     *
     * @param version The metadata version to retrieve the value list from.
     * @param oid     The OID of the value list.
     * @return The existing or newly created value list.
     */
    @Nonnull
    private static ValueList getOrCreateValueList(@Nonnull final MetadataVersion version, @Nonnull final String oid) {
        ValueList valueList = version.getValueListByOid(oid);
        if (valueList == null) {
            valueList = new ValueList();
            valueList.setOid(oid);
            version.addValueList(valueList);
        }
        return valueList;
    }

    /**
     * Gets the lookup key for test codes based on the codelist suffix (TESTCD vs TC).
     *
     * @param codeList             The codelist to extract the key for.
     * @param useNewCodeListFormat <code>true</code> to use the new codelist key format (TC), otherwise use the old format (TESTCD).
     * @return The codelist key.
     */
    @Nonnull
    private static String getTestCodeCodeListKey(@Nonnull final CodeList codeList, final boolean useNewCodeListFormat) {
        if (useNewCodeListFormat) return getCodeListKey(codeList, "TC");
        return getCodeListKey(codeList, "TESTCD");
    }

    /**
     * Gets the lookup key for test names based on the codelist suffix (TEST vs TN).
     *
     * @param codeList             The codelist to extract the key for.
     * @param useNewCodeListFormat <code>true</code> to use the new codelist key format (TN), otherwise use the old format (TEST).
     * @return The codelist key.
     */
    @Nonnull
    private static String getTestNameCodeListKey(@Nonnull final CodeList codeList, final boolean useNewCodeListFormat) {
        if (useNewCodeListFormat) return getCodeListKey(codeList, "TN");
        return getCodeListKey(codeList, "TEST");
    }

    /**
     * Gets the prefix of the codelist submission value with the specified suffix removed.
     *
     * @param codeList The codelist to extract the key for.
     * @param suffix   The suffix to remove from the codelist submission value.
     * @return The codelist key.
     */
    @Nonnull
    private static String getCodeListKey(@Nonnull final CodeList codeList, @Nonnull final String suffix) {
        String key = getSubmissionValueForKey(codeList);
        key = StringSupport.removeEnd(key, suffix);
        key = StringSupport.strip(key);
        key = StringSupport.upperCase(key);
        return key;
    }

    /**
     * Gets the submission value for the code list, or the last part of the OID if the value is missing.
     *
     * @param codeList The codeList to retrieve the submission value or OID from.
     * @return The submission value, or the last part of the OID.
     */
    @Nonnull
    private static String getSubmissionValueForKey(@Nonnull final CodeList codeList) {
        final String submissionValue = getSubmissionValue(codeList);
        if (StringSupport.isBlank(submissionValue)) {
            // Example: "CL.C66742.NYO" with no submission value gives "NYO". A null split result
            // gives the empty string.
            final String[] parts = StringSupport.split(codeList.getOid(), '.');
            return parts == null ? "" : parts[parts.length - 1];
        } else {
            return submissionValue;
        }
    }

    /**
     * Selects the desired code list from the specified options, preferring one with a submission value.
     *
     * @param codeList1 The first code list to choose from.
     * @param codeList2 The second code list to choose from.
     * @return The desired code list.
     */
    @Nonnull
    private static CodeList selectPreferredCodeList(@Nonnull final CodeList codeList1, @Nonnull final CodeList codeList2) {
        final String submissionValue1 = getSubmissionValue(codeList1);
        if (StringSupport.isBlank(submissionValue1)) {
            final String submissionValue2 = getSubmissionValue(codeList2);
            // When both submission values are blank, or both are present, the first codelist is
            // kept, so the earlier one in codelist order wins.
            if (StringSupport.isBlank(submissionValue2)) return codeList1;
            return codeList2;
        } else {
            return codeList1;
        }
    }

    /**
     * Gets the submission value from the code list, or <code>null</code> if it's missing.
     *
     * @param codeList The codeList to extract the value from.
     * @return The submission value.
     */
    @Nullable
    private static String getSubmissionValue(@Nonnull final CodeList codeList) {
        final CdiscSubmissionValue value = codeList.getCdiscSubmissionValue();
        return value == null ? null : value.getElementContent();
    }

    /**
     * Adds the value list reference for the coded value.
     *
     * @param version        The metadata version to which the value lists should be added.
     * @param valueList      The value list to update.
     * @param domain         The domain to add the items for.
     * @param variable       The category variable (e.g., QSCAT).
     * @param sourceVariable The source variable (e.g., the test or test code variable).
     * @param codeListOid    The codelist OID to add to the item reference.
     * @param codedValue     The coded value to filter based on.
     * @return The item reference added to the value list.
     */
    @Nonnull
    protected static ItemReference addValueListReference(@Nonnull final MetadataVersion version, @Nonnull final ValueList valueList, @Nonnull final String domain, @Nonnull final String variable, @Nonnull final String sourceVariable, @Nullable final String codeListOid, @Nonnull final String codedValue) {
        // Example: sourceVariable "QSTESTCD", domain "QS" and coded value "ABC" give the name
        // "QSTESTCD.ABC" and the OID ITEM_OID_PREFIX + ".QS.QSTESTCD.ABC".
        final String name = sourceVariable + "." + codedValue;
        final String itemOid = ITEM_OID_PREFIX + "." + domain + "." + name;
        Item item = version.getItemByOid(itemOid);

        // An existing item is reused as it is. A different codeListOid passed for the same item
        // OID is ignored.
        if (item == null) {
            item = new Item();
            item.setOid(itemOid);
            item.setName(name);
            item.setSasFieldName(sourceVariable);
            item.setDataType(DataType.TEXT.getLiteral());
            if (codeListOid != null) item.setCodeListReference(CodeListReference.fromOid(codeListOid));
            version.addItem(item);
        }

        // Additionally, create a where clause to filter the item reference.  Associate the where clause to the item reference.
        final String whereClauseOid = String.join(".", WHERE_CLAUSE_OID_PREFIX, domain, variable, CheckComparator.EQUAL.getLiteral(), codedValue);
        // Upper-casing makes coded values that differ only in case share one where clause. Its
        // check value keeps the case of the first value seen.
        final String stableWhereClauseOid = StringSupport.upperCase(whereClauseOid);
        WhereClause whereClause = version.getWhereClauseByOid(stableWhereClauseOid);
        if (whereClause == null) {
            final RangeCheck rangeCheck = new RangeCheck();
            // The range check tests the category variable's item, e.g. ITEM_OID_PREFIX +
            // ".QS.QSCAT", for equality with the coded value.
            rangeCheck.setItemOid(ITEM_OID_PREFIX + "." + domain + "." + variable);
            rangeCheck.setSoftHard(SoftHard.SOFT.getLiteral());
            rangeCheck.setComparator(CheckComparator.EQUAL.getLiteral());
            rangeCheck.addCheckValue(new CheckValue(codedValue));

            whereClause = new WhereClause();
            whereClause.setOid(stableWhereClauseOid);
            whereClause.addRangeCheck(rangeCheck);
            version.addWhereClause(whereClause);
        }

        final ItemReference itemReference = new ItemReference();
        itemReference.setItemOid(item.getOid());
        itemReference.setMandatory(false);
        // Order numbers are 1-based and follow insertion order. This relies on references only
        // ever being appended to the value list.
        itemReference.setOrderNumber(valueList.getItemReferences().size() + 1);

        final WhereClauseReference reference = whereClause.asReference();
        // When the where clause yields no reference, the item reference is still added, just
        // without a filter.
        if (reference != null) itemReference.addWhereClauseReference(reference);
        valueList.addItemReference(itemReference);

        return itemReference;
    }

    /**
     * Adds item references for hard-coded value list entries.  This only adds values that need hard-coding.
     *
     * @param version              The version to which the value list entries should be added.
     * @param hardCodedValues      The hard-coded values to add to the value lists.
     * @param testValueListOid     The OID of the value list that should be used for tests.
     * @param testCodeValueListOid The OID of the value list that should be used for test codes.
     * @param domain               The domain of the hard-coded values.
     * @param variable             The category variable (e.g., QSCAT).
     * @param testVariable         The test variable (e.g., the variable used for testing names, like QSTEST).
     * @param testCodeVariable     The test code variable (e.g., the variable used for test codes, like QSTESTCD).
     * @param remainingCodedValues The remaining coded values to check to see which values need hard coding (the hard-codings for values from source CT should have already been added).
     */
    static void addHardCodedValueListReferences(@Nonnull final MetadataVersion version, @Nonnull final Map<String, CodedValueCodeListReference> hardCodedValues, @Nonnull final String testValueListOid, @Nonnull final String testCodeValueListOid, @Nonnull final String domain, @Nonnull final String variable, @Nonnull final String testVariable, @Nonnull final String testCodeVariable, @Nonnull Set<String> remainingCodedValues) {
        // The value lists are looked up, not created. If one is absent, its references are
        // skipped.
        final ValueList testValueList = version.getValueListByOid(testValueListOid);
        final ValueList testCodeValueList = version.getValueListByOid(testCodeValueListOid);

        // Only the hard-coded values that weren't already handled from the CT are added.
        remainingCodedValues = SetUtils.intersection(remainingCodedValues, hardCodedValues.keySet());

        // Add all of the hard-coded value list references.
        for (final String codedValue : remainingCodedValues) {
            // Only values left unhandled by addValueLists that are also hard-coded keys are
            // iterated, so this lookup finds an entry.
            final CodedValueCodeListReference reference = hardCodedValues.get(codedValue);

            if (testValueList != null) {
                // The test codelist OID may be null, which gives an item with no codelist
                // reference. The test code entry is added only when a test code codelist OID
                // exists.
                addValueListReference(version, testValueList, domain, variable, testVariable, reference.getTestCodeListOid(), codedValue);
            }

            if (testCodeValueList != null && reference.getTestCodeCodeListOid() != null) {
                addValueListReference(version, testCodeValueList, domain, variable, testCodeVariable, reference.getTestCodeCodeListOid(), codedValue);
            }
        }
    }

    /**
     * Adds the codelist codes for referenced codelists.
     *
     * @param version   The metadata version to add the codelist codes to.
     * @param valueList The value list to retrieve references from.
     */
    protected static void addCodeCodeLists(@Nonnull final MetadataVersion version, @Nonnull final ValueList valueList) {
        for (final ItemReference itemReference : valueList.getItemReferences()) {
            final Item item = version.getItem(itemReference);
            final CodeListReference codeListReference = item == null ? null : item.getCodeListReference();
            if (codeListReference == null) continue;

            CodeList codeList = version.getCodeList(codeListReference);
            // A reference to a missing ".CD" codelist falls back to its base codelist. For
            // example, "CL.XYZ.CD" is looked up as "CL.XYZ", upper-cased first.
            if (codeList == null && StringSupport.endsWith(codeListReference.getCodeListOid(), ".CD")) {
                String trimmedOid = StringSupport.removeEnd(codeListReference.getCodeListOid(), ".CD");
                trimmedOid = StringSupport.upperCase(trimmedOid);
                codeList = trimmedOid == null ? null : version.getCodeListByOid(trimmedOid);
            }

            if (codeList != null) {
                addCodeCodeListItem(version, codeList, item);
            }
        }
    }

    /**
     * Adds the code codelist item to the item, adding a new codelist to the metadata version if required.
     *
     * @param version  The metadata version to add the codelist to.
     * @param codeList The codelist for which a codelist code codelist should be added.
     * @param item     The item to add the codelist code codelist reference to.
     */
    private static void addCodeCodeListItem(@Nonnull final MetadataVersion version, @Nonnull final CodeList codeList, @Nonnull final Item item) {
        CodeList cdCodeList = codeList;
        // A codelist whose OID already ends in ".CD" is referenced as is. Otherwise its ".CD"
        // companion is reused if present and created at most once, so all items share it.
        if (!StringSupport.endsWith(cdCodeList.getOid(), ".CD")) {
            final String cdOid = cdCodeList.getOid() + ".CD";
            cdCodeList = version.getCodeListByOid(cdOid);
            if (cdCodeList == null) {
                cdCodeList = createCodeCodeList(codeList, cdOid);
                version.addCodeList(cdCodeList);
            }
        }

        // The item is repointed to the code codelist even if it referred to the base codelist
        // before.
        item.setCodeListReference(cdCodeList.asReference());
    }

    /**
     * Creates the code codelist for the named codelist.
     *
     * @param codeList The codelist for which a code codelist should be created.
     * @param cdOid    The OID to use for the new codelist.
     * @return The new codelist code codelist.
     */
    @Nonnull
    private static CodeList createCodeCodeList(@Nonnull final CodeList codeList, @Nonnull final String cdOid) {
        final CodeList cdCodeList = new CodeList();
        cdCodeList.setOid(cdOid);
        // Example: a codelist named "Race" gets a code codelist named "Race Code".
        cdCodeList.setName(codeList.getName() + " Code");
        cdCodeList.setDataType(codeList.getDataType());
        cdCodeList.setAlias(codeList.getAlias());
        cdCodeList.setExternalCodeList(codeList.getExternalCodeList());
        cdCodeList.setExtensible(codeList.isExtensible());

        for (final EnumeratedItem enumeratedItem : codeList.getEnumeratedItems()) {
            final CodeListItem codeListItem = createCodeCodeListItem(enumeratedItem);
            cdCodeList.addCodeListItem(codeListItem);
        }

        return cdCodeList;
    }

    /**
     * Creates a new code codelist item for the enumerated item from CDISC.
     *
     * @param enumeratedItem The enumerated item for which a code should be created.
     * @return The code codelist item.
     */
    @Nonnull
    private static CodeListItem createCodeCodeListItem(@Nonnull final EnumeratedItem enumeratedItem) {
        final CodeListItem codeListItem = new CodeListItem();
        // The NCI code becomes the coded value and the original coded value becomes the decode.
        // For example, "NO" with NCI code "C12345" turns into "C12345" decoded as "NO".
        codeListItem.setCodedValue(enumeratedItem.getExternalCodeId());
        codeListItem.setDecode(new Decode(enumeratedItem.getCodedValue()));
        codeListItem.setOrderNumber(enumeratedItem.getOrderNumber());
        codeListItem.setAlias(new Alias(enumeratedItem.getExternalCodeId(), "nci:ExtCodeID"));
        codeListItem.setExternalCodeId(enumeratedItem.getExternalCodeId());
        codeListItem.setPreferredTerm(enumeratedItem.getPreferredTerm());
        codeListItem.setCdiscDefinition(enumeratedItem.getCdiscDefinition());
        return codeListItem;
    }

    /**
     * Replaces the enumerated items of code codelists that pair with a name codelist by codelist items decoded with the matching names.
     *
     * @param version The metadata version to work with.
     */
    protected static void replaceCodedEnumeratedItems(@Nonnull final MetadataVersion version) {
        // Only codelists with both an OID and an NCI code take part, and only their terms that
        // have an NCI code.
        final List<CodeListTerm> codeListTermPairs = mapCodeListTermPairs(version);
        final List<List<CodeList>> codeListsSharingTerms = findCodeListsSharingTerms(codeListTermPairs);
        // A code/name pair can be found through several shared groups. distinct() relies on
        // CodeListPair equality, so each pair is rewritten only once.
        final List<CodeListPair> codeListPairs = codeListsSharingTerms.stream().map(XmlCtConverter::findCodeNameCodeListPairs).flatMap(Collection::stream).distinct()
                .collect(Collectors.toList());

        for (final CodeListPair pair : codeListPairs) {
            final CodeList codeCodeList = pair.getCode();
            final CodeList nameCodeList = pair.getName();
            replaceCodedEnumeratedItems(codeCodeList, nameCodeList);
        }
    }

    /**
     * Maps the code list terms to a list that associates each code list to each of the terms defined in the codelist.
     *
     * @param version   The version to pull the codelists from.
     * @return The list of code list terms.
     */
    @Nonnull
    private static List<CodeListTerm> mapCodeListTermPairs(@Nonnull final MetadataVersion version) {
        //noinspection UnnecessaryLocalVariable
        final List<CodeListTerm> codeListTermPairs = version.getCodeLists().stream()
                .filter(cl -> !StringSupport.isBlank(cl.getOid()))
                .filter(cl -> !StringSupport.isBlank(cl.getExternalCodeId()))
                .flatMap(cl -> cl.getEnumeratedItems().stream().filter(t -> !StringSupport.isBlank(t.getExternalCodeId())).map(t -> {
                    final String nciCode = t.getExternalCodeId();
                    // The filter above already excludes blank NCI codes, so this holds.
                    assert nciCode != null;
                    return new CodeListTerm(cl, t, nciCode);
                }))
                .collect(Collectors.toList());

        return codeListTermPairs;
    }

    /**
     * Groups the codelists by the NCI codes of their terms, keeping the groups of codelists that share a term.
     *
     * @param codeListTermPairs The list of code list terms.
     * @return The codelists sharing terms.
     */
    private static List<List<CodeList>> findCodeListsSharingTerms(final List<CodeListTerm> codeListTermPairs) {
        final Comparator<CodeList> codeListComparator = Comparator.comparing(CodeList::getOid, Comparator.nullsLast(Comparator.naturalOrder()));

        // Maps each term's NCI code to the codelists that contain it, sorted by OID with null OIDs
        // last. A codelist that lists the same code twice appears twice in its group.
        final Map<String, List<CodeList>> codeListsSharingTerms = codeListTermPairs.stream().collect(Collectors.groupingBy(CodeListTerm::getTermNciCode, Collectors.mapping(CodeListTerm::getCodeList, Collectors.collectingAndThen(Collectors.toList(), vs -> vs.stream().sorted(codeListComparator).collect(Collectors.toList())))));
        // Only NCI codes used by more than one codelist can indicate a pair. Each group is sorted
        // by OID, so two codes shared by the same codelists yield equal lists, and distinct()
        // keeps just one of them.
        return codeListsSharingTerms.values().stream().filter(ps -> ps.size() > 1).distinct().collect(Collectors.toList());
    }

    /**
     * Finds the list of code/name pairs from the list of codelists based on expected naming conventions.
     *
     * @param codeLists The list of codelists to search for pairs within.
     * @return The list of pairs.
     */
    private static List<CodeListPair> findCodeNameCodeListPairs(final List<CodeList> codeLists) {
        // A pair needs at least one code codelist and at least one other codelist in the group;
        // otherwise nothing is returned.
        final Map<Boolean, List<CodeList>> codeListTypes = codeLists.stream().collect(Collectors.partitioningBy(XmlCtConverter::isCodeCodeList));
        final List<CodeList> codeCodeLists = codeListTypes.get(true);
        if (codeCodeLists.isEmpty()) return Collections.emptyList();
        final List<CodeList> nonCodeCodeLists = codeListTypes.get(false);
        if (nonCodeCodeLists.isEmpty()) return Collections.emptyList();

        // Now, try to pair them up and return the results.
        final Map<String, CodeList> nonCodeCodeListsByStrippedOid = nonCodeCodeLists.stream()
                .map(cl -> {
                    final String key = stripNonCodeCodeListOid(cl);
                    return key == null ? null : new KeyedCodeList(key, cl);
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(KeyedCodeList::getKey, KeyedCodeList::getCodeList, (x, y) -> x));
        final Map<String, CodeList> nonCodeCodeListsByStrippedName = nonCodeCodeLists.stream()
                .map(cl -> {
                    final String key = stripNonCodeCodeListName(cl);
                    return key == null ? null : new KeyedCodeList(key, cl);
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toMap(KeyedCodeList::getKey, KeyedCodeList::getCodeList, (x, y) -> x));

        // Pairing by OID is tried first, and pairing by name only as a fallback. A code codelist
        // that matches neither way is dropped.
        return codeCodeLists.stream()
                .map(codeCodeList -> {
                    final String nameOid = toNameCodeListOid(codeCodeList);
                    CodeList nameCodeList = nameOid == null ? null : nonCodeCodeListsByStrippedOid.get(nameOid);
                    if (nameCodeList != null) return new CodeListPair(codeCodeList, nameCodeList);

                    final String nameName = toStrippedNameCodeListName(codeCodeList);
                    nameCodeList = nameName == null ? null : nonCodeCodeListsByStrippedName.get(nameName);
                    if (nameCodeList != null) return new CodeListPair(codeCodeList, nameCodeList);

                    return null;
                })
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Determines if the codelist OID or name suggests it is a codelist code codelist.
     *
     * @param codeList The code list to check.
     * @return <code>true</code> if the codelist appears to be a codelist code codelist.
     */
    private static boolean isCodeCodeList(@Nonnull final CodeList codeList) {
        // Any OID ending in "CD" or "TC" counts, with or without a separating dot, so
        // "CL.XXTESTCD" and "CL.XXTC" both qualify. Any name ending in "Code" qualifies too.
        return StringSupport.endsWithAny(codeList.getOid(), "CD", "TC") || StringSupport.endsWithAny(codeList.getName(), "Code");
    }

    /**
     * Strips the NCI code from a codelist OID.
     *
     * @param codeList The code list to strip the OID from.
     * @return The stripped OID, or <code>null</code> if the OID is <code>null</code>.
     */
    @Nullable
    private static String stripNonCodeCodeListOid(@Nonnull final CodeList codeList) {
        return removeNciCode(codeList.getOid());
    }

    /**
     * Strips a codelist name suffix <code>Name</code> or <code>Parameters</code>, or returns <code>null</code> if the name does not end in these.
     *
     * @param codeList The code list to strip the name from.
     * @return The stripped name.
     */
    @Nullable
    private static String stripNonCodeCodeListName(@Nonnull final CodeList codeList) {
        final String name = codeList.getName();
        if (StringSupport.endsWith(name, "Name")) {
            assert name != null;
            // Example: "Laboratory Test Name" becomes "Laboratory Test " with its trailing space.
            // That matches what toStrippedNameCodeListName leaves of "Laboratory Test Code".
            return name.substring(0, name.length() - "Name".length());
        } else if (StringSupport.endsWith(name, "Parameters")) {
            assert name != null;
            return name.substring(0, name.length() - "Parameters".length());
        }
        return null;
    }

    /**
     * Converts the code codelist OID to the matching name codelist OID.  This strips off NCI codes, and removes a <code>CD</code> suffix or replaces a <code>TC</code> suffix with <code>TN</code>.
     *
     * @param codeList The code codelist to generate a name OID for.
     * @return The name codelist OID, or <code>null</code> if the OID has neither suffix.
     */
    @Nullable
    private static String toNameCodeListOid(@Nonnull final CodeList codeList) {
        // Example: "CL.C12345.XXTESTCD" becomes "CL.XXTESTCD" and then "CL.XXTEST", while
        // "CL.C12345.XXTC" becomes "CL.XXTN". The CD check runs first. The result is compared with
        // name codelist OIDs stripped of their NCI code in the same way.
        final String stripped = removeNciCode(codeList.getOid());
        if (StringSupport.endsWith(stripped, "CD")) {
            assert stripped != null;
            return stripped.substring(0, stripped.length() - "CD".length());
        } else if (StringSupport.endsWith(stripped, "TC")) {
            assert stripped != null;
            final String prefix = stripped.substring(0, stripped.length() - "TC".length());
            return prefix + "TN";
        } else {
            return null;
        }
    }

    /**
     * Strips the <code>Code</code> suffix from the code codelist name.
     *
     * @param codeList The code codelist to strip the name of.
     * @return The stripped codelist name, or <code>null</code> if the name does not end in the suffix.
     */
    @Nullable
    private static String toStrippedNameCodeListName(@Nonnull final CodeList codeList) {
        final String name = codeList.getName();
        if (StringSupport.endsWith(name, "Code")) {
            assert name != null;
            // Any space before "Code" is kept, so the result lines up with the stripped name
            // codelist names.
            return name.substring(0, name.length() - "Code".length());
        } else {
            return null;
        }
    }

    /**
     * Replaces the coded enumerated items within the codelist.
     *
     * @param codeCodeList The codelist containing the codes.
     * @param nameCodeList The codelist containing the names.
     */
    private static void replaceCodedEnumeratedItems(@Nonnull final CodeList codeCodeList, @Nonnull final CodeList nameCodeList) {
        // Name items without an NCI code cannot be matched and are left out. If two name items
        // share a code, the later one wins.
        final Map<String, EnumeratedItem> nameItemLookup = nameCodeList.getEnumeratedItems().stream()
                .filter(i -> !StringSupport.isBlank(i.getExternalCodeId()))
                .collect(Collectors.toMap(Term::getExternalCodeId, Function.identity(), (x, y) -> y));
        final List<CodeListItem> additions = new ArrayList<>();
        final List<EnumeratedItem> removals = new ArrayList<>();

        for (final EnumeratedItem codeItem : codeCodeList.getEnumeratedItems()) {
            final EnumeratedItem nameItem = nameItemLookup.get(codeItem.getExternalCodeId());
            if (nameItem == null) {
                // Returning here leaves the whole codelist untouched. Removals and additions are
                // applied only after every code item has found a name item with the same NCI code,
                // so a codelist is converted completely or not at all.
                return;
            }

            final CodeListItem codeListItem = createCodeListItem(codeItem, nameItem);
            additions.add(codeListItem);
            removals.add(codeItem);
        }

        // Both lists are built in the loop and applied afterwards, so the codelist is not changed
        // while its enumerated items are iterated. Old items are removed before the replacements
        // are added.
        codeCodeList.removeEnumeratedItems(removals);
        codeCodeList.addCodeListItems(additions);
    }

    /**
     * Creates a new code list item based on the code item and name item provided.
     *
     * @param codeItem The enumerated item containing the code.
     * @param nameItem The enumerated item containing the item name.
     * @return The extracted code list item.
     */
    @Nonnull
    private static CodeListItem createCodeListItem(@Nonnull final EnumeratedItem codeItem, @Nonnull final EnumeratedItem nameItem) {
        final CodeListItem codeListItem = new CodeListItem();
        codeListItem.setCodedValue(codeItem.getCodedValue());
        // The code stays the coded value and the name supplies the decode. For example, a code
        // item "SYSBP" and a name item "Systolic Blood Pressure" with the same NCI code give coded
        // value "SYSBP", decoded as "Systolic Blood Pressure".
        codeListItem.setDecode(new Decode(nameItem.getCodedValue()));
        codeListItem.setAlias(new Alias(codeItem.getExternalCodeId(), "nci:ExtCodeID"));
        codeListItem.setExternalCodeId(codeItem.getExternalCodeId());
        codeListItem.setCdiscDefinition(codeItem.getCdiscDefinition());
        codeListItem.setPreferredTerm(codeItem.getPreferredTerm());
        for (final CdiscSynonym synonym : codeItem.getCdiscSynonyms()) {
            codeListItem.addCdiscSynonym(synonym);
        }
        return codeListItem;
    }

    /**
     * Removes the codelist descriptions based on the options provided.
     *
     * @param options The options to remove the descriptions.
     * @param version The metadata version for which the descriptions should be removed.
     */
    public static void removeCodeListDescriptions(@Nonnull final CtConverterOptions options, @Nonnull final MetadataVersion version) {
        // Descriptions are kept when the option is enabled; otherwise every codelist loses its
        // description.
        if (options.isCodeListDescriptionsEnabled()) return;
        for (final CodeList codeList : version.getCodeLists()) {
            //noinspection DataFlowIssue
            codeList.setDescription(null);
        }
    }

    /**
     * Sets the aliases of the codelists and items based on the corresponding NCI code.
     *
     * @param version The metadata version to write aliases for.
     */
    protected static void setCodeListAliases(@Nonnull final MetadataVersion version) {
        for (final CodeList codeList : version.getCodeLists()) {
            // Aliases are built from NCI codes, so this must run before
            // clearNciOdmElementsAndAttributes, which nulls those codes. An existing alias is
            // never overwritten.
            if (codeList.getAlias() == null && !StringSupport.isBlank(codeList.getExternalCodeId())) {
                codeList.setAlias(new Alias(codeList.getExternalCodeId(), "nci:ExtCodeID"));
            }
            for (final EnumeratedItem item : codeList.getEnumeratedItems()) {
                if (item.getAlias() == null && !StringSupport.isBlank(item.getExternalCodeId())) {
                    item.setAlias(new Alias(item.getExternalCodeId(), "nci:ExtCodeID"));
                }
            }
        }
    }

    /**
     * Renames the specified codelists, and all references to them within the items.
     *
     * @param version     The metadata version containing the codelists and items that should be renamed.
     * @param nameMapping The old and new name mapping.
     */
    protected static void renameOldCodeLists(@Nonnull final MetadataVersion version, @Nonnull final Map<String, String> nameMapping) {
        // The lookup is built once, keyed by the old OIDs, before any codelist is renamed. Only
        // item codelist references are collected, so references held anywhere else are not
        // remapped.
        final Map<String, List<CodeListReference>> codeListReferenceLookup = getCodeListReferenceLookup(version, nameMapping.keySet());

        for (final Map.Entry<String, String> entry : nameMapping.entrySet()) {
            final String oldOid = entry.getKey();
            final String newOid = entry.getValue();
            renameCodeList(version, oldOid, newOid, codeListReferenceLookup);
        }
    }

    /**
     * Sets the isExtensible attribute of the code lists that should always be extensible.
     *
     * @param version The metadata version to update the code list within.
     */
    public static void carryOverExtensibleValue(@Nonnull final MetadataVersion version) {
        for (final CodeList codeList : version.getCodeLists()) {
            // Names must match exactly, including case. The flag is only ever set here, never
            // cleared.
            if (ALWAYS_EXTENSIBLE_CODE_LIST_NAMES.contains(codeList.getName())) {
                codeList.setExtensible(true);
            }
        }
    }

    /**
     * Removes the NCI codes from codelist OIDs, updating references to them as well.
     *
     * @param options The options to remove NCI codes from the code list OIDs.
     * @param version The metadata version to update the code list OIDs within.
     */
    protected static void removeNciCodes(@Nonnull final CtConverterOptions options, @Nonnull final MetadataVersion version) {
        // Allow this code to be short-circuited based on the options.
        if (!options.isRemoveNciCodesEnabled()) return;

        // Get the set of codelists to update, and create the mapping.
        final Map<String, String> oldToNewOidLookup = version.getCodeLists().stream()
                .filter(cl -> !StringSupport.isBlank(cl.getOid()))
                .map(cl -> {
                    // An OID without an NCI code maps to itself and is filtered out below. If two
                    // codelists share an old OID, the first mapping is kept.
                    final String newOid = removeNciCode(cl.getOid());
                    return newOid == null ? null : new OidPair(cl.getOid(), newOid);
                })
                .filter(Objects::nonNull)
                .filter(p -> !Objects.equals(p.getOldOid(), p.getNewOid()))
                .collect(Collectors.toMap(OidPair::getOldOid, OidPair::getNewOid, (x, y) -> x));
        renameOldCodeLists(version, oldToNewOidLookup);

        // Also patch up all of the orphans.
        final List<CodeListReference> orphans = getOrphanCodeListReferences(version);
        // Orphans are found after renaming, so references already remapped to a renamed codelist
        // are not touched here. An orphan loses its NCI code even if no codelist has the resulting
        // OID, e.g. "CL.C99999.XYZ" becomes "CL.XYZ".
        for (final CodeListReference orphan : orphans) {
            final String newOid = removeNciCode(orphan.getCodeListOid());
            orphan.setCodeListOid(newOid);
        }
    }

    /**
     * Creates a map of codelist OIDs to all CodeListReference elements that reference them.
     *
     * @param version      The metadata version to work with.
     * @param codeListOids The set of code lists that need to be renamed.
     * @return The codelist OIDs to code list references map.
     */
    @Nonnull
    private static Map<String, List<CodeListReference>> getCodeListReferenceLookup(@Nonnull final MetadataVersion version, @Nonnull final Set<String> codeListOids) {
        // Only item references to OIDs being renamed are collected. They are grouped so that all
        // references to one codelist are remapped together.
        return version.getItems().stream()
                .map(Item::getCodeListReference)
                .filter(Objects::nonNull)
                .filter(r -> r.getCodeListOid() != null)
                .filter(r -> codeListOids.contains(r.getCodeListOid()))
                .collect(Collectors.groupingBy(CodeListReference::getCodeListOid));
    }

    /**
     * Gets a list of CodeListReferences that don't reference a code list.
     *
     * @param version The version to scan.
     * @return The list of code list references.
     */
    @Nonnull
    private static List<CodeListReference> getOrphanCodeListReferences(@Nonnull final MetadataVersion version) {
        // A reference counts as an orphan when no codelist in this version has its OID.
        return version.getItems().stream()
                .map(Item::getCodeListReference)
                .filter(Objects::nonNull)
                .filter(r -> r.getCodeListOid() != null)
                .filter(r -> version.getCodeListByOid(r.getCodeListOid()) == null)
                .collect(Collectors.toList());
    }

    /**
     * Renames the codelist and all references to it within items.
     *
     * @param version                 The version to update.
     * @param oldOid                  The OID of the code list to rename.
     * @param newOid                  The new OID of the code list.
     * @param codeListReferenceLookup The mapping of old OIDs to code list references.  Renaming a code list will remap all of the references to it.
     */
    private static void renameCodeList(@Nonnull final MetadataVersion version, @Nonnull final String oldOid, @Nonnull final String newOid, @Nonnull final Map<String, List<CodeListReference>> codeListReferenceLookup) {
        final CodeList codeList = version.getCodeListByOid(oldOid);
        // If no codelist has the old OID, the references to it are left unchanged.
        if (codeList == null) return;

        // Rename the code list by removing it and re-adding it under the new OID.
        version.removeCodeListsByOid(oldOid);
        // The OID is changed between the removal and the re-add, so the codelist is re-added under
        // the new OID.
        codeList.setOid(newOid);
        version.addCodeList(codeList);

        // Remap the references.
        for (final CodeListReference reference : codeListReferenceLookup.getOrDefault(oldOid, Collections.emptyList())) {
            reference.setCodeListOid(newOid);
        }
    }

    /**
     * Removes the first NCI code from a codelist OID, returning <code>null</code> if the OID passed is <code>null</code>.
     *
     * @param codeListOid The codelist OID to remove the code from.
     * @return The codelist OID with the NCI code removed.
     */
    @Nullable
    static String removeNciCode(@Nullable final String codeListOid) {
        if (codeListOid == null) return null;

        // Only the first ".C<digits>." segment is replaced, and its two dots collapse into one:
        // "CL.C66742.NYO" becomes "CL.NYO". An OID without such a segment is returned unchanged.
        return NCI_CODE_PATTERN.matcher(codeListOid).replaceFirst(".");
    }

    /**
     * Clears all NCI codelist codes, definitions, synonyms, and other terms from the terminology XML document that we don't use anymore.
     *
     * @param version The metadata version to scan for codelists to clear.
     */
    protected static void clearNciOdmElementsAndAttributes(@Nonnull final MetadataVersion version) {
        for (final CodeList codeList : version.getCodeLists()) {
            // Codelists get no such fallback: their NCI code, submission value, synonyms and
            // preferred term are all dropped.
            codeList.setExternalCodeId(null);
            codeList.setCdiscSubmissionValue(null);
            codeList.clearCdiscSynonyms();
            codeList.setPreferredTerm(null);

            for (final EnumeratedItem item : codeList.getEnumeratedItems()) {
                clearNciOdmElementsAndAttributes(item);
            }

            for (final CodeListItem item : codeList.getCodeListItems()) {
                clearNciOdmElementsAndAttributes(item);
            }
        }
    }

    /**
     * Clears the NCI ODM elements from the specified term object.
     *
     * @param item The term object to clear against (e.g. enumerated item or codelist item).
     */
    private static void clearNciOdmElementsAndAttributes(@Nonnull final Term item) {
        // An empty coded value must take the NCI code before that code is cleared below;
        // afterwards there is nothing left to fill it from.
        if (item.getCodedValue() == null) {
            item.setCodedValue(item.getExternalCodeId());
        }

        item.setExternalCodeId(null);
        item.clearCdiscSynonyms();
        item.setCdiscDefinition(null);
        item.setPreferredTerm(null);
    }

    /**
     * Holds the OIDs of the codelist to rename.
     */
    private static final class OidPair {
        /**
         * The old OID of the codelist.
         */
        @Nonnull
        private final String oldOid;

        /**
         * The new OID of the codelist.
         */
        @Nonnull
        private final String newOid;

        /**
         * Creates a new instance of the codelist OID pair.
         *
         * @param oldOid The old OID for the codelist.
         * @param newOid The new OID for the codelist.
         */
        public OidPair(@Nonnull final String oldOid, @Nonnull final String newOid) {
            this.oldOid = oldOid;
            this.newOid = newOid;
        }

        @Nonnull
        public String getOldOid() {
            return oldOid;
        }

        @Nonnull
        public String getNewOid() {
            return newOid;
        }
    }

    /**
     * Associates a codelist to a controlled terminology term.
     */
    private static final class CodeListTerm {
        /**
         * The parent codelist.
         */
        @Nonnull
        private final CodeList codeList;

        /**
         * The term within the codelist.
         */
        @Nonnull
        private final EnumeratedItem term;

        /**
         * The NCI code for the term.
         */
        @Nonnull
        private final String nciCode;

        /**
         * Creates an instance of the codelist term.
         *
         * @param codeList The parent codelist.
         * @param term     The term within the codelist.
         * @param nciCode  The NCI code for the term.
         */
        public CodeListTerm(@Nonnull final CodeList codeList, @Nonnull final EnumeratedItem term, @Nonnull final String nciCode) {
            this.codeList = codeList;
            this.term = term;
            this.nciCode = nciCode;
        }

        /**
         * The parent codelist containing the term.
         */
        @Nonnull
        public CodeList getCodeList() {
            return codeList;
        }

        /**
         * The term within the codelist.
         */
        @Nonnull
        public EnumeratedItem getTerm() {
            return term;
        }

        /**
         * The NCI code for the term.
         */
        @Nonnull
        public String getTermNciCode() {
            return nciCode;
        }
    }

    /**
     * Holds a code list pair.
     */
    private static final class CodeListPair {
        /**
         * The code codelist.
         */
        @Nonnull
        private final CodeList code;

        /**
         * The name codelist.
         */
        @Nonnull
        private final CodeList name;

        /**
         * Creates an instance of the pair class.
         *
         * @param code The code half of the pair.
         * @param name The name half of the pair.
         */
        public CodeListPair(@Nonnull final CodeList code, @Nonnull final CodeList name) {
            this.code = code;
            this.name = name;
        }

        @Nonnull
        public CodeList getCode() {
            return code;
        }

        @Nonnull
        public CodeList getName() {
            return name;
        }

        @Override
        public boolean equals(final Object o) {
            // Equality compares both halves, which lets distinct() drop repeated pairs.
            if (o == null || getClass() != o.getClass()) return false;
            final CodeListPair that = (CodeListPair) o;
            return code.equals(that.code) && name.equals(that.name);
        }

        @Override
        public int hashCode() {
            return Objects.hash(code, name);
        }
    }

    /**
     * Associates a codelist with a lookup key.
     */
    private static final class KeyedCodeList {
        /**
         * The key associated with the codelist.
         */
        @Nonnull
        private final String key;

        /**
         * The codelist associated with the key.
         */
        @Nonnull
        private final CodeList codeList;

        /**
         * Creates a new instance of the keyed codelist.
         *
         * @param key      The key associated with the codelist.
         * @param codeList The codelist to associate with the key.
         */
        public KeyedCodeList(@Nonnull final String key, @Nonnull final CodeList codeList) {
            this.key = key;
            this.codeList = codeList;
        }

        /**
         * The key associated with the codelist.
         */
        @Nonnull
        public String getKey() {
            return key;
        }

        /**
         * The codelist associated with the key.
         */
        @Nonnull
        public CodeList getCodeList() {
            return codeList;
        }
    }
}
