/*
 * Walks one MetaDataVersion in a fixed order, filling a Study: study information first, then
 * documents, comments, methods, codelists and dictionaries, datasets with their variables, value
 * lists, where clauses, and last the analysis result displays. The order matters because later
 * steps look up what earlier ones stored: variables check the dictionaries, value lists and where
 * clauses search the datasets, and result displays fetch comments, datasets, where clauses and
 * items from the Study. ItemDef elements are indexed once, before any reference is resolved, and
 * that index is the only state besides the metadata and evaluator.
 */
package net.sollatro.define.parsers.xml.bodyparsers;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import net.sollatro.define.models.CodeList;
import net.sollatro.define.models.CodeListItem;
import net.sollatro.define.models.Comment;
import net.sollatro.define.models.DefineMetadata;
import net.sollatro.define.models.Description;
import net.sollatro.define.models.Dictionary;
import net.sollatro.define.models.DocumentReference;
import net.sollatro.define.models.Item;
import net.sollatro.define.models.ItemGroup;
import net.sollatro.define.models.Method;
import net.sollatro.define.models.RangeCheck;
import net.sollatro.define.models.Study;
import net.sollatro.define.models.ValueList;
import net.sollatro.define.models.WhereClause;
import net.sollatro.define.models.arm.AnalysisDataset;
import net.sollatro.define.models.arm.AnalysisDatasets;
import net.sollatro.define.models.arm.AnalysisResult;
import net.sollatro.define.models.arm.AnalysisVariable;
import net.sollatro.define.models.arm.Documentation;
import net.sollatro.define.models.arm.ProgrammingCode;
import net.sollatro.define.models.arm.ResultDisplay;
import net.sollatro.define.parsers.xml.XPathEvaluator;

import org.apache.commons.lang3.Strings;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.Node;

/**
 * Reads a Define-XML 2.0 document into a Study; the other versions override the hooks for what
 * they add. OIDs are stored without the define prefixes ("IG.", "IT.", "CL." ...), and a range
 * check holds the dataset OID and the item name, as the Excel spec mapping does. A document read
 * for validation is read the same way.
 */
class DefineV2BodyParser implements BodyParser
{
    /**
     * Absolute path to the MetaDataVersion that parse reads everything else under; only the global
     * variables are looked up by their own absolute path.
     */
    private static final String MDV = "/ODM/odm:Study/odm:MetaDataVersion";

    /**
     * Shared with subclasses; it supplies the prefixes stripped from every OID and is stored on
     * the Study.
     */
    protected final DefineMetadata metadata;
    /**
     * Runs every XPath query of this class against the document given to the constructor; built
     * from the metadata as well as the document.
     */
    protected final XPathEvaluator evaluator;

    /** ItemDef elements by their full OID. */
    private final Map<String, Element> itemDefs = new HashMap<>();

    /**
     * Version 2 entry point; subclasses call the three-argument constructor with their own
     * metadata instead.
     */
    DefineV2BodyParser(Document document, boolean forValidation)
    {
        this(DefineMetadata.V2, document, forValidation);
    }

    DefineV2BodyParser(DefineMetadata metadata, Document document, boolean forValidation)
    {
        this.metadata = metadata;
        this.evaluator = XPathEvaluator.newInstance(document, metadata);
    }

    @Override
    public Study parse()
    {
        // The Study records which metadata read it even when the document has no MetaDataVersion.
        final Study study = new Study().setMetadata(this.metadata);
        // Null when the document has no MetaDataVersion at that path.
        final Element mdv = this.evaluator.selectSingleElement(MDV);

        // Both study-info steps run before the null check and accept a null element, so a document
        // without a MetaDataVersion still yields the global study name, description and protocol.
        parseStudyInfo(study, mdv);
        parseStudyInfoVersionSpecific(study, mdv);
        if(mdv == null)
        {
            return study;
        }
        // Runs only when a MetaDataVersion exists; in version 2 it does nothing.
        parseStandardsVersionSpecific(study);

        // Indexing every ItemDef first lets an ItemRef point at an ItemDef that appears later in
        // the file; keys are the unstripped OIDs because ItemRef ItemOID values are looked up as
        // written. A later ItemDef with the same OID replaces the earlier one.
        for(final Element itemDef : this.evaluator.selectElements(mdv, "odm:ItemDef"))
        {
            this.itemDefs.put(itemDef.attributeValue("OID"), itemDef);
        }
        for(final Element leaf : this.evaluator.selectElements(mdv, "def:leaf"))
        {
            // Documents are keyed by the leaf ID with its prefix removed, the same form that
            // comments, methods and page references store as their document IDs.
            study.setDocument(strip(leaf.attributeValue("ID"), prefixes().leaf()), new net.sollatro.define.models.Document()
                    .setOid(strip(leaf.attributeValue("ID"), prefixes().leaf()))
                    .setHref(leaf.attributeValue("href"))
                    .setTitle(text(leaf, "def:title")));
        }
        for(final Element commentDef : this.evaluator.selectElements(mdv, "def:CommentDef"))
        {
            final Comment comment = new Comment()
                    .setOid(strip(commentDef.attributeValue("OID"), prefixes().comment()))
                    .setDescription(text(commentDef, "odm:Description/odm:TranslatedText"));
            // Only the first DocumentRef of the comment is kept; its leaf ID and pages are copied
            // onto the comment.
            final DocumentReference reference = parseDocumentReference(commentDef);
            if(reference != null)
            {
                comment.setDocumentOid(reference.getDocumentId()).setPages(reference.getPages());
            }
            study.setComment(comment.getOid(), comment);
        }
        for(final Element methodDef : this.evaluator.selectElements(mdv, "odm:MethodDef"))
        {
            study.setMethod(strip(methodDef.attributeValue("OID"), prefixes().method()), parseMethod(methodDef));
        }
        // Codelists and dictionaries must be in the Study before the datasets are read, since
        // parseItemRef asks it whether a referenced codelist OID is really a dictionary.
        for(final Element codeListElement : this.evaluator.selectElements(mdv, "odm:CodeList"))
        {
            parseCodeList(study, codeListElement);
        }
        // Datasets come before value lists and where clauses, which find their source variable by
        // scanning the datasets already stored.
        for(final Element itemGroupDef : this.evaluator.selectElements(mdv, "odm:ItemGroupDef"))
        {
            study.setItemGroup(parseItemGroupDef(study, itemGroupDef));
        }
        for(final Element valueListDef : this.evaluator.selectElements(mdv, "def:ValueListDef"))
        {
            parseValueList(study, valueListDef);
        }
        for(final Element whereClauseDef : this.evaluator.selectElements(mdv, "def:WhereClauseDef"))
        {
            parseWhereClause(study, whereClauseDef);
        }
        // Result displays come last: they look up comments, datasets, where clauses and items that
        // must all be in the Study already.
        for(final Element resultDisplay : this.evaluator.selectElements(mdv, "arm:AnalysisResultDisplays/arm:ResultDisplay"))
        {
            parseResultDisplay(study, resultDisplay);
        }
        return study;
    }

    private void parseStudyInfo(Study study, Element mdvElement)
    {
        // Looked up by its own absolute path, so it is read whether or not a MetaDataVersion
        // exists; absent GlobalVariables leave name, description and protocol unset.
        final Element globalVariables = this.evaluator.selectSingleElement("/ODM/odm:Study/odm:GlobalVariables");
        if(globalVariables != null)
        {
            study.setName(text(globalVariables, "odm:StudyName"))
                 .setDescription(text(globalVariables, "odm:StudyDescription"))
                 .setProtocol(text(globalVariables, "odm:ProtocolName"));
        }
        if(mdvElement != null)
        {
            // Takes the xml:lang of a single TranslatedText found below the MetaDataVersion as the
            // language of the whole study; with none found the language is set to null.
            final Node language = this.evaluator.selectSingleNode(mdvElement, ".//odm:TranslatedText/@xml:lang");
            study.setLanguage(language != null ? language.getText() : null);
        }
    }

    /**
     * Define-XML 2.0 names the one standard of the study on the MetaDataVersion.
     */
    protected void parseStudyInfoVersionSpecific(Study study, Element metaDataVersionElement)
    {
        // Must accept null: parse calls this before its own null check.
        if(metaDataVersionElement != null)
        {
            // A missing attribute leaves the matching Study field null, since dom4j's
            // attributeValue returns null.
            study.setDefineVersion(metaDataVersionElement.attributeValue("DefineVersion"));
            study.setStandardName(metaDataVersionElement.attributeValue("StandardName"));
            study.setStandardVersion(metaDataVersionElement.attributeValue("StandardVersion"));
        }
    }

    /**
     * Hook run once per parse after the study info and before any ItemDef is read; overriding
     * versions can add standards to the Study there.
     */
    void parseStandardsVersionSpecific(Study study)
    {
        // Define-XML 2.0 has no def:Standards.
    }

    /**
     * Hook called with all terms in place just before the codelist is stored on the Study, so an
     * override can still change it; it is never called for external codelists, which become
     * dictionaries.
     */
    void parseCodeListVersionSpecific(CodeList codeList, Element codeListElement)
    {
        // Define-XML 2.0 adds nothing to a codelist.
    }

    /**
     * The description, the key variables and the class, which Define-XML 2.0 holds in the def:Class
     * attribute.
     */
    void parseItemGroup(Map<Integer, String> keyMap, ItemGroup itemGroup, Element itemGroupDefElement)
    {
        // Runs after every variable of the dataset has been added, so keyMap is complete when it
        // is read below.
        itemGroup.setDescription(text(itemGroupDefElement, "odm:Description/odm:TranslatedText"));
        // keyMap is a TreeMap keyed by KeySequence, so names join in key order whatever the
        // ItemRef order: KeySequence 2 for USUBJID and 1 for STUDYID give "STUDYID,USUBJID". With
        // no key variables the result is the empty string, not null.
        itemGroup.setKeys(String.join(",", keyMap.values()));
        // Version 2 reads the class from an attribute; a version that stores it elsewhere
        // overrides this method.
        itemGroup.setCategory(itemGroupDefElement.attributeValue("Class"));
        // strip passes null through, so a dataset with no CommentOID gets a null comment OID.
        itemGroup.setCommentOid(strip(itemGroupDefElement.attributeValue("CommentOID"), prefixes().comment()));
    }

    /**
     * Copies the ItemDef's own attributes and runs before addItemRefAttributesTo, which adds what
     * depends on where the item is referenced. isValueLevel is not read in version 2 and is passed
     * on for overrides.
     */
    void populateItemAttributes(Item item, Element itemDef, boolean isValueLevel)
    {
        item.setOID(strip(itemDef.attributeValue("OID"), prefixes().item()));
        item.setName(itemDef.attributeValue("Name"));
        item.setDataType(itemDef.attributeValue("DataType"));
        item.setLength(itemDef.attributeValue("Length"));
        item.setSignificantDigits(itemDef.attributeValue("SignificantDigits"));
        item.setFormat(itemDef.attributeValue("DisplayFormat"));
        item.setCommentOid(strip(itemDef.attributeValue("CommentOID"), prefixes().comment()));
        item.setLabel(text(itemDef, "odm:Description/odm:TranslatedText"));
        // element(String) returns only the first child of that name, so a second CodeListRef,
        // Origin or ValueListRef is ignored.
        final Element codeListRef = itemDef.element("CodeListRef");
        if(codeListRef != null)
        {
            item.setCodeListOid(strip(codeListRef.attributeValue("CodeListOID"), prefixes().codelist()));
        }
        final Element origin = itemDef.element("Origin");
        if(origin != null)
        {
            item.setOrigin(origin.attributeValue("Type"));
            // The origin's description text is stored as the predecessor, and only the pages of
            // the origin's first DocumentRef are kept, not its leaf ID.
            item.setPredecessor(text(origin, "odm:Description/odm:TranslatedText"));
            final DocumentReference reference = parseDocumentReference(origin);
            if(reference != null)
            {
                item.setPages(reference.getPages());
            }
        }
        final Element valueListRef = itemDef.element("ValueListRef");
        if(valueListRef != null)
        {
            item.setValueListOid(strip(valueListRef.attributeValue("ValueListOID"), prefixes().valuelist()));
        }
    }

    protected void addItemRefAttributesTo(Item item, Element itemRef, boolean isValueLevel)
    {
        // Order and mandatory are copied as raw attribute strings; only KeySequence is converted.
        item.setOrder(itemRef.attributeValue("OrderNumber"));
        item.setMandatory(itemRef.attributeValue("Mandatory"));
        final String keySequence = itemRef.attributeValue("KeySequence");
        // Trimmed and parsed as an Integer: " 3 " gives 3, while a non-numeric value throws
        // NumberFormatException out of parse. A missing attribute leaves it null, so the variable
        // is not a key.
        item.setKeySequence(keySequence != null ? Integer.valueOf(keySequence.trim()) : null);
        item.setMethodOid(strip(itemRef.attributeValue("MethodOID"), prefixes().method()));
        item.setRole(itemRef.attributeValue("Role"));
        final Element whereClauseRef = itemRef.element("WhereClauseRef");
        if(whereClauseRef != null)
        {
            item.setWhereClauseOid(strip(whereClauseRef.attributeValue("WhereClauseOID"), prefixes().whereClause()));
        }
    }

    private ItemGroup parseItemGroupDef(Study study, Element itemGroupDef)
    {
        final ItemGroup itemGroup = new ItemGroup()
                .setOID(strip(itemGroupDef.attributeValue("OID"), prefixes().itemGroup()))
                .setName(itemGroupDef.attributeValue("Name"))
                .setIsRepeating(itemGroupDef.attributeValue("Repeating"))
                .setIsReferenceData(itemGroupDef.attributeValue("IsReferenceData"))
                .setPurpose(itemGroupDef.attributeValue("Purpose"))
                .setStructure(itemGroupDef.attributeValue("Structure"));
        // Only the first leaf child is read, and only its href, as the file name; its title is not
        // used here.
        final Element leaf = itemGroupDef.element("leaf");
        if(leaf != null)
        {
            itemGroup.setFilename(leaf.attributeValue("href"));
        }
        // Collects key positions while the ItemRefs are read; a duplicate KeySequence keeps only
        // the later variable's name.
        final Map<Integer, String> keyMap = new TreeMap<>();
        for(final Element itemRef : itemGroupDef.elements("ItemRef"))
        {
            final Item item = parseItemRef(study, itemRef, false);
            if(item == null)
            {
                // An ItemRef whose ItemDef is absent is skipped, so the dataset simply lacks that
                // variable.
                continue;
            }
            if(item.getKeySequence() != null)
            {
                keyMap.put(item.getKeySequence(), item.getName());
            }
            itemGroup.add(item);
        }
        parseItemGroup(keyMap, itemGroup, itemGroupDef);
        return itemGroup;
    }

    /** The item of the ItemDef an ItemRef points at, or null when there is no such ItemDef. */
    private Item parseItemRef(Study study, Element itemRef, boolean isValueLevel)
    {
        // Looked up by the unstripped ItemOID, matching how the index was filled in parse.
        final Element itemDef = this.itemDefs.get(itemRef.attributeValue("ItemOID"));
        if(itemDef == null)
        {
            return null;
        }
        final Item item = new Item();
        // ItemDef attributes first, then ItemRef attributes, so an override of the ItemRef hook
        // can rely on the ItemDef fields being set.
        populateItemAttributes(item, itemDef, isValueLevel);
        addItemRefAttributesTo(item, itemRef, isValueLevel);
        // An item that names a dictionary rather than a codelist keeps it as its dictionary.
        if(study.getDictionary(item.getCodeListOid()) != null)
        {
            item.setDictionaryOid(item.getCodeListOid()).setCodeListOid(null);
        }
        return item;
    }

    private void parseValueList(Study study, Element valueListDef)
    {
        final ValueList valueList = new ValueList().setOid(strip(valueListDef.attributeValue("OID"), prefixes().valuelist()));
        for(final Element itemRef : valueListDef.elements("ItemRef"))
        {
            // Value-level items come from the same ItemDef index as dataset variables, flagged
            // with isValueLevel true.
            final Item item = parseItemRef(study, itemRef, true);
            if(item != null)
            {
                valueList.add(item);
            }
        }
        // The variable that refers to the value list is its source.
        for(final ItemGroup itemGroup : study.getItemGroups())
        {
            // Scans datasets in the Study's order and stops at the first variable whose
            // ValueListRef carries this OID; both sides were stripped with the same prefix, so
            // they compare directly. The list is then stored under the dataset and variable names
            // only.
            for(final Item item : itemGroup.getItems())
            {
                if(valueList.getOid().equals(item.getValueListOid()))
                {
                    valueList.setSourceItemGroupName(itemGroup.getName()).setSourceItemName(item.getName());
                    study.setValueList(itemGroup.getName(), item.getName(), valueList);
                    return;
                }
            }
        }
        // Reached only when no variable refers to the list; it is then stored under its stripped
        // OID instead.
        study.setValueList(valueList.getOid(), valueList);
    }

    private void parseWhereClause(Study study, Element whereClauseDef)
    {
        final WhereClause whereClause = new WhereClause()
                .setOid(strip(whereClauseDef.attributeValue("OID"), prefixes().whereClause()))
                .setCommentOid(strip(whereClauseDef.attributeValue("CommentOID"), prefixes().comment()));
        for(final Element rangeCheckElement : whereClauseDef.elements("RangeCheck"))
        {
            final RangeCheck rangeCheck = new RangeCheck()
                    .setComparator(rangeCheckElement.attributeValue("Comparator"))
                    .setSoftHard(rangeCheckElement.attributeValue("SoftHard"));
            // Stripped with the item prefix so it matches the OIDs that populateItemAttributes
            // stored on the variables.
            final String itemOid = strip(rangeCheckElement.attributeValue("ItemOID"), prefixes().item());
            rangeCheck.setItemOid(itemOid);
            // The dataset and name of the checked variable, when a dataset holds it.
            for(final ItemGroup itemGroup : study.getItemGroups())
            {
                // The null test avoids calling equals on a missing ItemOID; such a check matches
                // no variable.
                final Item item = itemGroup.getItems().stream()
                        .filter(i -> itemOid != null && itemOid.equals(i.getOID()))
                        .findFirst().orElse(null);
                if(item != null)
                {
                    // On a match the item OID is replaced by the variable name and the dataset OID
                    // is added: item OID DM.SEX in dataset DM gives dataset DM and item SEX. The
                    // break leaves the dataset loop, so the first dataset in Study order wins.
                    // With no match, such as a value-level item, the check keeps the stripped OID
                    // and no dataset.
                    rangeCheck.setItemGroupOid(itemGroup.getOID()).setItemOid(item.getName());
                    break;
                }
            }
            for(final Element checkValue : rangeCheckElement.elements("CheckValue"))
            {
                // Values are added in document order, one per CheckValue, as their text.
                rangeCheck.addValue(checkValue.getText());
            }
            whereClause.add(rangeCheck);
        }
        study.setWhereClause(whereClause.getOid(), whereClause);
    }

    private void parseCodeList(Study study, Element codeListElement)
    {
        final String oid = strip(codeListElement.attributeValue("OID"), prefixes().codelist());
        // A codelist with an ExternalCodeList child becomes a Dictionary keyed by the same
        // stripped OID and is not stored as a codelist; the early return also skips the version
        // hook.
        final Element external = codeListElement.element("ExternalCodeList");
        if(external != null)
        {
            study.setDictionary(oid, new Dictionary()
                    .setOid(oid)
                    .setName(codeListElement.attributeValue("Name"))
                    .setDataType(codeListElement.attributeValue("DataType"))
                    .setDictionary(external.attributeValue("Dictionary"))
                    .setVersion(external.attributeValue("Version")));
            return;
        }
        final CodeList codeList = new CodeList()
                .setOid(oid)
                .setName(codeListElement.attributeValue("Name"))
                .setDataType(codeListElement.attributeValue("DataType"))
                .setCode(aliasName(codeListElement));
        // getName is the local name, so both term kinds match whatever namespace prefix the file
        // uses; any other child, such as an Alias, is skipped. Terms are put in document order.
        for(final Element term : codeListElement.elements())
        {
            if("CodeListItem".equals(term.getName()) || "EnumeratedItem".equals(term.getName()))
            {
                codeList.put(new CodeListItem()
                        .setCodedValue(term.attributeValue("CodedValue"))
                        .setDecodedValue(text(term, "odm:Decode/odm:TranslatedText"))
                        .setOrder(term.attributeValue("OrderNumber"))
                        .setExtendedValue(term.attributeValue("ExtendedValue"))
                        .setCode(aliasName(term)));
            }
        }
        parseCodeListVersionSpecific(codeList, codeListElement);
        study.setCodeList(codeList);
    }

    private Method parseMethod(Element methodDef)
    {
        final Method method = new Method()
                .setOid(strip(methodDef.attributeValue("OID"), prefixes().method()))
                .setName(methodDef.attributeValue("Name"))
                .setType(methodDef.attributeValue("Type"))
                .setDescription(text(methodDef, "odm:Description/odm:TranslatedText"));
        final DocumentReference reference = parseDocumentReference(methodDef);
        if(reference != null)
        {
            method.setDocumentOid(reference.getDocumentId()).setPages(reference.getPages());
        }
        // Only the first FormalExpression is read; getText gives its text content as the
        // expression code, with Context as the context.
        final Element expression = methodDef.element("FormalExpression");
        if(expression != null)
        {
            method.setExpressionContext(expression.attributeValue("Context")).setExpressionCode(expression.getText());
        }
        return method;
    }

    private void parseResultDisplay(Study study, Element resultDisplayElement)
    {
        final ResultDisplay resultDisplay = new ResultDisplay()
                .setOID(strip(resultDisplayElement.attributeValue("OID"), prefixes().resultDisplay()))
                .setName(resultDisplayElement.attributeValue("Name"))
                .setDescription(description(resultDisplayElement))
                .setDocumentReference(parseDocumentReference(resultDisplayElement));
        for(final Element resultElement : resultDisplayElement.elements("AnalysisResult"))
        {
            // ParameterOID is stripped with the item prefix, like any other variable OID.
            final AnalysisResult analysisResult = new AnalysisResult()
                    .setOid(strip(resultElement.attributeValue("OID"), prefixes().analysisResult()))
                    .setParameterOid(strip(resultElement.attributeValue("ParameterOID"), prefixes().item()))
                    .setAnalysisReason(resultElement.attributeValue("AnalysisReason"))
                    .setAnalysisPurpose(resultElement.attributeValue("AnalysisPurpose"))
                    .setDescription(description(resultElement));
            final Element datasetsElement = resultElement.element("AnalysisDatasets");
            if(datasetsElement != null)
            {
                final AnalysisDatasets analysisDatasets = new AnalysisDatasets()
                        .setCommentOid(strip(datasetsElement.attributeValue("CommentOID"), prefixes().comment()));
                // Resolved at once from the comments read earlier in parse, so a CommentDef placed
                // after the displays in the file is still found.
                analysisDatasets.setComment(study.getComment(analysisDatasets.getCommentOid()));
                for(final Element datasetElement : datasetsElement.elements("AnalysisDataset"))
                {
                    final AnalysisDataset analysisDataset = new AnalysisDataset()
                            .setItemGroup(study.getItemGroupByOID(strip(datasetElement.attributeValue("ItemGroupOID"), prefixes().itemGroup())));
                    final Element whereClauseRef = datasetElement.element("WhereClauseRef");
                    if(whereClauseRef != null)
                    {
                        // Likewise the where clause object, not its OID; all where clauses were
                        // read before the displays.
                        analysisDataset.setWhereClause(study.getWhereClause(strip(whereClauseRef.attributeValue("WhereClauseOID"), prefixes().whereClause())));
                    }
                    for(final Element variableElement : datasetElement.elements("AnalysisVariable"))
                    {
                        final Item item = study.getItemByOID(strip(variableElement.attributeValue("ItemOID"), prefixes().item()));
                        // An AnalysisVariable whose item the Study cannot find is left out rather
                        // than added empty.
                        if(item != null)
                        {
                            analysisDataset.getAnalysisVariables().add(new AnalysisVariable().setItem(item));
                        }
                    }
                    analysisDatasets.add(analysisDataset);
                }
                analysisResult.setAnalysisDatasets(analysisDatasets);
            }
            final Element documentationElement = resultElement.element("Documentation");
            if(documentationElement != null)
            {
                final Documentation documentation = new Documentation().setDescription(description(documentationElement));
                for(final Element documentRef : documentationElement.elements("DocumentRef"))
                {
                    // Every DocumentRef of the documentation is kept, unlike the other elements
                    // here, which keep only the first.
                    documentation.addDocumentReference(documentReference(documentRef));
                }
                analysisResult.setDocumentation(documentation);
            }
            final Element codeElement = resultElement.element("ProgrammingCode");
            if(codeElement != null)
            {
                // Code text comes from the arm:Code child; the code's first DocumentRef becomes
                // its reference.
                analysisResult.setProgrammingCode(new ProgrammingCode()
                        .setContext(codeElement.attributeValue("Context"))
                        .setCode(text(codeElement, "arm:Code"))
                        .setDocumentReference(parseDocumentReference(codeElement)));
            }
            resultDisplay.add(analysisResult);
        }
        study.setResultDisplay(resultDisplay.getOID(), resultDisplay);
    }

    /** The first def:DocumentRef of the element, or null. */
    private DocumentReference parseDocumentReference(Element parent)
    {
        // When the child is absent the caller gets null and leaves document ID and pages unset.
        final Element documentRef = parent.element("DocumentRef");
        return documentRef != null ? documentReference(documentRef) : null;
    }

    private DocumentReference documentReference(Element documentRef)
    {
        final DocumentReference reference = new DocumentReference()
                .setDocumentId(strip(documentRef.attributeValue("leafID"), prefixes().leaf()));
        final Element pageRef = documentRef.element("PDFPageRef");
        if(pageRef != null)
        {
            // PageRefs wins when present; otherwise the range is built from FirstPage and
            // LastPage, so FirstPage 12 and LastPage 14 give "12-14". With no PDFPageRef the pages
            // stay unset.
            reference.setPages(pageRef.attributeValue("PageRefs") != null ? pageRef.attributeValue("PageRefs")
                    : pageRef.attributeValue("FirstPage") + "-" + pageRef.attributeValue("LastPage"));
        }
        return reference;
    }

    private Description description(Element parent)
    {
        final String text = text(parent, "odm:Description/odm:TranslatedText");
        // Null rather than an empty Description when there is no text, so callers set null.
        return text != null ? new Description().setText(text) : null;
    }

    private String aliasName(Element parent)
    {
        // Only an Alias whose Context equals nci:ExtCodeID exactly, case included, counts; the
        // first such Name is returned, or null when none.
        final List<Element> aliases = parent.elements("Alias");
        return aliases.stream()
                .filter(a -> Strings.CS.equals("nci:ExtCodeID", a.attributeValue("Context")))
                .map(a -> a.attributeValue("Name"))
                .findFirst().orElse(null);
    }

    private String text(Element parent, String xpath)
    {
        // XPath relative to parent; the selected node's text is returned, or null when nothing
        // matches.
        final Node node = this.evaluator.selectSingleNode(parent, xpath);
        return node != null ? node.getText() : null;
    }

    private DefineMetadata.Prefixes prefixes()
    {
        return this.metadata.getPrefixes();
    }

    private static String strip(String oid, String prefix)
    {
        // Case-sensitive prefix removal: "IG.DM" with "IG." gives "DM", "ig.DM" is returned
        // unchanged, and a null OID stays null.
        return Strings.CS.removeStart(oid, prefix);
    }
}
