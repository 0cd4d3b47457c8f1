package net.sollatro.define;

import java.io.IOException;
import java.io.OutputStream;
import java.time.OffsetDateTime;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import net.sollatro.define.models.CodeList;
import net.sollatro.define.models.CodeListItem;
import net.sollatro.define.models.Comment;
import net.sollatro.define.models.DefineMetadata;
import net.sollatro.define.models.Dictionary;
import net.sollatro.define.models.Document;
import net.sollatro.define.models.DocumentReference;
import net.sollatro.define.models.Item;
import net.sollatro.define.models.ItemGroup;
import net.sollatro.define.models.Method;
import net.sollatro.define.models.RangeCheck;
import net.sollatro.define.models.Standard;
import net.sollatro.define.models.Study;
import net.sollatro.define.models.ValueList;
import net.sollatro.define.models.WhereClause;
import net.sollatro.define.models.arm.AnalysisDataset;
import net.sollatro.define.models.arm.AnalysisResult;
import net.sollatro.define.models.arm.AnalysisVariable;
import net.sollatro.define.models.arm.ResultDisplay;
import net.sollatro.define.util.Orders;

import org.apache.commons.lang3.StringUtils;
import org.dom4j.DocumentHelper;
import org.dom4j.Element;
import org.dom4j.Namespace;
import org.dom4j.QName;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.XMLWriter;

/**
 * Writes a define.xml (2.0 or 2.1, with ARM) from a Study. OIDs carry the define prefixes of the
 * study's metadata ("IG.", "IT.", "CL." ...), which the define reader strips again.
 */
public class DefineGenerator
{
  private final Study study;
  private final Metadata metadata;
  private final DefineMetadata define;
  private final DefineMetadata.Prefixes prefixes;
  private final Namespace def;
  private final Namespace arm;
  private final boolean v21;

  public DefineGenerator(Study study, Metadata metadata)
  {
    this.study = study;
    // An empty Metadata yields null originator and source system, so those ODM attributes are
    // simply skipped.
    this.metadata = metadata != null ? metadata : new Metadata();
    // A study without its own define metadata is written as define 2.1.
    this.define = study.getDefineMetadata() != null ? study.getDefineMetadata() : DefineMetadata.V2_1;
    this.prefixes = define.getPrefixes();
    this.def = Namespace.get(define.getNamespaces().defPrefix(), define.getNamespaces().defURI());
    this.arm = Namespace.get(define.getNamespaces().armPrefix(), define.getNamespaces().armURI());
    // When true, 2.1-only content is written, such as def:Context, the Standards block,
    // StandardOID and HasNoData. When false, 2.0 content is used instead, such as StandardName and
    // StandardVersion on MetaDataVersion and def:Class as an attribute.
    this.v21 = define.supportsMultipleStandards();
  }

  /**
   * Writes the define.xml of the study, UTF-8 and indented, to the stream; the stream stays open.
   */
  public static void generate(Study study, Metadata metadata, OutputStream outputStream) throws IOException
  {
    XMLWriter writer = new XMLWriter(outputStream, OutputFormat.createPrettyPrint());
    writer.write(new DefineGenerator(study, metadata).toDocument());
    writer.flush();
  }

  public org.dom4j.Document toDocument()
  {
    DefineMetadata.Namespaces namespaces = define.getNamespaces();
    org.dom4j.Document document = DocumentHelper.createDocument();
    document.addProcessingInstruction("xml-stylesheet", "type=\"text/xsl\" href=\"" + define.getStylesheet() + "\"");
    // Uses the local offset with fractional seconds cut off, so the value has the form
    // yyyy-MM-ddTHH:mm:ss plus an offset such as +01:00.
    String now = OffsetDateTime.now().truncatedTo(ChronoUnit.SECONDS).format(DateTimeFormatter.ISO_OFFSET_DATE_TIME);
    // The root takes the ODM URI as its default namespace, and the xlink, def and arm prefixes are
    // declared here once so every descendant reuses them.
    Element odm = document.addElement(new QName("ODM", Namespace.get(namespaces.odmURI())));
    odm.add(Namespace.get(namespaces.xlinkPrefix(), namespaces.xlinkURI()));
    odm.add(def);
    odm.add(arm);
    odm.addAttribute("ODMVersion", define.getOdmMetadataVersion());
    odm.addAttribute("FileType", "Snapshot");
    // A null study name gives just "DEF.", since defaultString turns it into an empty string.
    odm.addAttribute("FileOID", "DEF." + StringUtils.defaultString(study.getName()));
    odm.addAttribute("CreationDateTime", now);
    attribute(odm, "Originator", metadata.getOriginator());
    attribute(odm, "SourceSystem", metadata.getSourceSystem());
    if (v21)
      odm.addAttribute(new QName("Context", def), "Submission");

    Element studyElement = odm.addElement("Study", namespaces.odmURI());
    studyElement.addAttribute("OID", StringUtils.defaultString(study.getName()));
    Element globalVariables = element(studyElement, "GlobalVariables");
    element(globalVariables, "StudyName").setText(StringUtils.defaultString(study.getName()));
    element(globalVariables, "StudyDescription").setText(StringUtils.defaultString(study.getDescription()));
    element(globalVariables, "ProtocolName").setText(StringUtils.defaultString(study.getProtocol()));

    Element mdv = element(studyElement, "MetaDataVersion");
    // The MetaDataVersion OID is the study name behind the metadata-version prefix, and the same
    // defaulted name feeds the Name text.
    mdv.addAttribute("OID", prefixes.metaDataVersion() + StringUtils.defaultString(study.getName()));
    mdv.addAttribute("Name", "Study " + StringUtils.defaultString(study.getName()) + ", Data Definitions");
    attribute(mdv, "Description", study.getDescription());
    mdv.addAttribute(new QName("DefineVersion", def), define.asVersion().toString());
    // A 2.1 file refers to a study comment here, while a 2.0 file names its single standard on
    // MetaDataVersion.
    if (v21)
      attribute(mdv, new QName("CommentOID", def), oid(prefixes.comment(), study.getCommentOid()));
    else {
      attribute(mdv, new QName("StandardName", def), study.getStandardName());
      attribute(mdv, new QName("StandardVersion", def), study.getStandardVersion());
    }

    // The Standards element is only created when there is at least one standard, so no empty
    // container is written.
    if (v21 && !study.getStandards().isEmpty())
      writeStandards(element(mdv, new QName("Standards", def)));
    // The children of MetaDataVersion come out in the order of these loops, so reordering them
    // changes the element order in the file.
    for (ValueList valueList : study.getValueLists())
      writeValueList(mdv, valueList);
    for (WhereClause whereClause : study.getWhereClauses())
      writeWhereClause(mdv, whereClause);
    for (ItemGroup itemGroup : study.getItemGroups())
      writeItemGroup(mdv, itemGroup);
    // All ItemDefs follow all ItemGroupDefs: first the dataset-level variables, then the
    // value-level items of every value list.
    for (ItemGroup itemGroup : study.getItemGroups())
      for (Item item : itemGroup.getItems())
        writeItem(mdv, item);
    for (ValueList valueList : study.getValueLists())
      for (Item item : valueList.getItems())
        writeItem(mdv, item);
    for (CodeList codeList : study.getCodeLists())
      writeCodeList(mdv, codeList);
    for (Dictionary dictionary : study.getDictionaries())
      writeDictionary(mdv, dictionary);
    for (Method method : study.getMethods())
      writeMethod(mdv, method);
    for (Comment comment : study.getComments())
      writeComment(mdv, comment);
    // These leaves are the targets of the DocumentRef leafIDs that methods, comments and analysis
    // results point to.
    for (Document leaf : study.getDocuments())
      writeLeaf(mdv, leaf.getOid(), leaf.getHref(), leaf.getTitle());
    if (!study.getResultDisplays().isEmpty())
      writeResultDisplays(element(mdv, new QName("AnalysisResultDisplays", arm)));
    return document;
  }

  private void writeStandards(Element standards)
  {
    for (Standard standard : study.getStandards()) {
      Element element = element(standards, new QName("Standard", def));
      element.addAttribute("OID", oid(prefixes.standard(), standard.getOid()));
      attribute(element, "Name", standard.getName());
      attribute(element, "Type", standard.getType());
      attribute(element, "PublishingSet", standard.getPublishingSet());
      attribute(element, "Version", standard.getVersion());
      attribute(element, "Status", standard.getStatus());
      attribute(element, new QName("CommentOID", def), oid(prefixes.comment(), standard.getCommentOid()));
    }
  }

  private void writeValueList(Element mdv, ValueList valueList)
  {
    Element element = element(mdv, new QName("ValueListDef", def));
    element.addAttribute("OID", oid(prefixes.valuelist(), valueList.getOid()));
    // The items are sorted into a new list, so the value list's own item order is left unchanged.
    List<Item> items = valueList.getItems().stream().sorted(Orders.VALUE_LEVEL_ITEM).collect(Collectors.toList());
    for (Item item : items) {
      Element itemRef = writeItemRef(element, item);
      // Every value-level ItemRef gets a WhereClauseRef child. It reuses the ItemRef returned by
      // writeItemRef, so it follows that ItemRef's attributes.
      Element whereClauseRef = element(itemRef, new QName("WhereClauseRef", def));
      whereClauseRef.addAttribute("WhereClauseOID", oid(prefixes.whereClause(), item.getWhereClauseOid()));
    }
  }

  private void writeWhereClause(Element mdv, WhereClause whereClause)
  {
    Element element = element(mdv, new QName("WhereClauseDef", def));
    element.addAttribute("OID", oid(prefixes.whereClause(), whereClause.getOid()));
    attribute(element, new QName("CommentOID", def), oid(prefixes.comment(), whereClause.getCommentOid()));
    for (RangeCheck rangeCheck : whereClause.getRangeChecks()) {
      Element check = element(element, "RangeCheck");
      check.addAttribute("Comparator", rangeCheck.getComparator());
      check.addAttribute("SoftHard", rangeCheck.getSoftHard());
      // Range checks hold the item name: the item OID is the dataset OID and the name.
      check.addAttribute(new QName("ItemOID", def),
          oid(prefixes.item(), rangeCheck.getItemGroupOid() + "." + rangeCheck.getItemOid()));
      for (String value : rangeCheck.getValues())
        element(check, "CheckValue").setText(value);
    }
  }

  private void writeItemGroup(Element mdv, ItemGroup itemGroup)
  {
    Element element = element(mdv, "ItemGroupDef");
    element.addAttribute("OID", oid(prefixes.itemGroup(), itemGroup.getOID()));
    element.addAttribute("Name", itemGroup.getName());
    // Repeating is required, so a blank value is written as "No".
    element.addAttribute("Repeating", StringUtils.defaultIfBlank(itemGroup.getIsRepeating(), "No"));
    attribute(element, "IsReferenceData", itemGroup.getIsReferenceData());
    // The SAS dataset name is always the same as Name.
    attribute(element, "SASDatasetName", itemGroup.getName());
    attribute(element, "Purpose", itemGroup.getPurpose());
    attribute(element, new QName("Structure", def), itemGroup.getStructure());
    if (!v21)
      attribute(element, new QName("Class", def), itemGroup.getCategory());
    attribute(element, new QName("CommentOID", def), oid(prefixes.comment(), itemGroup.getCommentOid()));
    if (v21) {
      attribute(element, new QName("StandardOID", def), oid(prefixes.standard(), itemGroup.getStandardOid()));
      attribute(element, new QName("IsNonStandard", def), itemGroup.getNonStandard());
      attribute(element, new QName("HasNoData", def), itemGroup.getHasNoDataString());
    }
    // The leaf ID is built from the dataset name, not the file name. For example, name "DM" with
    // file "dm.xpt" gives the leaf prefix plus "DM" here. The leaf below is then given ID leaf
    // prefix plus "DM", with href and title both set to "dm.xpt".
    String leafId = StringUtils.isNotBlank(itemGroup.getFilename()) ? prefixes.leaf() + itemGroup.getName() : null;
    attribute(element, new QName("ArchiveLocationID", def), leafId);
    description(element, itemGroup.getDescription());
    // Order within the dataset follows Orders.ITEM, not the order of the study's item list.
    for (Item item : itemGroup.getItems().stream().sorted(Orders.ITEM).collect(Collectors.toList()))
      writeItemRef(element, item);
    // In 2.1 the class is a child element written after the ItemRefs, together with its
    // subclasses, instead of the 2.0 attribute. A blank category writes no Class at all.
    if (v21 && StringUtils.isNotBlank(itemGroup.getCategory())) {
      Element classElement = element(element, new QName("Class", def));
      classElement.addAttribute("Name", itemGroup.getCategory());
      for (String subClass : itemGroup.getSubcategories())
        element(classElement, new QName("SubClass", def)).addAttribute("Name", subClass);
    }
    // The leaf is the last child, and it is only written when a file name made leafId non-null.
    if (leafId != null)
      writeLeaf(element, itemGroup.getName(), itemGroup.getFilename(), itemGroup.getFilename());
  }

  private Element writeItemRef(Element parent, Item item)
  {
    Element itemRef = element(parent, "ItemRef");
    itemRef.addAttribute("ItemOID", oid(prefixes.item(), item.getOID()));
    attribute(itemRef, "OrderNumber", item.getOrder());
    // Mandatory is always written, with "No" used when the value is blank.
    itemRef.addAttribute("Mandatory", StringUtils.defaultIfBlank(item.getMandatory(), "No"));
    // A null key sequence becomes a null string, so the attribute helper leaves KeySequence out.
    attribute(itemRef, "KeySequence", Objects.toString(item.getKeySequence(), null));
    attribute(itemRef, "MethodOID", oid(prefixes.method(), item.getMethodOid()));
    attribute(itemRef, "Role", item.getRole());
    if (v21) {
      attribute(itemRef, new QName("IsNonStandard", def), item.getNonStandard());
      attribute(itemRef, new QName("HasNoData", def), item.getHasNoDataString());
    }
    // The ItemRef is returned so writeValueList can hang a WhereClauseRef under it.
    return itemRef;
  }

  private void writeItem(Element mdv, Item item)
  {
    Element element = element(mdv, "ItemDef");
    element.addAttribute("OID", oid(prefixes.item(), item.getOID()));
    element.addAttribute("Name", item.getName());
    element.addAttribute("DataType", item.getDataType());
    attribute(element, "Length", item.getLength());
    attribute(element, "SignificantDigits", item.getSignificantDigits());
    // Takes the text before the first dot, so "VSORRES.SYSBP" gives "VSORRES" and a name without a
    // dot is used whole.
    attribute(element, "SASFieldName", StringUtils.substringBefore(item.getName(), "."));
    attribute(element, new QName("DisplayFormat", def), item.getFormat());
    attribute(element, new QName("CommentOID", def), oid(prefixes.comment(), item.getCommentOid()));
    description(element, item.getLabel());
    // Falls back to the dictionary OID. Both get the codelist prefix because dictionaries are also
    // written as CodeList elements, so the reference resolves either way.
    String codeListOid = StringUtils.defaultIfBlank(item.getCodeListOid(), item.getDictionaryOid());
    if (StringUtils.isNotBlank(codeListOid))
      element(element, "CodeListRef").addAttribute("CodeListOID", oid(prefixes.codelist(), codeListOid));
    // Origin is written only when its type is set. Source is added only in 2.1, and a predecessor
    // becomes the Origin's Description.
    if (StringUtils.isNotBlank(item.getOrigin())) {
      Element origin = element(element, new QName("Origin", def));
      origin.addAttribute("Type", item.getOrigin());
      if (v21)
        attribute(origin, "Source", item.getSource());
      if (StringUtils.isNotBlank(item.getPredecessor()))
        description(origin, item.getPredecessor());
    }
    if (StringUtils.isNotBlank(item.getValueListOid()))
      element(element, new QName("ValueListRef", def)).addAttribute("ValueListOID", oid(prefixes.valuelist(), item.getValueListOid()));
  }

  private void writeCodeList(Element mdv, CodeList codeList)
  {
    Element element = element(mdv, "CodeList");
    element.addAttribute("OID", oid(prefixes.codelist(), codeList.getOid()));
    element.addAttribute("Name", codeList.getName());
    // DataType is required on CodeList, so a blank value becomes "text".
    element.addAttribute("DataType", StringUtils.defaultIfBlank(codeList.getDataType(), "text"));
    if (v21) {
      attribute(element, new QName("IsNonStandard", def), codeList.getNonStandard());
      attribute(element, new QName("StandardOID", def), oid(prefixes.standard(), codeList.getStandardOid()));
      attribute(element, new QName("CommentOID", def), oid(prefixes.comment(), codeList.getCommentOid()));
    }
    List<CodeListItem> items = codeList.getCodelistItems().stream().sorted(Orders.CODELISTITEM).collect(Collectors.toList());
    // Terms with a decode are CodeListItems; a codelist without any decode lists EnumeratedItems.
    boolean decoded = items.stream().anyMatch(i -> StringUtils.isNotBlank(i.getDecodedValue()));
    for (CodeListItem item : items) {
      Element term = element(element, decoded ? "CodeListItem" : "EnumeratedItem");
      term.addAttribute("CodedValue", item.getCodedValue());
      attribute(term, "OrderNumber", item.getOrder());
      attribute(term, new QName("ExtendedValue", def), item.getExtendedValue());
      // Once any term has a decode, all terms are written this way, and those without one get an
      // empty Decode text.
      if (decoded) {
        Element decode = element(term, "Decode");
        translatedText(decode, StringUtils.defaultString(item.getDecodedValue()));
      }
      alias(term, item.getCode());
    }
    // The codelist's own alias follows all of its terms.
    alias(element, codeList.getCode());
  }

  private void writeDictionary(Element mdv, Dictionary dictionary)
  {
    // Uses the codelist prefix so an ItemDef whose CodeListRef came from getDictionaryOid points
    // at this element.
    Element element = element(mdv, "CodeList");
    element.addAttribute("OID", oid(prefixes.codelist(), dictionary.getOid()));
    element.addAttribute("Name", dictionary.getName());
    element.addAttribute("DataType", StringUtils.defaultIfBlank(dictionary.getDataType(), "text"));
    Element external = element(element, "ExternalCodeList");
    external.addAttribute("Dictionary", dictionary.getDictionary());
    attribute(external, "Version", dictionary.getVersion());
  }

  private void writeMethod(Element mdv, Method method)
  {
    Element element = element(mdv, "MethodDef");
    element.addAttribute("OID", oid(prefixes.method(), method.getOid()));
    // A blank name falls back to the method OID, and a blank type becomes "Computation".
    element.addAttribute("Name", StringUtils.defaultIfBlank(method.getName(), method.getOid()));
    element.addAttribute("Type", StringUtils.defaultIfBlank(method.getType(), "Computation"));
    // defaultString makes sure a Description is always written, even when empty, because
    // description only skips null.
    description(element, StringUtils.defaultString(method.getDescription()));
    if (StringUtils.isNotBlank(method.getExpressionCode())) {
      Element expression = element(element, "FormalExpression");
      attribute(expression, "Context", method.getExpressionContext());
      expression.setText(method.getExpressionCode());
    }
    // Writes nothing when the method has no document OID.
    documentRef(element, method.getDocumentOid(), method.getPages());
  }

  private void writeComment(Element mdv, Comment comment)
  {
    Element element = element(mdv, new QName("CommentDef", def));
    element.addAttribute("OID", oid(prefixes.comment(), comment.getOid()));
    // As with methods, the Description is always present and the DocumentRef is only added for a
    // non-blank document OID.
    description(element, StringUtils.defaultString(comment.getDescription()));
    documentRef(element, comment.getDocumentOid(), comment.getPages());
  }

  private void writeLeaf(Element parent, String id, String href, String title)
  {
    Element leaf = element(parent, new QName("leaf", def));
    // The ID gets the leaf prefix here, so callers pass unprefixed IDs. This matches
    // ArchiveLocationID and DocumentRef leafID, which add the same prefix.
    leaf.addAttribute("ID", oid(prefixes.leaf(), id));
    // href lives in the xlink namespace declared on the root, and a null href is written as an
    // empty string.
    leaf.addAttribute(new QName("href", Namespace.get(define.getNamespaces().xlinkPrefix(), define.getNamespaces().xlinkURI())),
        StringUtils.defaultString(href));
    element(leaf, new QName("title", def)).setText(StringUtils.defaultString(title));
  }

  private void writeResultDisplays(Element displays)
  {
    for (ResultDisplay resultDisplay : study.getResultDisplays()) {
      Element display = element(displays, new QName("ResultDisplay", arm));
      display.addAttribute("OID", oid(prefixes.resultDisplay(), resultDisplay.getOID()));
      display.addAttribute("Name", resultDisplay.getName());
      // The display description is optional, so nothing is written when it is null.
      if (resultDisplay.getDescription() != null)
        description(display, resultDisplay.getDescription().getText());
      documentRef(display, resultDisplay.getDocumentReference());
      for (AnalysisResult analysisResult : resultDisplay.getAnalysisResults())
        writeAnalysisResult(display, analysisResult);
    }
  }

  private void writeAnalysisResult(Element display, AnalysisResult analysisResult)
  {
    Element result = element(display, new QName("AnalysisResult", arm));
    result.addAttribute("OID", oid(prefixes.analysisResult(), analysisResult.getOid()));
    // The parameter is a variable, so it carries the item prefix. A blank ParameterOID is left
    // out.
    attribute(result, "ParameterOID", oid(prefixes.item(), analysisResult.getParameterOid()));
    attribute(result, "AnalysisReason", analysisResult.getAnalysisReason());
    attribute(result, "AnalysisPurpose", analysisResult.getAnalysisPurpose());
    if (analysisResult.getDescription() != null)
      description(result, analysisResult.getDescription().getText());
    // AnalysisDatasets is written whenever the object exists, even if it holds no datasets.
    if (analysisResult.getAnalysisDatasets() != null) {
      Element datasets = element(result, new QName("AnalysisDatasets", arm));
      attribute(datasets, new QName("CommentOID", def), oid(prefixes.comment(), analysisResult.getAnalysisDatasets().getCommentOid()));
      for (AnalysisDataset analysisDataset : analysisResult.getAnalysisDatasets().getDatasets()) {
        Element dataset = element(datasets, new QName("AnalysisDataset", arm));
        // The dataset and variable OIDs are read from the referenced ItemGroup and Item objects,
        // so those references must be set.
        dataset.addAttribute("ItemGroupOID", oid(prefixes.itemGroup(), analysisDataset.getItemGroup().getOID()));
        if (analysisDataset.getWhereClause() != null)
          element(dataset, new QName("WhereClauseRef", def))
              .addAttribute("WhereClauseOID", oid(prefixes.whereClause(), analysisDataset.getWhereClause().getOid()));
        for (AnalysisVariable variable : analysisDataset.getAnalysisVariables())
          element(dataset, new QName("AnalysisVariable", arm)).addAttribute("ItemOID", oid(prefixes.item(), variable.getItem().getOID()));
      }
    }
    if (analysisResult.getDocumentation() != null) {
      Element documentation = element(result, new QName("Documentation", arm));
      if (analysisResult.getDocumentation().getDescription() != null)
        description(documentation, analysisResult.getDocumentation().getDescription().getText());
      for (DocumentReference reference : analysisResult.getDocumentation().getDocumentReferences())
        documentRef(documentation, reference);
    }
    // Code text is written only when it is non-blank. The Context attribute and the DocumentRef
    // are each handled on their own, so either may appear without the code.
    if (analysisResult.getProgrammingCode() != null) {
      Element code = element(result, new QName("ProgrammingCode", arm));
      attribute(code, "Context", analysisResult.getProgrammingCode().getContext());
      if (StringUtils.isNotBlank(analysisResult.getProgrammingCode().getCode()))
        element(code, new QName("Code", arm)).setText(analysisResult.getProgrammingCode().getCode());
      documentRef(code, analysisResult.getProgrammingCode().getDocumentReference());
    }
  }

  private void documentRef(Element parent, DocumentReference reference)
  {
    if (reference != null)
      documentRef(parent, reference.getDocumentId(), reference.getPages());
  }

  /**
   * Skips a blank document OID entirely. A PDFPageRef, always of type PhysicalRef, is added only
   * when page text is present, and that text is copied as is.
   */
  private void documentRef(Element parent, String documentOid, String pages)
  {
    if (StringUtils.isBlank(documentOid))
      return;
    Element documentRef = element(parent, new QName("DocumentRef", def));
    documentRef.addAttribute("leafID", oid(prefixes.leaf(), documentOid));
    if (StringUtils.isNotBlank(pages)) {
      Element pageRef = element(documentRef, new QName("PDFPageRef", def));
      pageRef.addAttribute("PageRefs", pages);
      pageRef.addAttribute("Type", "PhysicalRef");
    }
  }

  private void alias(Element parent, String code)
  {
    // Writes nothing for a blank code, so terms and code lists without an NCI code get no Alias.
    if (StringUtils.isNotBlank(code)) {
      Element alias = element(parent, "Alias");
      alias.addAttribute("Context", "nci:ExtCodeID");
      alias.addAttribute("Name", code);
    }
  }

  private void description(Element parent, String text)
  {
    // Only null is skipped. An empty string still produces an empty Description, which the callers
    // rely on when they pass defaultString.
    if (text != null)
      translatedText(element(parent, "Description"), text);
  }

  private void translatedText(Element parent, String text)
  {
    Element translatedText = element(parent, "TranslatedText");
    // xml:lang comes from the study language, and "en" is used when it is blank.
    translatedText.addAttribute(new QName("lang", Namespace.XML_NAMESPACE), StringUtils.defaultIfBlank(study.getLanguage(), "en"));
    translatedText.setText(text);
  }

  private Element element(Element parent, String name)
  {
    // Plain names are created in the ODM namespace, which the root declares as the default, so
    // they are written without a prefix. Elements in def or arm go through the QName overload
    // instead.
    return parent.addElement(name, define.getNamespaces().odmURI());
  }

  private static Element element(Element parent, QName name)
  {
    return parent.addElement(name);
  }

  private static String oid(String prefix, String oid)
  {
    // Returns null for a blank OID so the attribute helpers drop it. For example, prefix "CL." and
    // "NY" give "CL.NY".
    return StringUtils.isBlank(oid) ? null : prefix + oid;
  }

  private static void attribute(Element element, String name, String value)
  {
    // Blank or null values are never written as attributes, so any optional field can be passed in
    // directly.
    if (StringUtils.isNotBlank(value))
      element.addAttribute(name, value);
  }

  private static void attribute(Element element, QName name, String value)
  {
    if (StringUtils.isNotBlank(value))
      element.addAttribute(name, value);
  }

  /**
   * The ODM attributes that say who made the file and with what.
   */
  public static class Metadata
  {
    private String originator;
    private String sourceSystem;

    public String getOriginator()
    {
      return originator;
    }

    /**
     * Returns this so the setters can be chained when building the value passed to generate.
     */
    public Metadata setOriginator(String originator)
    {
      this.originator = originator;
      return this;
    }

    public String getSourceSystem()
    {
      return sourceSystem;
    }

    public Metadata setSourceSystem(String sourceSystem)
    {
      this.sourceSystem = sourceSystem;
      return this;
    }
  }
}
