/*
 * Presents one ODM Item, optionally paired with the ItemReference that places it in a dataset, as
 * variable-level metadata, and picks where each attribute comes from by Define-XML version.
 * Properties of the item itself (name, data type, length, significant digits, display format, code
 * list) are read from the Item. Dataset-specific ones (order, mandatory, core, role, key sequence,
 * HasNoData) come from the reference, and fall back to null or the caller's default when there is
 * no reference. OID-valued properties come in pairs: the *Text getter returns the raw OID, and its
 * companion resolves that OID through the shared factory. For version 1.0, label, method, comment
 * and origin are taken from legacy item attributes. Value-level metadata and the expected code
 * list are delegated to the dataset and the lookup.
 */
package net.sollatro.drawsome.cdisc.models.odm;

import java.util.Collection;
import java.util.Collections;
import java.util.Optional;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.DefinePrefixes;
import net.sollatro.drawsome.cdisc.metadata.DefineVersion;
import net.sollatro.drawsome.cdisc.models.CommentModel;
import net.sollatro.drawsome.cdisc.models.DocumentModel;
import net.sollatro.drawsome.cdisc.models.ExpectedCodeListTemplate;
import net.sollatro.drawsome.cdisc.models.MethodModel;
import net.sollatro.drawsome.cdisc.models.OriginModel;
import net.sollatro.drawsome.cdisc.models.PdfPageReferenceParser;
import net.sollatro.drawsome.cdisc.models.ValueLevelModel;
import net.sollatro.drawsome.cdisc.models.VariableModel;
import net.sollatro.drawsome.cdisc.models.enums.OriginType;
import net.sollatro.drawsome.models.LiteralEnum;
import net.sollatro.drawsome.odm.models.CodeListReference;
import net.sollatro.drawsome.odm.models.DocumentReference;
import net.sollatro.drawsome.odm.models.Item;
import net.sollatro.drawsome.odm.models.ItemReference;
import net.sollatro.drawsome.odm.models.LocalizedTextElement;
import net.sollatro.drawsome.odm.models.Origin;
import net.sollatro.drawsome.odm.models.PdfPageReference;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * An ODM implementation of the VariableModel.
 */
public final class OdmVariableModel implements VariableModel, OdmItemModel {
  /**
   * Matches "page" or "pages", then whitespace, then a run that starts with a digit and continues
   * with digits, commas, hyphens and whitespace; it is used only to find CRF page numbers in
   * version 1.0 legacy origin text.
   */
  @Nonnull
  private static final Pattern PAGE_NUMBER_PATTERN;

  /**
   * Shared resolver that turns code list, dictionary, method and comment OIDs into models and
   * supplies the annotated CRF document.
   */
  @Nonnull
  private final OdmModelFactory factory;

  @Nullable
  private final OdmDatasetModel dataset;

  /**
   * Null when the variable has no dataset reference; every getter backed by the reference then
   * yields null or its given default.
   */
  @Nullable
  private final ItemReference itemReference;

  @Nonnull
  private final Item item;

  @Nonnull
  private final DefineVersion defineVersion;

  /**
   * Queried on every getExpectedCodeList call with this variable as the key; nothing is cached
   * here.
   */
  @Nonnull
  private final ExpectedCodeListLookup expectedCodeListLookup;

  /**
   * Creates a new instance.
   *
   * @param factory              the factory which created this instance
   * @param dataset              the dataset containing this variable (optional)
   * @param itemReference        the item reference of this variable (optional)
   * @param item                 the item metadata
   * @param defineVersion        the Define-XML version
   * @param expectedCodeListLookup the expected code lookup implementation
   */
  OdmVariableModel(@Nonnull final OdmModelFactory factory, @Nullable final OdmDatasetModel dataset,
                   @Nullable final ItemReference itemReference, @Nonnull final Item item,
                   @Nonnull final DefineVersion defineVersion,
                   @Nonnull final ExpectedCodeListLookup expectedCodeListLookup) {
    this.factory = factory;
    this.dataset = dataset;
    this.itemReference = itemReference;
    this.item = item;
    this.defineVersion = defineVersion;
    this.expectedCodeListLookup = expectedCodeListLookup;
  }

  @Nullable
  @Override
  public String getDatasetText() {
    return (dataset == null) ? null : dataset.getName();
  }

  @Nullable
  @Override
  public OdmDatasetModel getDataset() {
    return dataset;
  }

  @Nullable
  @Override
  public ItemReference getItemReference() {
    return itemReference;
  }

  @Nonnull
  @Override
  public Item getItem() {
    return item;
  }

  @Nullable
  @Override
  public String getOid() {
    return item.getOid();
  }

  @Nullable
  @Override
  public String getLabel() {
    // Version 1.0 keeps the label in a plain legacy attribute; later versions store a localized
    // Description, which is flattened to text.
    if (defineVersion.compareTo(DefineVersion.V1_0)==0) {
      return item.getLegacyLabel();
    }
    return LocalizedTextElement.toString(item.getDescription());
  }

  @Nullable
  @Override
  public Integer getOrderNumber() {
    // OID does not require an ItemReference. So technically order number does not either.
    return (itemReference == null) ? null : itemReference.getOrderNumber();
  }

  @Override
  public int getOrderNumberOrElse(final int defaultValue) {
    return (itemReference == null) ? defaultValue : itemReference.getOrderNumberOrElse(defaultValue);
  }

  @Nullable
  @Override
  public String getOrderNumberString() {
    // Returns the raw OrderNumber attribute text rather than a parsed Integer; the other *String
    // getters follow the same pattern with their own attribute names.
    return (itemReference == null) ? null : itemReference.getString("OrderNumber");
  }

  @Nullable
  @Override
  public String getName() {
    return item.getName();
  }

  @Nullable
  @Override
  public String getDataType() {
    return item.getDataType();
  }

  @Nullable
  @Override
  public Integer getLength() {
    return item.getLength();
  }

  @Override
  public int getLengthOrElse(final int defaultValue) {
    return item.getLengthOrElse(defaultValue);
  }

  @Nullable
  @Override
  public String getLengthString() {
    return item.getString("Length");
  }

  @Nullable
  @Override
  public Integer getSignificantDigits() {
    return item.getSignificantDigits();
  }

  @Override
  public int getSignificantDigitsOrElse(final int defaultValue) {
    return item.getSignificantDigitsOrElse(defaultValue);
  }

  @Nullable
  @Override
  public String getSignificantDigitsString() {
    return item.getString("SignificantDigits");
  }

  @Nullable
  @Override
  public String getDisplayFormat() {
    return item.getDisplayFormat();
  }

  @Nullable
  @Override
  public String getCore() {
    return (itemReference == null) ? null : itemReference.getCore();
  }

  @Nullable
  @Override
  public Boolean isMandatory() {
    // OID does not require an ItemReference. So technically mandatory does not either.
    return (itemReference == null) ? null : itemReference.isMandatory();
  }

  @Override
  public boolean isMandatoryOrElse(final boolean defaultValue) {
    return (itemReference == null) ? defaultValue : itemReference.isMandatoryOrElse(defaultValue);
  }

  @Nullable
  @Override
  public String getIsMandatoryString() {
    return (itemReference == null) ? null : itemReference.getString("Mandatory");
  }

  @Nullable
  @Override
  public String getRole() {
    return (itemReference == null) ? null : itemReference.getRole();
  }

  @Nullable
  @Override
  public String getRoleCodeListText() {
    return (itemReference == null) ? null : itemReference.getRoleCodeListOid();
  }

  @Nullable
  @Override
  public OdmCodeListModel getRoleCodeList() {
    // The factory is called only when the reference names a role code list; a missing reference or
    // attribute short-circuits to null.
    final String oid = getRoleCodeListText();
    return (oid == null) ? null : factory.getCodeListByOid(oid);
  }

  @Nullable
  @Override
  public Integer getKeySequence() {
    return (itemReference == null) ? null : itemReference.getKeySequence();
  }

  @Override
  public int getKeySequenceOrElse(final int defaultValue) {
    return (itemReference == null) ? defaultValue : itemReference.getKeySequenceOrElse(defaultValue);
  }

  @Nullable
  @Override
  public String getKeySequenceString() {
    return (itemReference == null) ? null : itemReference.getString("KeySequence");
  }

  @Nullable
  @Override
  public String getMethodText() {
    // For 1.0 the method is taken from the item itself
    if (defineVersion.compareTo(DefineVersion.V1_0)==0) {
      // Version 1.0 stores the method OID on the Item and needs no reference. Later versions read
      // it from the ItemReference, so a later-version variable without a reference has no method.
      return item.getComputationMethodOid();
    } else if (itemReference != null) {
      return itemReference.getMethodOid();
    }

    return null;
  }

  @Nullable
  @Override
  public MethodModel getMethod() {
    final String methodText = getMethodText();
    return (methodText == null) ? null : factory.getMethodByOid(methodText);
  }

  @Nullable
  @Override
  public String getCommentText() {
    // For 1.0 the comment OID is derived from the item OID
    if (defineVersion.compareTo(DefineVersion.V1_0)==0) {
      // A blank legacy comment means there is nothing to point at, so no OID is produced even
      // though one could be derived.
      if (StringSupport.isBlank(item.getLegacyComment())) {
        return null;
      }

      // The comment OID is built by swapping prefixes. The version's item prefix is stripped from
      // the item OID and its comment prefix is put in front, so the item and its comment share the
      // same suffix.
      final String itemPrefix = defineVersion.prefixes().item();
      final String oid = DefinePrefixes.removePrefix(item.getOid(), itemPrefix);

      final String commentPrefix = defineVersion.prefixes().comment();
      return DefinePrefixes.addPrefix(oid, commentPrefix);
    }
    return item.getCommentOid();
  }

  @Nullable
  @Override
  public CommentModel getComment() {
    final String commentText = getCommentText();
    return (commentText == null) ? null : factory.getCommentByOid(commentText);
  }

  @Nullable
  @Override
  public String getCodeListText() {
    final CodeListReference reference = item.getCodeListReference();
    return (reference == null) ? null : reference.getCodeListOid();
  }

  @Nullable
  @Override
  public OdmCodeListModel getCodeList() {
    // Each map step stops at the first null, so a missing reference, a missing OID or a factory
    // miss all give null.
    return Optional.of(item)
        .map(Item::getCodeListReference)
        .map(CodeListReference::getCodeListOid)
        .map(factory::getCodeListByOid)
        .orElse(null);
  }

  @Override
  public OdmDictionaryModel getDictionary() {
    // Reads the same code list OID as getCodeList but resolves it as a dictionary; which of the
    // two finds a match depends on what the factory holds under that OID.
    return Optional.of(item)
        .map(Item::getCodeListReference)
        .map(CodeListReference::getCodeListOid)
        .map(factory::getDictionaryByOid)
        .orElse(null);
  }

  @Nonnull
  @Override
  public Collection<OriginModel> getOrigins() {
    // Version 1.0 has at most one origin, held as free text. It is turned into a synthetic Origin
    // so callers get the same model as for later versions.
    if (defineVersion == DefineVersion.V1_0) {
      final String legacyOrigin = item.getLegacyOrigin();
      if (StringSupport.isBlank(legacyOrigin)) {
        return Collections.emptyList();
      }

      final Origin origin = new Origin();

      // Parse the origin type loosely from the legacy origin text.
      final OriginType type = OriginType.parseLoosely(legacyOrigin);
      origin.setType(LiteralEnum.getLiteral(type));

      // Only CRF origins get a document reference. For example, "CRF Page 12" would link to the
      // annotated CRF at page 12, provided parseLoosely classifies that text as CRF.
      if (type==OriginType.CRF) {
        addOriginDocumentReference(origin, legacyOrigin);
      }

      return Collections.singletonList(new OdmOriginModel(factory, origin));
    }
    
    return item.getOrigins().stream()
        .map(o -> new OdmOriginModel(factory, o))
        .collect(Collectors.toList());
  }

  private void addOriginDocumentReference(@Nonnull final Origin origin,
                                          @Nonnull final String legacyOrigin) {
    // Without an annotated CRF document there is nothing to reference, so the origin keeps only
    // its type.
    final DocumentModel crf = factory.getAnnotatedCrf();
    if (crf == null) {
      return;
    }

    final DocumentReference reference = new DocumentReference();
    reference.setDocumentId(crf.getOid());
    // The reference is attached before page parsing, so an origin that names no pages still points
    // at the CRF document.
    origin.addDocumentReference(reference);

    // find() rather than matches(), so the page phrase can appear anywhere in the text; only the
    // first match is used.
    final Matcher pageMatcher = PAGE_NUMBER_PATTERN.matcher(legacyOrigin);
    if (!pageMatcher.find()) {
      return;
    }

    // For "CRF pages 12, 14-15" the group captures "12, 14-15", which the parser turns into one
    // PdfPageReference. A null result leaves the document reference without pages.
    final String pages = pageMatcher.group("pages");
    final PdfPageReferenceParser parser = PdfPageReferenceParser.newInstance();
    final PdfPageReference pageReference = parser.parse(pages);
    if (pageReference != null) {
      reference.addPdfPageReference(pageReference);
    }
  }

  @Nullable
  @Override
  public String getDecodedVariableText() {
    return item.getDecodedVariable();
  }

  @Nonnull
  @Override
  public Collection<ValueLevelModel> getValueLevel(final boolean inheritByDefault) {
    // Value-level metadata is looked up through the dataset, so a variable without a dataset has
    // none.
    if (dataset == null) {
      return Collections.emptyList();
    }

    // The dataset computes the entries for this variable, and the result is wrapped so callers
    // cannot modify it.
    final Collection<ValueLevelModel> valueLevel = dataset.getValueLevel(this, inheritByDefault);
    return Collections.unmodifiableCollection(valueLevel);
  }

  @Nullable
  @Override
  public Boolean isHasNoData() {
    // Versions without HasNoData support report null here, and the caller's default in the OrElse
    // form, whatever the reference holds.
    if (!defineVersion.supportsHasNoData()) {
      return null;
    }

    return (itemReference == null) ? null : itemReference.isHasNoData();
  }

  @Override
  public boolean isHasNoDataOrElse(final boolean defaultValue) {
    if (!defineVersion.supportsHasNoData()) {
      return defaultValue;
    }

    return (itemReference == null) ? defaultValue : itemReference.isHasNoDataOrElse(defaultValue);
  }

  @Nullable
  @Override
  public String getIsHasNoDataString() {
    if (!defineVersion.supportsHasNoData()) {
      return null;
    }

    return (itemReference == null) ? null : itemReference.getString("def:HasNoData");
  }

  @Nullable
  @Override
  public ExpectedCodeListTemplate getExpectedCodeList() {
    return expectedCodeListLookup.findFor(this);
  }

  @Nonnull
  @Override
  public String toString() {
    return "Variable-level metadata: " + getName();
  }

  static {
    // CASE_INSENSITIVE lets "Page", "PAGES" and "page" all match.
    PAGE_NUMBER_PATTERN = Pattern.compile("pages?\\s+(?<pages>\\d[\\s\\d,-]*)", Pattern.CASE_INSENSITIVE);
  }
}
