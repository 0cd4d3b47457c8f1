/*
 * Parses a controlled terminology ODM document at construction into a DOM and a Study whose code
 * lists are keyed by OID without "CL.", recording each list's CDISC submission value alongside. A
 * subclass's enhance calls the protected helpers, which match lists by submission value and add
 * value lists, where clauses and derived code lists to that Study. writeFile then serializes the
 * Study with StAX, writing value lists, where clauses and item definitions before the code lists
 * and adding the "CL." prefix back. Calls go in this order: construct, enhance, then writeFile.
 * addNCIODMAttribute must come before writeFile to have any effect.
 */
package net.sollatro.ctconverter.xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.xml.XMLConstants;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamException;
import javax.xml.stream.XMLStreamWriter;

import net.sollatro.ctconverter.utils.OutputStreamProvider;
import net.sollatro.define.models.CodeList;
import net.sollatro.define.models.CodeListItem;
import net.sollatro.define.models.DefineMetadata;
import net.sollatro.define.models.Item;
import net.sollatro.define.models.RangeCheck;
import net.sollatro.define.models.Study;
import net.sollatro.define.models.ValueList;
import net.sollatro.define.models.WhereClause;
import net.sollatro.drawsome.xml.DomHelpers;
import net.sollatro.drawsome.xml.XmlFactory;

import org.apache.commons.lang3.StringUtils;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;

/**
 * Reads an NCI CDISC controlled terminology ODM file into a DOM and into a {@link Study} whose code
 * lists are keyed by their OID without the "CL." prefix (e.g. "C66742.NY"). The subclasses enhance the
 * Study with value lists and extra code lists; {@link #writeFile()} writes it back as ODM XML, with the
 * NCI codes taken out of the code list OIDs when removeNCICodes is set.
 */
public abstract class AbstractXMLCTParser {
    private static final String ODM_NS = "http://www.cdisc.org/ns/odm/v1.3";
    private static final String DEF_NS = "http://www.cdisc.org/ns/def/v2.0";
    private static final String NCIODM_NS = "http://ncicb.nci.nih.gov/xml/odm/EVS/CDISC";
    private static final String CODE_LIST_PREFIX = "CL.";
    private static final String CODE_SUFFIX = ".CD";
    /**
     * Compared with each code list's Name exactly, case included.
     */
    private static final List<String> ALWAYS_EXTENSIBLE = List.of("Race", "Ethnic Group");

    /**
     * After reading, this is used only for the FileOID that writeFile copies out.
     */
    protected Document originalCTFile;
    protected Study updatedCTFile;
    /**
     * Affects only the OIDs written out; the Study's own keys keep the NCI codes.
     */
    protected boolean removeNCICodes;
    /** Coded values that get no value list entries. */
    protected Collection<String> skipValues = new HashSet<>();
    /** CDISC submission value of each code list, by code list OID. */
    private final Map<String, String> submissionValues = new HashMap<>();
    /**
     * Asked for a stream only when writeFile runs, and that stream is closed afterwards.
     */
    private final OutputStreamProvider outputProvider;
    /**
     * Copied from the source MetaDataVersion so the output keeps its OID and name; absent values
     * are written as empty attributes.
     */
    private String metaDataVersionOid;
    private String metaDataVersionName;
    /**
     * Set only by addNCIODMAttribute. It decides whether the nciodm namespace, attributes and
     * elements are written.
     */
    private boolean nciOdmAttributes;
    /** Set by the factory for a file output. */
    String filePath;

    protected AbstractXMLCTParser(InputStream input, OutputStreamProvider outputProvider, boolean removeNCICodes) throws IOException {
        this.outputProvider = outputProvider;
        this.removeNCICodes = removeNCICodes;
        // The input is closed here whether or not parsing works, so callers must not reuse it.
        try (InputStream in = input) {
            originalCTFile = XmlFactory.getDefault().newDocumentBuilderFactory().newDocumentBuilder().parse(in);
        } catch (ParserConfigurationException | SAXException e) {
            // Parser setup failures and XML syntax errors both surface as IOException, the
            // constructor's only checked exception.
            throw new IOException("The controlled terminology file is not valid XML.", e);
        }
        // Runs before any subclass constructor body, so subclasses already see the parsed Study.
        readStudy();
    }

    public abstract void enhance();

    public Study getUpdatedCTFile() {
        return updatedCTFile;
    }

    /**
     * @return The path of the output file when the parser was made for one (null for a bare stream).
     */
    public String getFilePath() {
        return filePath;
    }

    private void readStudy() {
        Element root = originalCTFile.getDocumentElement();
        // Elements are looked up by local name with a wildcard namespace, so the lookups do not
        // depend on prefixes.
        Element study = first(root, "Study");
        Element version = first(root, "MetaDataVersion");
        // A CT file is ODM 1.3, as read for Define-XML 2.0.
        updatedCTFile = new Study().setTerminologyFile(true).setMetadata(DefineMetadata.V2)
                .setOid(study == null ? null : study.getAttribute("OID"))
                .setName(text(first(root, "StudyName")))
                .setDescription(StringUtils.defaultString(text(first(root, "StudyDescription"))))
                .setProtocol(text(first(root, "ProtocolName")));
        // A missing MetaDataVersion leaves both values null.
        metaDataVersionOid = version == null ? null : version.getAttribute("OID");
        metaDataVersionName = version == null ? null : version.getAttribute("Name");
        for (Element element : DomHelpers.elements(root, "*", "CodeList")) {
            CodeList codeList = new CodeList()
                    .setOid(StringUtils.removeStart(element.getAttribute("OID"), CODE_LIST_PREFIX))
                    .setName(element.getAttribute("Name"))
                    .setDataType(element.getAttribute("DataType"))
                    .setCode(element.getAttributeNS(NCIODM_NS, "ExtCodeID"))
                    .setIsExtensible(element.getAttributeNS(NCIODM_NS, "CodeListExtensible"));
            // A missing CDISCSubmissionValue stores null, and getSubmissionValue then falls back
            // to the OID.
            submissionValues.put(codeList.getOid(), text(DomHelpers.first(element, NCIODM_NS, "CDISCSubmissionValue")));
            for (Element term : DomHelpers.elements(element, "*", "*")) {
                // Only term elements are read, so other children of the list are skipped.
                if (!"EnumeratedItem".equals(term.getLocalName()) && !"CodeListItem".equals(term.getLocalName())) {
                    continue;
                }
                List<String> synonyms = new ArrayList<>();
                DomHelpers.elements(term, NCIODM_NS, "CDISCSynonym").forEach(synonym -> synonyms.add(text(synonym)));
                // A blank OrderNumber becomes null so writeFile leaves the attribute out; every
                // term is tagged English.
                codeList.put(new CodeListItem()
                        .setCodedValue(StringUtils.strip(term.getAttribute("CodedValue")))
                        .setDecodedValue(text(first(term, "TranslatedText")))
                        .setOrder(StringUtils.trimToNull(term.getAttribute("OrderNumber")))
                        .setLanguage("en")
                        .setCode(term.getAttributeNS(NCIODM_NS, "ExtCodeID"))
                        .setPreferredTerm(text(DomHelpers.first(term, NCIODM_NS, "PreferredTerm")))
                        .setSynonyms(synonyms)
                        .setDefinition(text(DomHelpers.first(term, NCIODM_NS, "CDISCDefinition"))));
            }
            updatedCTFile.setCodeList(codeList);
        }
    }

    /**
     * @return A new, mutable set of the coded values of the code list for the variable (its CDISC
     * submission value, or the last part of its OID); empty when there is no such list.
     */
    protected Set<String> getCodedValues(String variable) {
        // Values keep the order of the lists and their terms, and a value found in two lists with
        // the same submission value appears once. Example: "NY" picks list C66742.NY through the
        // OID fallback when that list has no stored submission value.
        Set<String> codedValues = new LinkedHashSet<>();
        for (CodeList codeList : updatedCTFile.getCodeLists()) {
            if (variable.equals(getSubmissionValue(codeList))) {
                codeList.getCodelistItems().forEach(item -> codedValues.add(item.getCodedValue()));
            }
        }
        return codedValues;
    }

    /**
     * Adds the value lists of a test variable and its code variable (e.g. TS.TSVAL and TS.TSVALCD),
     * one entry per coded value of the category variable. The code list of an entry is the one named
     * after the coded value (its submission value, less a TEST or TESTCD suffix), else the hard-coded
     * one; the code variable refers to the ".CD" list of the same code list, which is created here.
     */
    protected void enhanceAux(String testValueList, String testCodeValueList, String domain, String variable,
                              Set<String> codedValues, Map<String, List<String>> hardCodedValues) {
        // Example: "TS.TSVAL" gives the variable "TSVAL"; a name with no dot gives an empty
        // variable.
        String testVariable = StringUtils.substringAfter(testValueList, ".");
        String testCodeVariable = StringUtils.substringAfter(testCodeValueList, ".");
        for (String codedValue : codedValues) {
            if (skipValues.contains(codedValue)) {
                continue;
            }
            // Example: for coded value "VS", a list with submission value "VSTEST" matches here
            // and one with "VSTESTCD" matches on the next line. A list whose submission value is
            // just "VS" matches both lookups, since removeEnd leaves it unchanged.
            CodeList test = findCodeList(codedValue, "TEST");
            CodeList testCode = findCodeList(codedValue, "TESTCD");
            String testOid = test != null ? test.getOid() : testCode != null ? testCode.getOid() : null;
            // When both lookups found the same list, or only the TEST one did, the code variable
            // gets that list's ".CD" list. When only a TESTCD list was found, test is null and
            // both variables refer to that same list.
            String testCodeOid = testCode != null && testCode != test ? testCode.getOid() : testOid == null ? null : testOid + CODE_SUFFIX;
            // Hard-coded OIDs are used only when no list matched. The first entry names the test
            // list and an optional second the code list, so an empty entry throws.
            if (testOid == null && hardCodedValues.containsKey(codedValue)) {
                List<String> oids = hardCodedValues.get(codedValue);
                testOid = oids.get(0);
                testCodeOid = oids.size() > 1 ? oids.get(1) : null;
            }
            // A value with neither a matching list nor a hard-coded entry gets no value list
            // items.
            if (testOid == null) {
                continue;
            }
            // One where clause serves the entries of both variables for this value.
            WhereClause whereClause = buildWhereClause(domain, variable, codedValue);
            createValueList(domain, testVariable, codedValue, testOid, whereClause);
            if (testCodeOid != null) {
                // The ".CD" list is created before it is referenced; for OIDs without that suffix
                // nothing is created.
                createCodeCodeList(testCodeOid);
                createValueList(domain, testCodeVariable, codedValue, testCodeOid, whereClause);
            }
        }
    }

    private CodeList findCodeList(String codedValue, String suffix) {
        // Matching ignores case and surrounding whitespace of the submission value, and the first
        // list in getCodeLists order wins.
        String key = StringUtils.upperCase(codedValue);
        for (CodeList codeList : updatedCTFile.getCodeLists()) {
            String name = StringUtils.upperCase(StringUtils.strip(StringUtils.removeEnd(getSubmissionValue(codeList), suffix)));
            if (StringUtils.equals(key, name)) {
                return codeList;
            }
        }
        return null;
    }

    /**
     * Creates the ".CD" list of a code list when it is missing: the NCI codes as coded values, decoded
     * by the terms.
     */
    private void createCodeCodeList(String oid) {
        CodeList source = updatedCTFile.getCodeList(StringUtils.removeEnd(oid, CODE_SUFFIX));
        // Nothing is made for an OID without the suffix, for one already present, or when the list
        // it derives from is missing.
        if (!oid.endsWith(CODE_SUFFIX) || updatedCTFile.getCodeList(oid) != null || source == null) {
            return;
        }
        CodeList codeList = new CodeList().setOid(oid).setName(source.getName() + " Code").setDataType(source.getDataType())
                .setCode(source.getCode()).setIsExtensible(source.isExtensible());
        for (CodeListItem item : source.getCodelistItems()) {
            // Each term's NCI code becomes the coded value and its coded value the decode: a term
            // "SYSBP" with code "C100" gives an item "C100" decoded as "SYSBP". Order numbers are
            // not copied, and a term without a code gives an item with a null coded value.
            codeList.put(new CodeListItem().setCodedValue(item.getCode()).setDecodedValue(item.getCodedValue()).setLanguage("en")
                    .setCode(item.getCode()).setPreferredTerm(item.getPreferredTerm()).setDefinition(item.getDefinition()));
        }
        // The new list has no stored submission value, so lookups see the last OID part, "CD".
        updatedCTFile.setCodeList(codeList);
    }

    /**
     * Adds to the value list of domain.variable an entry for the value that refers to the code list
     * under the where clause.
     */
    protected void createValueList(String domain, String variable, String value, String codeListOid, WhereClause whereClause) {
        // Registered on every call, keyed by its OID, so a clause freshly built by
        // buildWhereClause enters the Study here.
        updatedCTFile.setWhereClause(whereClause.getOid(), whereClause);
        String oid = domain + "." + variable;
        ValueList valueList = updatedCTFile.getValueList(oid);
        if (valueList == null) {
            // Created on first use; for example, OID "TS.TSVAL" has source group "TS" and item
            // "TSVAL".
            valueList = new ValueList().setOid(oid).setSourceItemGroupName(domain).setSourceItemName(variable);
            updatedCTFile.setValueList(domain, variable, valueList);
        }
        // The order is one past the current count, so entries are numbered 1, 2, 3 in the order
        // added. The item OID appends the value, as in "TS.TSVAL.AGEU".
        valueList.add(new Item().setOID(oid + "." + value).setName(variable).setDataType("text")
                .setOrder(String.valueOf(valueList.getItems().size() + 1)).setCodeListOid(codeListOid)
                .setWhereClauseOid(whereClause.getOid()).setMandatory("No"));
    }

    /**
     * @return The where clause "domain.variable EQ value".
     */
    protected WhereClause buildWhereClause(String domain, String variable, String value) {
        // Example: ("TS", "TSPARMCD", "AGEU") gives "WC.TS.TSPARMCD.EQ.AGEU".
        String oid = String.join(".", "WC", domain, variable, "EQ", value);
        WhereClause whereClause = updatedCTFile.getWhereClause(oid);
        // A clause already in the Study is reused, so repeated calls share one object. A new
        // clause is not stored until createValueList runs.
        if (whereClause != null) {
            return whereClause;
        }
        return new WhereClause().setOid(oid)
                .add(new RangeCheck().setItemGroupOid(domain).setItemOid(variable).setComparator("EQ").addValue(value));
    }

    /**
     * Decodes the terms of each code list of codes (e.g. VSTESTCD) by the terms with the same NCI
     * code in its list of names (VSTEST).
     */
    protected void updateCodeLists() {
        Map<String, CodeList> bySubmissionValue = new HashMap<>();
        // putIfAbsent keeps the first list for each submission value, so later lists with the same
        // value are never used as name lists.
        updatedCTFile.getCodeLists().forEach(codeList -> bySubmissionValue.putIfAbsent(getSubmissionValue(codeList), codeList));
        for (CodeList codeList : updatedCTFile.getCodeLists()) {
            String submissionValue = getSubmissionValue(codeList);
            // Example: "VSTESTCD" looks up "VSTEST"; lists whose submission value does not end in
            // CD are skipped.
            CodeList names = StringUtils.endsWith(submissionValue, "CD")
                    ? bySubmissionValue.get(StringUtils.removeEnd(submissionValue, "CD")) : null;
            if (names == null) {
                continue;
            }
            for (CodeListItem item : codeList.getCodelistItems()) {
                // A term whose NCI code matches a name term takes that term's coded value as its
                // decode. Terms with a blank code keep their decode, and each term scans the whole
                // name list.
                names.getCodelistItems().stream()
                        .filter(name -> StringUtils.isNotBlank(item.getCode()) && item.getCode().equals(name.getCode()))
                        .findFirst().ifPresent(name -> item.setDecodedValue(name.getCodedValue()));
            }
        }
    }

    /**
     * A code list without an NCI code takes the one its OID starts with (e.g. "C66742.NY").
     */
    protected void updateAliases() {
        for (CodeList codeList : updatedCTFile.getCodeLists()) {
            // Example: "C66742.NY" gives "C66742"; an OID without a dot is taken whole.
            String prefix = StringUtils.substringBefore(codeList.getOid(), ".");
            // Only a blank code is filled, and only from a prefix made of C followed by digits.
            if (StringUtils.isBlank(codeList.getCode()) && prefix.matches("C\\d+")) {
                codeList.setCode(prefix);
            }
        }
    }

    /**
     * Race and Ethnic Group stay extensible whatever the file says.
     */
    protected void carryOverExtensibleValue() {
        updatedCTFile.getCodeLists().stream().filter(codeList -> ALWAYS_EXTENSIBLE.contains(codeList.getName()))
                .forEach(codeList -> codeList.setIsExtensible(true));
    }

    /**
     * Writes the NCI codes, preferred terms, synonyms and definitions with the nciodm namespace.
     */
    protected void addNCIODMAttribute() {
        // This only affects a later writeFile, which is the only reader of the flag.
        nciOdmAttributes = true;
    }

    /**
     * Adds the "No Yes Only" code list C66742.NYO: the N and Y terms of C66742.NY.
     */
    protected void createYNCodeLists() {
        CodeList ny = updatedCTFile.getCodeList("C66742.NY");
        // Nothing happens without C66742.NY or when C66742.NYO already exists, so repeated calls
        // add the list once.
        if (ny == null || updatedCTFile.getCodeList("C66742.NYO") != null) {
            return;
        }
        CodeList nyo = new CodeList().setOid("C66742.NYO").setName("No Yes Response Only").setDataType(ny.getDataType())
                .setCode(ny.getCode()).setIsExtensible(false);
        // The same term objects are put in both lists, so later changes to a term, such as a
        // decode set by updateCodeLists, show in both.
        ny.getCodelistItems().stream().filter(item -> "N".equals(item.getCodedValue()) || "Y".equals(item.getCodedValue())).forEach(nyo::put);
        // Stored so that lookups by submission value find the list as "NYO".
        submissionValues.put(nyo.getOid(), "NYO");
        updatedCTFile.setCodeList(nyo);
    }

    private String getSubmissionValue(CodeList codeList) {
        String value = submissionValues.get(codeList.getOid());
        // The "." prefix makes an OID without dots come back whole: "NY" gives "NY", "C66742.NY"
        // gives "NY", and "C66742.NY.CD" gives "CD".
        return StringUtils.isNotBlank(value) ? value : StringUtils.substringAfterLast("." + codeList.getOid(), ".");
    }

    private String codeListOid(String oid) {
        // Example: "C66742.NY" is written as "CL.C66742.NY", or as "CL.NY" with removeNCICodes.
        // Every part made of C, digits and a dot is removed, wherever it sits. ItemDef references
        // pass through here too, so they stay in step with the CodeList OIDs.
        return CODE_LIST_PREFIX + (removeNCICodes ? oid.replaceAll("C\\d+\\.", "") : oid);
    }

    /**
     * Writes the enhanced Study as ODM XML to the provided output stream.
     */
    public void writeFile() {
        // The provided stream is closed when writing ends, after the writer itself has been
        // closed.
        try (OutputStream output = outputProvider.provide()) {
            XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(output, "UTF-8");
            xml.writeStartDocument("UTF-8", "1.0");
            xml.setDefaultNamespace(ODM_NS);
            xml.writeStartElement(ODM_NS, "ODM");
            // The namespace is bound as the default above, so ODM elements get no prefix; this
            // line writes the xmlns declaration the non-repairing writer would not emit on its
            // own.
            xml.writeDefaultNamespace(ODM_NS);
            xml.writeNamespace("def", DEF_NS);
            // Declared only when NCI output is on, since only then do nciodm attributes and
            // elements appear.
            if (nciOdmAttributes) {
                xml.writeNamespace("nciodm", NCIODM_NS);
            }
            xml.writeAttribute("ODMVersion", "1.3.2");
            xml.writeAttribute("FileType", "Snapshot");
            // Copied from the source file's root element.
            xml.writeAttribute("FileOID", StringUtils.defaultString(originalCTFile.getDocumentElement().getAttribute("FileOID")));
            xml.writeStartElement(ODM_NS, "Study");
            xml.writeAttribute("OID", StringUtils.defaultString(updatedCTFile.getOid()));
            xml.writeStartElement(ODM_NS, "GlobalVariables");
            element(xml, "StudyName", updatedCTFile.getName());
            element(xml, "StudyDescription", updatedCTFile.getDescription());
            element(xml, "ProtocolName", updatedCTFile.getProtocol());
            // Closes GlobalVariables; MetaDataVersion, Study and ODM stay open until
            // writeEndDocument closes them.
            xml.writeEndElement();
            xml.writeStartElement(ODM_NS, "MetaDataVersion");
            xml.writeAttribute("OID", StringUtils.defaultString(metaDataVersionOid));
            xml.writeAttribute("Name", StringUtils.defaultString(metaDataVersionName));
            // Value lists and their definitions are written before the code lists they refer to.
            writeValueLists(xml);
            for (CodeList codeList : updatedCTFile.getCodeLists()) {
                writeCodeList(xml, codeList);
            }
            // Closes every element still open. XMLStreamWriter.close does not close the stream;
            // the try block does that.
            xml.writeEndDocument();
            xml.close();
        } catch (IOException | XMLStreamException e) {
            // Stream and XML failures leave the output incomplete and are rethrown unchecked.
            throw new IllegalStateException("Failed to write the converted controlled terminology.", e);
        }
    }

    private void writeValueLists(XMLStreamWriter xml) throws XMLStreamException {
        // Items are collected so that their ItemDefs follow all where clause definitions.
        List<Item> items = new ArrayList<>();
        for (ValueList valueList : updatedCTFile.getValueLists()) {
            xml.writeStartElement("def", "ValueListDef", DEF_NS);
            // Output OIDs get "VL." here and "IT." for items, giving for example "VL.TS.TSVAL" and
            // "IT.TS.TSVAL.AGEU".
            xml.writeAttribute("OID", "VL." + valueList.getOid());
            for (Item item : valueList.getItems()) {
                xml.writeStartElement(ODM_NS, "ItemRef");
                xml.writeAttribute("ItemOID", "IT." + item.getOID());
                xml.writeAttribute("OrderNumber", item.getOrder());
                xml.writeAttribute("Mandatory", item.getMandatory());
                xml.writeEmptyElement("def", "WhereClauseRef", DEF_NS);
                xml.writeAttribute("WhereClauseOID", item.getWhereClauseOid());
                xml.writeEndElement();
                items.add(item);
            }
            xml.writeEndElement();
        }
        // Every where clause in the Study is written once, however many items refer to it.
        for (WhereClause whereClause : updatedCTFile.getWhereClauses()) {
            xml.writeStartElement("def", "WhereClauseDef", DEF_NS);
            xml.writeAttribute("OID", whereClause.getOid());
            for (RangeCheck check : whereClause.getRangeChecks()) {
                xml.writeStartElement(ODM_NS, "RangeCheck");
                xml.writeAttribute("SoftHard", check.getSoftHard());
                xml.writeAttribute("Comparator", check.getComparator());
                // The item OID is rebuilt from group and variable, as in "IT.TS.TSPARMCD".
                xml.writeAttribute("def", DEF_NS, "ItemOID", "IT." + check.getItemGroupOid() + "." + check.getItemOid());
                for (String value : check.getValues()) {
                    element(xml, "CheckValue", value);
                }
                xml.writeEndElement();
            }
            xml.writeEndElement();
        }
        for (Item item : items) {
            xml.writeStartElement(ODM_NS, "ItemDef");
            xml.writeAttribute("OID", "IT." + item.getOID());
            xml.writeAttribute("Name", item.getName());
            xml.writeAttribute("DataType", item.getDataType());
            xml.writeEmptyElement(ODM_NS, "CodeListRef");
            // Mapped through codeListOid so the reference matches the written CodeList OID, with
            // or without NCI codes.
            xml.writeAttribute("CodeListOID", codeListOid(item.getCodeListOid()));
            xml.writeEndElement();
        }
    }

    private void writeCodeList(XMLStreamWriter xml, CodeList codeList) throws XMLStreamException {
        xml.writeStartElement(ODM_NS, "CodeList");
        xml.writeAttribute("OID", codeListOid(codeList.getOid()));
        xml.writeAttribute("Name", StringUtils.defaultString(codeList.getName()));
        // A blank data type is written as text.
        xml.writeAttribute("DataType", StringUtils.defaultIfBlank(codeList.getDataType(), "text"));
        if (nciOdmAttributes) {
            xml.writeAttribute("nciodm", NCIODM_NS, "ExtCodeID", StringUtils.defaultString(codeList.getCode()));
            xml.writeAttribute("nciodm", NCIODM_NS, "CodeListExtensible", codeList.isExtensible() ? "Yes" : "No");
        }
        for (CodeListItem item : codeList.getCodelistItems()) {
            boolean decoded = StringUtils.isNotBlank(item.getDecodedValue());
            // A term with a non-blank decode is written as CodeListItem with a Decode; otherwise
            // it is written as EnumeratedItem.
            xml.writeStartElement(ODM_NS, decoded ? "CodeListItem" : "EnumeratedItem");
            xml.writeAttribute("CodedValue", StringUtils.defaultString(item.getCodedValue()));
            // A null order, as set on read for a blank OrderNumber, leaves the attribute out.
            if (item.getOrder() != null) {
                xml.writeAttribute("OrderNumber", item.getOrder());
            }
            if (nciOdmAttributes && StringUtils.isNotBlank(item.getCode())) {
                xml.writeAttribute("nciodm", NCIODM_NS, "ExtCodeID", item.getCode());
            }
            if (decoded) {
                xml.writeStartElement(ODM_NS, "Decode");
                xml.writeStartElement(ODM_NS, "TranslatedText");
                // xml:lang is written in the XML namespace and defaults to en.
                xml.writeAttribute("xml", XMLConstants.XML_NS_URI, "lang", StringUtils.defaultIfBlank(item.getLanguage(), "en"));
                xml.writeCharacters(item.getDecodedValue());
                xml.writeEndElement();
                xml.writeEndElement();
            }
            if (nciOdmAttributes) {
                // A null synonym list writes nothing.
                for (String synonym : item.getSynonyms() == null ? List.<String>of() : item.getSynonyms()) {
                    nciElement(xml, "CDISCSynonym", synonym);
                }
                nciElement(xml, "CDISCDefinition", item.getDefinition());
                nciElement(xml, "PreferredTerm", item.getPreferredTerm());
            }
            // Aliases are written whatever the NCI flag says, after the other children, first for
            // each term and then for the list.
            alias(xml, item.getCode());
            xml.writeEndElement();
        }
        alias(xml, codeList.getCode());
        xml.writeEndElement();
    }

    private static void alias(XMLStreamWriter xml, String code) throws XMLStreamException {
        // A blank code writes no Alias.
        if (StringUtils.isNotBlank(code)) {
            xml.writeEmptyElement(ODM_NS, "Alias");
            xml.writeAttribute("Context", "nci:ExtCodeID");
            xml.writeAttribute("Name", code);
        }
    }

    private static void element(XMLStreamWriter xml, String name, String text) throws XMLStreamException {
        xml.writeStartElement(ODM_NS, name);
        // A null text gives an empty element rather than leaving the element out.
        xml.writeCharacters(StringUtils.defaultString(text));
        xml.writeEndElement();
    }

    private static void nciElement(XMLStreamWriter xml, String name, String text) throws XMLStreamException {
        // Only null is skipped; an empty string still gives an empty element.
        if (text != null) {
            xml.writeStartElement("nciodm", name, NCIODM_NS);
            xml.writeCharacters(text);
            xml.writeEndElement();
        }
    }

    private static Element first(Element parent, String localName) {
        return DomHelpers.first(parent, "*", localName);
    }

    private static String text(Node node) {
        // Leading and trailing whitespace is stripped, and a missing node gives null.
        return node == null ? null : StringUtils.strip(node.getTextContent());
    }
}
