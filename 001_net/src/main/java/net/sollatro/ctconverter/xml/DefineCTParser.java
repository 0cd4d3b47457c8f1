/*
 * Adds derived code lists to a parsed controlled-terminology XML document, then stamps the output
 * with a fixed standard version and publisher. enhance drives the work. Each create method first
 * asks getCodeList whether the source document, read through originalCTFile, already holds a
 * CodeList whose OID ends in the target suffix. Only when none is found does it build a new
 * CodeList and hand it to updatedCTFile. Terminology-based lists copy matching EnumeratedItem
 * elements out of a broader source list by exact coded value, while the rest are filled from fixed
 * values; every write in this class goes to updatedCTFile.
 */
package net.sollatro.ctconverter.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.stream.Collectors;

import net.sollatro.ctconverter.utils.OutputStreamProvider;
import net.sollatro.define.models.CodeList;
import net.sollatro.define.models.CodeListItem;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Package-private parser whose inherited state supplies two things: originalCTFile, which is only
 * searched here, and updatedCTFile, which receives each new list and the version and publisher.
 */
class DefineCTParser extends AbstractXMLCTParser {

    /**
     * Written as the standard version of updatedCTFile near the end of enhance, after all lists
     * are built.
     */
    private static final String TARGET_DEFINE_VERSION = "2.1.0";

    /**
     * Set as the publisher of updatedCTFile in the very last step of enhance.
     */
    private static final String PUBLISHER_OVERRIDE = "CDISC";

    /**
     * Language given to every CodeListItem built here, whether it is copied from a source item or
     * created from a fixed value.
     */
    private static final String DEFAULT_LANGUAGE = "en";

    /**
     * Combined with a '.' plus the short OID, this forms the pattern getCodeList matches: the OID
     * must start with 'CL.' and end with '.' followed by the short name.
     */
    private static final String CODE_LIST_PREFIX = "CL.";

    private static final String CODE_LIST_ELEMENT = "CodeList";

    /**
     * Plain names like this one are matched by tag name directly, with no namespace lookup.
     */
    private static final String ENUMERATED_ITEM_ELEMENT = "EnumeratedItem";

    /**
     * Names with the nciodm prefix are not compared as literal tag names. They are split at the
     * colon and resolved through the namespace URI bound to that prefix on the element being
     * searched.
     */
    private static final String PREFERRED_TERM_ELEMENT = "nciodm:PreferredTerm";

    private static final String SYNONYM_ELEMENT = "nciodm:CDISCSynonym";

    private static final String DEFINITION_ELEMENT = "nciodm:CDISCDefinition";

    /**
     * Read without a prefix both when matching items and when copying them. An item lacking this
     * attribute yields an empty string, so it never equals any of the non-empty values requested
     * here.
     */
    private static final String CODED_VALUE_ATTRIBUTE = "CodedValue";

    /**
     * Copied into each item's code; because it is prefixed, it goes through getAttributeNS with
     * the URI looked up for the prefix.
     */
    private static final String CODE_LIST_NCI_CODE_ATTRIBUTE = "nciodm:ExtCodeID";

    private static final String OID_ATTRIBUTE = "OID";

    /**
     * Source list whose items are copied into the SDTM, SEND and ADaM observation class lists.
     */
    private static final String GENERAL_OBSERVATION_CLASS_CODE_LIST_OID = "GNRLOBSC";

    private static final String SDTM_OBSERVATION_CLASS_CODE_LIST_OID = "SDTMIGOC";

    private static final String SEND_OBSERVATION_CLASS_CODE_LIST_OID = "SENDIGOC";

    private static final String ADAM_OBSERVATION_CLASS_CODE_LIST_OID = "ADAMIGOC";

    /**
     * Set as the list-level code of all three observation class lists; the source list's own code
     * is never read.
     */
    private static final String GENERAL_OBSERVATION_CLASS_NCI_CODE = "C103329";

    /**
     * Source list for the three origin source lists.
     */
    private static final String ORIGIN_SOURCE_CODE_LIST_OID = "ORIGINS";

    private static final String SDTM_ORIGIN_SOURCE_CODE_LIST_OID = "SDTMIGOS";

    private static final String SEND_ORIGIN_SOURCE_CODE_LIST_OID = "SENDIGOS";

    private static final String ADAM_ORIGIN_SOURCE_CODE_LIST_OID = "ADAMIGOS";

    private static final String ORIGIN_SOURCE_NCI_CODE = "C170450";

    /**
     * Source list for the three origin type lists.
     */
    private static final String ORIGIN_TYPE_CODE_LIST_OID = "ORIGINT";

    private static final String SDTM_ORIGIN_TYPE_CODE_LIST_OID = "SDTMIGOT";

    private static final String SEND_ORIGIN_TYPE_CODE_LIST_OID = "SENDIGOT";

    private static final String ADAM_ORIGIN_TYPE_CODE_LIST_OID = "ADAMIGOT";

    private static final String ORIGIN_TYPE_NCI_CODE = "C170449";

    /**
     * Shared source for both the IG and CT standard name lists. Because getCodeList requires a '.'
     * directly before the short name, this does not match an OID that ends in IGSTDNAM or
     * CTSTDNAM.
     */
    private static final String STANDARD_NAME_CODE_LIST_OID = "STDNAM";

    private static final String IG_STANDARD_NAME_CODE_LIST_OID = "IGSTDNAM";

    private static final String CT_STANDARD_NAME_CODE_LIST_OID = "CTSTDNAM";

    private static final String STANDARD_NAME_NCI_CODE = "C170452";

    /**
     * From here down, each OID names a list built only from fixed values, so neither these lists
     * nor their items get an NCI code.
     */
    private static final String PAGE_REF_TYPE_CODE_LIST_OID = "PGREFTYP";

    private static final String CLASS_TO_SUBCLASS_CODE_LIST_OID = "CSCCLMAP";

    private static final String ADAM_DATASET_PURPOSE_CODE_LIST_OID = "ADAMIGPR";

    private static final String SEND_DATASET_PURPOSE_CODE_LIST_OID = "SENDIGPR";

    private static final String SDTM_DATASET_PURPOSE_CODE_LIST_OID = "SDTMIGPR";

    private static final String DATASET_PURPOSE_CODE_LIST_OID = "IGPURP";

    private static final String METHOD_TYPE_CODE_LIST_OID = "MTTYPE";

    private static final String METHOD_ORIGIN_TYPE_CODE_LIST_OID = "METHODOT";

    private static final String CODE_LIST_DATA_TYPE_CODE_LIST_OID = "CLDTYPE";

    private static final String ITEM_DATA_TYPE_CODE_LIST_OID = "ITDTYPE";

    /**
     * Defaults removeNciCodes to true.
     */
    DefineCTParser(InputStream input, OutputStreamProvider outputProvider) throws IOException {
        this(input, outputProvider, true);
    }

    /**
     * The flag is only forwarded to the superclass; nothing in this class reads it. An IOException
     * from the superclass constructor propagates unchanged.
     */
    DefineCTParser(InputStream input, OutputStreamProvider outputProvider,
            boolean removeNciCodes) throws IOException {
        super(input, outputProvider, removeNciCodes);
    }

    /**
     * Each create method decides on its own whether to act, so enhance works on inputs that
     * already hold some, all or none of these lists. The version and publisher are set only after
     * every other step has run.
     */
    @Override
    public void enhance() {
        // Runs first, so updateAliases, carryOverExtensibleValue and addNCIODMAttribute are called
        // with these lists already in updatedCTFile.
        createCustomCodeLists();
        updateAliases();
        carryOverExtensibleValue();
        addNCIODMAttribute();
        updatedCTFile.setStandardVersion(TARGET_DEFINE_VERSION);
        updatedCTFile.setPublisher(PUBLISHER_OVERRIDE);
    }

    /**
     * No call here reads a list made by another one, because existence is checked against the
     * source document rather than updatedCTFile. The order below therefore only fixes the order in
     * which lists are handed to updatedCTFile.
     */
    private void createCustomCodeLists() {
        createSDTMObservationClassCodeList();
        createSENDObservationClassCodeList();
        createADaMObservationClassCodeList();
        createSDTMOriginSourceCodeList();
        createSENDOriginSourceCodeList();
        createADaMOriginSourceCodeList();
        createSDTMOriginTypeCodeList();
        createSENDOriginTypeCodeList();
        createADaMOriginTypeCodeList();
        createIGStandardNameCodeList();
        createCTStandardNameCodeList();
        createVariableDataTypeCodeList();
        createCodeListDataTypeCodeList();
        createMethodOriginTypeCodeList();
        createMethodTypeCodeList();
        createDatasetPurposeCodeList();
        createSDTMDatasetPurposeCodeList();
        createSENDDatasetPurposeCodeList();
        createADaMDatasetPurposeCodeList();
        createClassToSubClassCodeListCodeList();
        createPageRefTypeCodeList();
    }

    /**
     * Returns early when the source already holds a list ending in '.SDTMIGOC'; otherwise it
     * copies the eight classes from the GNRLOBSC list. Values missing from GNRLOBSC are dropped
     * silently. If GNRLOBSC itself is absent, the new list is still added, with no items.
     */
    private void createSDTMObservationClassCodeList() {
        if (getCodeList(SDTM_OBSERVATION_CLASS_CODE_LIST_OID) != null) {
            return;
        }
        // The list-level code is the constant NCI code, while each copied item carries its own
        // code read from the source.
        CodeList codeList = new CodeList().setOid(SDTM_OBSERVATION_CLASS_CODE_LIST_OID)
                .setName("SDTM Observation Class")
                .setIsExtensible(false)
                .setDataType("text")
                .setCode(GENERAL_OBSERVATION_CLASS_NCI_CODE);
        List<String> codedValues = Arrays.asList("EVENTS", "FINDINGS", "FINDINGS ABOUT",
                "INTERVENTIONS", "RELATIONSHIP", "SPECIAL PURPOSE", "STUDY REFERENCE",
                "TRIAL DESIGN");
        addCodeListItems(codeList, GENERAL_OBSERVATION_CLASS_CODE_LIST_OID, codedValues);
        updatedCTFile.setCodeList(codeList);
    }

    /**
     * Uses the same values and source as the SDTM variant; only the OID and name differ.
     */
    private void createSENDObservationClassCodeList() {
        if (getCodeList(SEND_OBSERVATION_CLASS_CODE_LIST_OID) != null) {
            return;
        }
        CodeList codeList = new CodeList().setOid(SEND_OBSERVATION_CLASS_CODE_LIST_OID)
                .setName("SEND Observation Class")
                .setIsExtensible(false)
                .setDataType("text")
                .setCode(GENERAL_OBSERVATION_CLASS_NCI_CODE);
        List<String> codedValues = Arrays.asList("EVENTS", "FINDINGS", "FINDINGS ABOUT",
                "INTERVENTIONS", "RELATIONSHIP", "SPECIAL PURPOSE", "STUDY REFERENCE",
                "TRIAL DESIGN");
        addCodeListItems(codeList, GENERAL_OBSERVATION_CLASS_CODE_LIST_OID, codedValues);
        updatedCTFile.setCodeList(codeList);
    }

    /**
     * Uses ADaM-specific coded values against the same general source list. Each value must match
     * an EnumeratedItem's CodedValue exactly, including case and spacing.
     */
    private void createADaMObservationClassCodeList() {
        if (getCodeList(ADAM_OBSERVATION_CLASS_CODE_LIST_OID) != null) {
            return;
        }
        CodeList codeList = new CodeList().setOid(ADAM_OBSERVATION_CLASS_CODE_LIST_OID)
                .setName("ADaM Observation Class")
                .setIsExtensible(false)
                .setDataType("text")
                .setCode(GENERAL_OBSERVATION_CLASS_NCI_CODE);
        List<String> codedValues = Arrays.asList("ADAM OTHER", "BASIC DATA STRUCTURE",
                "OCCURRENCE DATA STRUCTURE", "SUBJECT LEVEL ANALYSIS DATASET",
                "DEVICE LEVEL ANALYSIS DATASET", "MEDICAL DEVICE BASIC DATA STRUCTURE",
                "MEDICAL DEVICE OCCURRENCE DATA STRUCTURE", "REFERENCE DATA STRUCTURE");
        addCodeListItems(codeList, GENERAL_OBSERVATION_CLASS_CODE_LIST_OID, codedValues);
        updatedCTFile.setCodeList(codeList);
    }

    /**
     * Copies four origin sources from the ORIGINS list. For example, a source list lacking
     * 'Vendor' yields a three-item list.
     */
    private void createSDTMOriginSourceCodeList() {
        if (getCodeList(SDTM_ORIGIN_SOURCE_CODE_LIST_OID) != null) {
            return;
        }
        CodeList codeList = new CodeList().setOid(SDTM_ORIGIN_SOURCE_CODE_LIST_OID)
                .setName("SDTM Origin Source")
                .setIsExtensible(false)
                .setDataType("text")
                .setCode(ORIGIN_SOURCE_NCI_CODE);
        List<String> sources = Arrays.asList("Investigator", "Sponsor", "Subject", "Vendor");
        addCodeListItems(codeList, ORIGIN_SOURCE_CODE_LIST_OID, sources);
        updatedCTFile.setCodeList(codeList);
    }

    private void createSENDOriginSourceCodeList() {
        if (getCodeList(SEND_ORIGIN_SOURCE_CODE_LIST_OID) != null) {
            return;
        }
        CodeList codeList = new CodeList().setOid(SEND_ORIGIN_SOURCE_CODE_LIST_OID)
                .setName("SEND Origin Source")
                .setIsExtensible(false)
                .setDataType("text")
                .setCode(ORIGIN_SOURCE_NCI_CODE);
        // With no values, addCodeListItems looks up ORIGINS but puts nothing, so this list is
        // always added with no items.
        List<String> sources = Collections.emptyList();
        addCodeListItems(codeList, ORIGIN_SOURCE_CODE_LIST_OID, sources);
        updatedCTFile.setCodeList(codeList);
    }

    private void createADaMOriginSourceCodeList() {
        if (getCodeList(ADAM_ORIGIN_SOURCE_CODE_LIST_OID) != null) {
            return;
        }
        CodeList codeList = new CodeList().setOid(ADAM_ORIGIN_SOURCE_CODE_LIST_OID)
                .setName("ADaM Origin Source")
                .setIsExtensible(false)
                .setDataType("text")
                .setCode(ORIGIN_SOURCE_NCI_CODE);
        // Copies only the single 'Sponsor' item, if ORIGINS contains it.
        List<String> sources = Collections.singletonList("Sponsor");
        addCodeListItems(codeList, ORIGIN_SOURCE_CODE_LIST_OID, sources);
        updatedCTFile.setCodeList(codeList);
    }

    private void createSDTMOriginTypeCodeList() {
        if (getCodeList(SDTM_ORIGIN_TYPE_CODE_LIST_OID) != null) {
            return;
        }
        CodeList codeList = new CodeList().setOid(SDTM_ORIGIN_TYPE_CODE_LIST_OID)
                .setName("SDTM Origin Type")
                .setIsExtensible(false)
                .setDataType("text")
                .setCode(ORIGIN_TYPE_NCI_CODE);
        // Five origin types, each copied from ORIGINT only if present there.
        List<String> sources = Arrays.asList("Assigned", "Collected", "Derived", "Predecessor",
                "Protocol");
        addCodeListItems(codeList, ORIGIN_TYPE_CODE_LIST_OID, sources);
        updatedCTFile.setCodeList(codeList);
    }

    private void createSENDOriginTypeCodeList() {
        if (getCodeList(SEND_ORIGIN_TYPE_CODE_LIST_OID) != null) {
            return;
        }
        CodeList codeList = new CodeList().setOid(SEND_ORIGIN_TYPE_CODE_LIST_OID)
                .setName("SEND Origin Type")
                .setIsExtensible(false)
                .setDataType("text")
                .setCode(ORIGIN_TYPE_NCI_CODE);
        // The SEND variant adds 'Not Available' and 'Other' to the five SDTM values; each is
        // copied only if ORIGINT contains it.
        List<String> sources = Arrays.asList("Assigned", "Collected", "Derived", "Predecessor",
                "Protocol", "Not Available", "Other");
        addCodeListItems(codeList, ORIGIN_TYPE_CODE_LIST_OID, sources);
        updatedCTFile.setCodeList(codeList);
    }

    private void createADaMOriginTypeCodeList() {
        if (getCodeList(ADAM_ORIGIN_TYPE_CODE_LIST_OID) != null) {
            return;
        }
        CodeList codeList = new CodeList().setOid(ADAM_ORIGIN_TYPE_CODE_LIST_OID)
                .setName("ADaM Origin Type")
                .setIsExtensible(false)
                .setDataType("text")
                .setCode(ORIGIN_TYPE_NCI_CODE);
        // ADaM keeps three of the five SDTM types.
        List<String> sources = Arrays.asList("Assigned", "Derived", "Predecessor");
        addCodeListItems(codeList, ORIGIN_TYPE_CODE_LIST_OID, sources);
        updatedCTFile.setCodeList(codeList);
    }

    /**
     * Looks up fourteen standard names in STDNAM, in the order listed. This list shares its
     * list-level code with the CT standard name list.
     */
    private void createIGStandardNameCodeList() {
        if (getCodeList(IG_STANDARD_NAME_CODE_LIST_OID) != null) {
            return;
        }
        CodeList codeList = new CodeList().setOid(IG_STANDARD_NAME_CODE_LIST_OID)
                .setName("IG Standard Name")
                .setIsExtensible(false)
                .setDataType("text")
                .setCode(STANDARD_NAME_NCI_CODE);
        List<String> sources = Arrays.asList("ADaM-OCCDSIG", "ADaMIG", "ADaMIG-MD", "ADaMIG-NCA",
                "ADaMIG-popPK", "SDTMIG", "SDTMIG-AP", "SDTMIG-MD", "SDTMIG-PGx", "SENDIG",
                "SENDIG-AR", "SENDIG-DART", "SENDIG-GENETOX", "BIMO");
        addCodeListItems(codeList, STANDARD_NAME_CODE_LIST_OID, sources);
        updatedCTFile.setCodeList(codeList);
    }

    private void createCTStandardNameCodeList() {
        if (getCodeList(CT_STANDARD_NAME_CODE_LIST_OID) != null) {
            return;
        }
        CodeList codeList = new CodeList().setOid(CT_STANDARD_NAME_CODE_LIST_OID)
                .setName("CT Standard Name")
                .setIsExtensible(false)
                .setDataType("text")
                .setCode(STANDARD_NAME_NCI_CODE);
        // A single value containing a slash, matched literally against CodedValue.
        List<String> sources = Collections.singletonList("CDISC/NCI");
        addCodeListItems(codeList, STANDARD_NAME_CODE_LIST_OID, sources);
        updatedCTFile.setCodeList(codeList);
    }

    /**
     * Fills codeList with copies of the source list's matching items, looked up in the order of
     * codedValues. A missing source list returns at once and leaves codeList empty instead of
     * failing. Any value not found is skipped without notice, so the caller still adds the
     * possibly shorter or empty list.
     */
    private void addCodeListItems(CodeList codeList, String sourceCodeListOid,
            Collection<String> codedValues) {
        Element sourceCodeList = getCodeList(sourceCodeListOid);
        if (sourceCodeList == null) {
            return;
        }
        for (String codedValue : codedValues) {
            // Each lookup rescans every EnumeratedItem of the source list, so the work grows with
            // the number of values times the number of items.
            getEnumeratedItem(sourceCodeList, codedValue)
                    .map(this::createCodeListItem)
                    .ifPresent(codeList::put);
        }
    }

    /**
     * Builds the item from one EnumeratedItem. The coded value and NCI code come from attributes,
     * where an absent attribute gives an empty string rather than null. The preferred term and
     * definition take the first matching descendant's text, or null when there is none. Synonyms
     * keep every matching text, so an item without any gets an empty list.
     */
    private CodeListItem createCodeListItem(Element element) {
        return new CodeListItem()
            .setCodedValue(getAttributeValue(element, CODED_VALUE_ATTRIBUTE))
            .setLanguage(DEFAULT_LANGUAGE)
            .setCode(getAttributeValue(element, CODE_LIST_NCI_CODE_ATTRIBUTE))
            .setPreferredTerm(getElementTexts(element, PREFERRED_TERM_ELEMENT)
                .stream()
                .findFirst()
                .orElse(null))
            .setSynonyms(getElementTexts(element, SYNONYM_ELEMENT))
            .setDefinition(getElementTexts(element, DEFINITION_ELEMENT)
                .stream()
                .findFirst()
                .orElse(null));
    }

    /**
     * Returns the first EnumeratedItem, in document order among all descendants of the code list,
     * whose CodedValue equals the request exactly. StringUtils.equals is case-sensitive, so
     * 'Sponsor' does not match 'SPONSOR'. The result is empty when nothing matches or when
     * codeListElement is null.
     */
    private Optional<Element> getEnumeratedItem(Element codeListElement, String codedValue) {
        List<Element> enumeratedItemElements = getElementsByTagName(codeListElement,
                ENUMERATED_ITEM_ELEMENT);
        return enumeratedItemElements.stream()
            .filter(enumeratedItemElement -> {
                String actualCodedValue = enumeratedItemElement.getAttribute(CODED_VALUE_ATTRIBUTE);
                return StringUtils.equals(codedValue, actualCodedValue);
            })
            .findFirst();
    }

    /**
     * Scans every CodeList element in the source document on each call. It returns the first whose
     * OID starts with 'CL.' and ends with '.' plus codeListOid, or null. For example,
     * 'CL.ABC.STDNAM' matches STDNAM, but 'CL.ABC.IGSTDNAM' does not, since the character before
     * STDNAM there is 'G'. 'CL.STDNAM' also matches, with the prefix's own dot serving as the
     * separator.
     */
    private Element getCodeList(String codeListOid) {
        List<Element> codeListElements = getElementsByTagName(
                originalCTFile.getDocumentElement(), CODE_LIST_ELEMENT);
        return codeListElements.stream()
                .filter(codeListElement -> {
                    // A CodeList without an OID attribute reads as an empty string, which fails
                    // the 'CL.' prefix test.
                    String oid = codeListElement.getAttribute(OID_ATTRIBUTE);
                    return StringUtils.startsWith(oid, CODE_LIST_PREFIX)
                            && StringUtils.endsWith(oid, "." + codeListOid);
                })
                .findFirst()
                .orElse(null);
    }

    /**
     * getTextContent joins all descendant text, so any markup inside a term is flattened to its
     * characters. The list is empty when no such element exists.
     */
    private List<String> getElementTexts(Element parentElement, String childElementName) {
        return getElementsByTagName(parentElement, childElementName).stream()
                .map(Node::getTextContent)
                .collect(Collectors.toList());
    }

    /**
     * Copies the live NodeList into a list in document order; the cast holds because tag-name
     * searches return only elements. A null parent, as when getCodeList finds nothing, gives an
     * empty list instead of a NullPointerException.
     */
    private List<Element> getElementsByTagName(Element parentElement, String childElementName) {
        if (parentElement == null) {
            return Collections.emptyList();
        }
        List<Element> elements = new ArrayList<>();
        NodeList elementList = getElementsBySplitTagName(parentElement, childElementName);
        int length = elementList.getLength();
        for (int index = 0; index < length; index++) {
            Element element = (Element) elementList.item(index);
            elements.add(element);
        }
        return elements;
    }

    // A prefixed name is resolved through the namespace URI bound to its prefix
    private static NodeList getElementsBySplitTagName(Element parentElement,
            String childElementName) {
        // The limit of 2 splits only at the first colon: 'nciodm:PreferredTerm' gives 'nciodm' and
        // 'PreferredTerm', while a name without a colon gives one part.
        String[] parts = StringUtils.split(childElementName, ":", 2);
        if (parts.length == 1) {
            return parentElement.getElementsByTagName(parts[0]);
        }
        // The prefix is resolved from the namespace declarations in scope at parentElement, so it
        // must be declared on that element or an ancestor.
        String nsUri = parentElement.lookupNamespaceURI(parts[0]);
        return parentElement.getElementsByTagNameNS(nsUri, parts[1]);
    }

    /**
     * Applies the same split to attributes. 'CodedValue' is read plainly, while 'nciodm:ExtCodeID'
     * reads 'ExtCodeID' in the namespace bound to nciodm on this element.
     */
    private String getAttributeValue(Element parentElement, String attributeName) {
        String[] parts = StringUtils.split(attributeName, ":", 2);
        if (parts.length == 1) {
            return parentElement.getAttribute(parts[0]);
        }
        String uri = parentElement.lookupNamespaceURI(parts[0]);
        return parentElement.getAttributeNS(uri, parts[1]);
    }

    /**
     * Writes twelve fixed item data types, each item carrying only a coded value and language.
     * Nothing is copied from the source, and the list has no NCI code.
     */
    private void createVariableDataTypeCodeList() {
        if (getCodeList(ITEM_DATA_TYPE_CODE_LIST_OID) != null) {
            return;
        }
        CodeList codeList = new CodeList().setOid(ITEM_DATA_TYPE_CODE_LIST_OID)
                .setName("Item Data Type")
                .setIsExtensible(false)
                .setDataType("text");
        List<String> codedValues = Arrays.asList("text", "integer", "float", "datetime", "date",
                "time", "partialTime", "partialDate", "partialDatetime", "incompleteDatetime",
                "durationDatetime", "intervalDatetime");
        for (String codedValue: codedValues) {
            CodeListItem codeListItem = new CodeListItem().setCodedValue(codedValue)
                    .setLanguage(DEFAULT_LANGUAGE);
            codeList.put(codeListItem);
        }
        updatedCTFile.setCodeList(codeList);
    }

    private void createCodeListDataTypeCodeList() {
        if (getCodeList(CODE_LIST_DATA_TYPE_CODE_LIST_OID) != null) {
            return;
        }
        CodeList codeList = new CodeList().setOid(CODE_LIST_DATA_TYPE_CODE_LIST_OID)
                .setName("Code List Data Type")
                .setIsExtensible(false)
                .setDataType("text");
        // Three values, all also present in the item data type list.
        List<String> codedValues = Arrays.asList("text", "integer", "float");
        for (String codedValue: codedValues) {
            CodeListItem codeListItem = new CodeListItem().setCodedValue(codedValue)
                    .setLanguage(DEFAULT_LANGUAGE);
            codeList.put(codeListItem);
        }
        updatedCTFile.setCodeList(codeList);
    }

    /**
     * A one-item list holding only 'Derived'.
     */
    private void createMethodOriginTypeCodeList() {
        if (getCodeList(METHOD_ORIGIN_TYPE_CODE_LIST_OID) != null) {
            return;
        }
        CodeList codeList = new CodeList().setOid(METHOD_ORIGIN_TYPE_CODE_LIST_OID)
                .setName("Origin Type Requiring Method")
                .setIsExtensible(false)
                .setDataType("text");
        List<String> codedValues = Collections.singletonList("Derived");
        for (String codedValue: codedValues) {
            CodeListItem codeListItem = new CodeListItem().setCodedValue(codedValue)
                    .setLanguage(DEFAULT_LANGUAGE);
            codeList.put(codeListItem);
        }
        updatedCTFile.setCodeList(codeList);
    }

    private void createMethodTypeCodeList() {
        if (getCodeList(METHOD_TYPE_CODE_LIST_OID) != null) {
            return;
        }
        CodeList codeList = new CodeList().setOid(METHOD_TYPE_CODE_LIST_OID)
                .setName("Method Type")
                .setIsExtensible(false)
                .setDataType("text");
        List<String> codedValues = Arrays.asList("Computation", "Imputation");
        for (String codedValue: codedValues) {
            CodeListItem codeListItem = new CodeListItem().setCodedValue(codedValue)
                    .setLanguage(DEFAULT_LANGUAGE);
            codeList.put(codeListItem);
        }
        updatedCTFile.setCodeList(codeList);
    }

    /**
     * Carries both purposes, while each of the three standard-specific lists below carries one.
     */
    private void createDatasetPurposeCodeList() {
        if (getCodeList(DATASET_PURPOSE_CODE_LIST_OID) != null) {
            return;
        }
        CodeList codeList = new CodeList().setOid(DATASET_PURPOSE_CODE_LIST_OID)
                .setName("Domain/Dataset Purpose")
                .setIsExtensible(false)
                .setDataType("text");
        List<String> codedValues = Arrays.asList("Tabulation", "Analysis");
        for (String codedValue: codedValues) {
            CodeListItem codeListItem = new CodeListItem().setCodedValue(codedValue)
                    .setLanguage(DEFAULT_LANGUAGE);
            codeList.put(codeListItem);
        }
        updatedCTFile.setCodeList(codeList);
    }

    private void createSDTMDatasetPurposeCodeList() {
        if (getCodeList(SDTM_DATASET_PURPOSE_CODE_LIST_OID) != null) {
            return;
        }
        CodeList codeList = new CodeList().setOid(SDTM_DATASET_PURPOSE_CODE_LIST_OID)
                .setName("SDTM Domain/Dataset Purpose")
                .setIsExtensible(false)
                .setDataType("text");
        List<String> codedValues = Collections.singletonList("Tabulation");
        for (String codedValue: codedValues) {
            CodeListItem codeListItem = new CodeListItem().setCodedValue(codedValue)
                    .setLanguage(DEFAULT_LANGUAGE);
            codeList.put(codeListItem);
        }
        updatedCTFile.setCodeList(codeList);
    }

    private void createSENDDatasetPurposeCodeList() {
        if (getCodeList(SEND_DATASET_PURPOSE_CODE_LIST_OID) != null) {
            return;
        }
        CodeList codeList = new CodeList().setOid(SEND_DATASET_PURPOSE_CODE_LIST_OID)
                .setName("SEND Domain/Dataset Purpose")
                .setIsExtensible(false)
                .setDataType("text");
        List<String> codedValues = Collections.singletonList("Tabulation");
        for (String codedValue: codedValues) {
            CodeListItem codeListItem = new CodeListItem().setCodedValue(codedValue)
                    .setLanguage(DEFAULT_LANGUAGE);
            codeList.put(codeListItem);
        }
        updatedCTFile.setCodeList(codeList);
    }

    private void createADaMDatasetPurposeCodeList() {
        if (getCodeList(ADAM_DATASET_PURPOSE_CODE_LIST_OID) != null) {
            return;
        }
        CodeList codeList = new CodeList().setOid(ADAM_DATASET_PURPOSE_CODE_LIST_OID)
                .setName("ADaM Domain/Dataset Purpose")
                .setIsExtensible(false)
                .setDataType("text");
        List<String> codedValues = Collections.singletonList("Analysis");
        for (String codedValue: codedValues) {
            CodeListItem codeListItem = new CodeListItem().setCodedValue(codedValue)
                    .setLanguage(DEFAULT_LANGUAGE);
            codeList.put(codeListItem);
        }
        updatedCTFile.setCodeList(codeList);
    }

    /**
     * Each item maps an observation class to a decoded value in the same 'CL.' form that
     * getCodeList matches. Only three classes get an entry, and nothing here checks that the named
     * lists exist.
     */
    private void createClassToSubClassCodeListCodeList() {
        if (getCodeList(CLASS_TO_SUBCLASS_CODE_LIST_OID) != null) {
            return;
        }
        CodeList codeList = new CodeList().setOid(CLASS_TO_SUBCLASS_CODE_LIST_OID)
                .setName("Observation Class to Subclass Code List Mapping")
                .setIsExtensible(false)
                .setDataType("text");
        CodeListItem bds = new CodeListItem().setCodedValue("BASIC DATA STRUCTURE")
                .setDecodedValue("CL.BDSSC")
                .setLanguage(DEFAULT_LANGUAGE);
        codeList.put(bds);
        CodeListItem occurrence = new CodeListItem().setCodedValue("OCCURRENCE DATA STRUCTURE")
                .setDecodedValue("CL.OCCSC")
                .setLanguage(DEFAULT_LANGUAGE);
        codeList.put(occurrence);
        CodeListItem mdbds = new CodeListItem().setCodedValue("MEDICAL DEVICE BASIC DATA STRUCTURE")
                .setDecodedValue("CL.MDBDSSC")
                .setLanguage(DEFAULT_LANGUAGE);
        codeList.put(mdbds);
        updatedCTFile.setCodeList(codeList);
    }

    /**
     * Two fixed page reference types. As with the other fixed lists, it is added only when the
     * source lacks a list ending in '.PGREFTYP'.
     */
    private void createPageRefTypeCodeList() {
        if (getCodeList(PAGE_REF_TYPE_CODE_LIST_OID) != null) {
            return;
        }
        CodeList codeList = new CodeList().setOid(PAGE_REF_TYPE_CODE_LIST_OID)
                .setName("PDF Page Reference Type")
                .setIsExtensible(false)
                .setDataType("text");
        List<String> codedValues = Arrays.asList("PhysicalRef", "NamedDestination");
        for (String codedValue: codedValues) {
            CodeListItem codeListItem = new CodeListItem().setCodedValue(codedValue)
                    .setLanguage(DEFAULT_LANGUAGE);
            codeList.put(codeListItem);
        }
        updatedCTFile.setCodeList(codeList);
    }
}
