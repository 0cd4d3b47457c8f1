/*
 * Models one metadata-version element as a container of child elements. Its own attributes are
 * read and written through the inherited getString and setString, keyed by the attribute-name
 * constants. Optional single children sit in nullable fields, and prototypes and terminology
 * references sit in plain lists. Every other keyed kind lives in an ElementLookup indexed by OID
 * (documents by id), and item groups are indexed twice, by OID and by name, with each item-group
 * mutator updating both. getRecognizedElements and deepCopy walk the same children in the same
 * fixed order, so a new child kind needs its field, its accessors and both of those methods.
 */
package net.sollatro.drawsome.odm.models;

import com.fasterxml.jackson.annotation.JsonIgnore;
import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.Optional;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Final, so no subclass can widen the child set or the order fixed in getRecognizedElements and
 * deepCopy.
 */
public final class MetadataVersion extends AbstractElement {
	/**
	 * Name reported by getElementName for every instance; its spelling differs from the class name
	 * in the capital D.
	 */
	public static final String ELEMENT = "MetaDataVersion";

	/**
	 * Unprefixed attribute names; getOid, getName and getDescription pass these straight to
	 * getString and setString as keys.
	 */
	public static final String OID_ATTRIBUTE = "OID";
	public static final String NAME_ATTRIBUTE = "Name";
	public static final String DESCRIPTION_ATTRIBUTE = "Description";
	/**
	 * Each prefixed attribute has a bare local name and a qualified name built by prepending a
	 * prefix, so DEFINE_VERSION_ATTRIBUTE is def:DefineVersion; the accessors below only ever pass
	 * the qualified form as the key.
	 */
	public static final String DEFINE_VERSION_ATTRIBUTE_LOCAL_NAME = "DefineVersion";
	public static final String DEFINE_VERSION_ATTRIBUTE = "def:" + DEFINE_VERSION_ATTRIBUTE_LOCAL_NAME;
	public static final String STANDARD_NAME_ATTRIBUTE_LOCAL_NAME = "StandardName";
	public static final String STANDARD_NAME_ATTRIBUTE = "def:" + STANDARD_NAME_ATTRIBUTE_LOCAL_NAME;
	public static final String STANDARD_VERSION_ATTRIBUTE_LOCAL_NAME = "StandardVersion";
	public static final String STANDARD_VERSION_ATTRIBUTE = "def:" + STANDARD_VERSION_ATTRIBUTE_LOCAL_NAME;
	public static final String COMMENT_OID_ATTRIBUTE_LOCAL_NAME = "CommentOID";
	public static final String COMMENT_OID_ATTRIBUTE = "def:" + COMMENT_OID_ATTRIBUTE_LOCAL_NAME;
	public static final String PREFIX_ATTRIBUTE_LOCAL_NAME = "Prefix";
	/**
	 * The prefix attribute alone takes the val: prefix instead of def:, giving val:Prefix.
	 */
	public static final String PREFIX_ATTRIBUTE = "val:" + PREFIX_ATTRIBUTE_LOCAL_NAME;

	/**
	 * Optional single child: null means absent, NON_NULL keeps it out of JSON output, and
	 * getRecognizedElements and deepCopy both skip it when null.
	 */
	@JsonProperty("properties")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	private Properties properties;
	
	@JsonProperty("standards")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@Nullable private Standards standards;
	
	@JsonProperty("annotatedCrf")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@Nullable private AnnotatedCrf annotatedCrf;
	
	@JsonProperty("supplementalDocuments")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@Nullable private SupplementalDocuments supplementalDocuments;
	
	@JsonProperty("dataSupplements")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@Nullable private DataSupplements dataSupplements;
	
	@JsonProperty("validationRules")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@Nullable private ValidationRules validationRules;

	/**
	 * Prototypes and terminology references are plain ordered lists with no key index, so
	 * duplicates are allowed; NON_EMPTY leaves them out of JSON output when empty.
	 */
	@JsonProperty("prototypes")
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@Nonnull private final List<Prototype> prototypes = new ArrayList<>();
	
	@JsonProperty("terminologyReferences")
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@Nonnull private final List<TerminologyReference> terminologyReferences = new ArrayList<>();

	@JsonProperty("analysisResultDisplays")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@Nullable private AnalysisResultDisplays analysisResultDisplays;
	
	@JsonProperty("valueLists")
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@Nonnull private Collection<ValueList> getValueListsInitializer() {
		return valueLists.getElements();
	}
	/**
	 * Indexes value lists by the value each one's getOid returns; every by-OID getter and remover
	 * for value lists queries this index.
	 */
	@Nonnull @JsonIgnore private final ElementLookup<ValueList> valueLists = ElementLookup.newInstance(ValueList.class, ValueList::getOid);

	@JsonProperty("whereClauses")
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@Nonnull private Collection<WhereClause> getWhereClausesInitializer() {
		return whereClauses.getElements();
	}
	@Nonnull @JsonIgnore private final ElementLookup<WhereClause> whereClauses = ElementLookup.newInstance(WhereClause.class, WhereClause::getOid);

	/**
	 * Unlike the other initializers this one is given both item-group indexes, wrapped in an
	 * AddOnlyPipingCollection, rather than one index's elements.
	 */
	@JsonProperty("itemGroups")
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@Nonnull private Collection<ItemGroup> getItemGroupsByOidInitializer() {
		return new AddOnlyPipingCollection<>(itemGroupsByOid, itemGroupsByName);
	}
	/**
	 * Two indexes over the same item groups, one keyed by getOid and one by getName. Code that
	 * walks item groups (getItemGroups, getRecognizedElements, deepCopy) reads only the by-OID
	 * index, so each group is visited once.
	 */
	@Nonnull @JsonIgnore private final ElementLookup<ItemGroup> itemGroupsByOid = ElementLookup.newInstance(ItemGroup.class, ItemGroup::getOid);
	@Nonnull @JsonIgnore private final ElementLookup<ItemGroup> itemGroupsByName = ElementLookup.newInstance(ItemGroup.class, ItemGroup::getName);

	@JsonProperty("items")
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@Nonnull private Collection<Item> getItemsInitializer() {
		return items.getElements();
	}
	/**
	 * Items have a single OID index, so adding and removing them is one call with no second index
	 * to keep in step.
	 */
	@Nonnull @JsonIgnore private final ElementLookup<Item> items = ElementLookup.newInstance(Item.class, Item::getOid);
	
	@JsonProperty("codeLists")
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@Nonnull private Collection<CodeList> getCodeListInitializer() {
		return codeLists.getElements();
	}
	@Nonnull @JsonIgnore private final ElementLookup<CodeList> codeLists = ElementLookup.newInstance(CodeList.class, CodeList::getOid);
	
	@JsonProperty("documents")
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@Nonnull private Collection<Document> getDocumentsInitializer() {
		return documents.getElements();
	}
	/**
	 * Documents are the one lookup keyed by getId instead of an OID, and their reference type
	 * carries a document id.
	 */
	@Nonnull @JsonIgnore private final ElementLookup<Document> documents = ElementLookup.newInstance(Document.class, Document::getId);

	@JsonProperty("comments")
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@Nonnull private Collection<Comment> getCommentsInitializer() {
		return comments.getElements();
	}
	@Nonnull @JsonIgnore private final ElementLookup<Comment> comments = ElementLookup.newInstance(Comment.class, Comment::getOid);
	
	@JsonProperty("methods")
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@Nonnull private Collection<Method> getMethodsInitializer() {
		return methods.getElements();
	}
	@Nonnull @JsonIgnore private final ElementLookup<Method> methods = ElementLookup.newInstance(Method.class, Method::getOid);
	
	@JsonProperty("computationMethods")
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@Nonnull private Collection<ComputationMethod> getComputationMethodsInitializer() {
		return computationMethods.getElements();
	}
	@Nonnull @JsonIgnore private final ElementLookup<ComputationMethod> computationMethods = ElementLookup.newInstance(ComputationMethod.class, ComputationMethod::getOid);

	/**
	 * Protocol is a single optional child like standards, and sits between where clauses and study
	 * events in getRecognizedElements.
	 */
	@JsonProperty("protocol")
	@JsonInclude(JsonInclude.Include.NON_NULL)
	@Nullable private Protocol protocol;

	@JsonProperty("studyEvents")
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@Nonnull private Collection<StudyEvent> getStudyEventsInitializer() {
		return studyEvents.getElements();
	}
	@Nonnull @JsonIgnore private final ElementLookup<StudyEvent> studyEvents = ElementLookup.newInstance(StudyEvent.class, StudyEvent::getOid);
	
	@JsonProperty("forms")
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@Nonnull private Collection<Form> getFormsInitializer() {
		return forms.getElements();
	}
	@Nonnull @JsonIgnore private final ElementLookup<Form> forms = ElementLookup.newInstance(Form.class, Form::getOid);
	
	@JsonProperty("conditions")
	@JsonInclude(JsonInclude.Include.NON_EMPTY)
	@Nonnull private Collection<Condition> getConditionsInitializer() {
		return conditions.getElements();
	}
	@Nonnull @JsonIgnore private final ElementLookup<Condition> conditions = ElementLookup.newInstance(Condition.class, Condition::getOid);
	
	@Nonnull
	@Override
	public String getElementName() {
		// Returns the ELEMENT constant, so every instance reports the same element name.
		return ELEMENT;
	}

	@Nullable
	@JsonIgnore
	public Properties getProperties() { return properties; }

	@JsonIgnore
	public void setProperties(@Nullable Properties properties) { this.properties = properties; }
	
	@Nullable @JsonIgnore
	public Standards getStandards() {
		return standards;
	}

	public void setStandards(@Nullable Standards standards) {
		this.standards = standards;
	}

	@Nullable @JsonIgnore
	public AnnotatedCrf getAnnotatedCrf() {
		return annotatedCrf;
	}
	
	public void setAnnotatedCrf(@Nullable AnnotatedCrf aCrf) {
		this.annotatedCrf = aCrf;
	}

	@Nullable @JsonIgnore
	public SupplementalDocuments getSupplementalDocuments() {
		return supplementalDocuments;
	}
	
	public void setSupplementalDocuments(@Nullable SupplementalDocuments supplementalDocuments) {
		this.supplementalDocuments = supplementalDocuments;
	}

	// ITEM_GROUP
	public void addItemGroup(@Nonnull ItemGroup group) {
		itemGroupsByOid.add(group);
		itemGroupsByName.add(group);
	}

	/**
	 * Bulk form of addItemGroup: the whole collection goes into the OID index first, then into the
	 * name index.
	 */
	public void addItemGroups(@Nonnull Collection<ItemGroup> groups) {
		itemGroupsByOid.addAll(groups);
		itemGroupsByName.addAll(groups);
	}

	/**
	 * Resolves a reference through its item-group OID. A null reference, or one whose
	 * getItemGroupOid returns null, yields null because Optional.map turns a null result into an
	 * empty Optional.
	 */
	@Nullable public ItemGroup getItemGroup(@Nullable ItemGroupReference reference) {
		return Optional.ofNullable(reference)
			.map(ItemGroupReference::getItemGroupOid)
			.map(this::getItemGroupByOid)
			.orElse(null);
	}
	
	/**
	 * The single-result form returns one element for the key or null; the plural
	 * getItemGroupsByOid below returns the collection the index holds for that key.
	 */
	@Nullable public ItemGroup getItemGroupByOid(@Nonnull String oid) {
		return itemGroupsByOid.getElement(oid);
	}
	
	@Nullable public ItemGroup getItemGroupByName(@Nonnull String name) {
		return itemGroupsByName.getElement(name);
	}

	@Nonnull public Collection<ItemGroup> getItemGroupsByOid(@Nonnull String oid) {
		return itemGroupsByOid.getElements(oid);
	}
	
	@Nonnull public Collection<ItemGroup> getItemGroupsByName(@Nonnull String name) {
		return itemGroupsByName.getElements(name);
	}

	@JsonIgnore
	@Nonnull public Collection<ItemGroup> getItemGroups() {
		// Read-only view over the by-OID index, so writing through it throws
		// UnsupportedOperationException. Changes must go through the add and remove methods, which
		// keep both indexes aligned.
		return Collections.unmodifiableCollection(itemGroupsByOid.getElements());
	}

	/**
	 * Removes every group filed under the OID, then removes each of those same objects from the
	 * by-name index so no name entry is left pointing at a removed group. Example: groups A and B
	 * both with OID IG.1 are removed here, then A and B lose their entries in the name index.
	 */
	@Nonnull public Collection<ItemGroup> removeItemGroupsByOid(@Nonnull String oid) {
		Collection<ItemGroup> removed = itemGroupsByOid.remove(oid);
		for (ItemGroup itemGroup : removed) {
			itemGroupsByName.remove(itemGroup);
		}
		return removed;
	}

	/**
	 * Mirror of removeItemGroupsByOid: the name index decides what is removed, and the OID index
	 * is then cleaned one removed object at a time.
	 */
	@Nonnull public Collection<ItemGroup> removeItemGroupsByName(@Nonnull String name) {
		Collection<ItemGroup> removed = itemGroupsByName.remove(name);
		for (ItemGroup itemGroup : removed) {
			itemGroupsByOid.remove(itemGroup);
		}
		return removed;		
	}

	/**
	 * Uses |= rather than || so the by-name removal still runs after the by-OID removal succeeds;
	 * the result is true if either index changed.
	 */
	public boolean removeItemGroup(@Nonnull ItemGroup itemGroup) {
		boolean result = itemGroupsByOid.remove(itemGroup);
		result |= itemGroupsByName.remove(itemGroup);
		return result;
	}

	public boolean removeItemGroups(@Nonnull Collection<ItemGroup> itemGroups) {
		// Same non-short-circuit pattern for a batch: both removeAll calls always run.
		boolean result = itemGroupsByOid.removeAll(itemGroups);
		result |= itemGroupsByName.removeAll(itemGroups);
		return result;
	}

	/**
	 * Clears both indexes together; clearing only the OID index would leave getItemGroupByName
	 * returning groups that getItemGroups no longer lists.
	 */
	public void clearItemGroups() {
		itemGroupsByOid.clear();
		itemGroupsByName.clear();
	}
	
	// METADATA/ITEM
	public void addItem(@Nonnull Item item) {
		items.add(item);
	}
	
	public void addItems(@Nonnull Collection<Item> items) {
		this.items.addAll(items);
	}
	
	@Nullable public Item getItemByOid(@Nonnull String oid) {
		return items.getElement(oid);
	}

	@Nullable public Item getItem(@Nullable ItemReference reference) {
		return Optional.ofNullable(reference)
			.map(ItemReference::getItemOid)
			.map(this::getItemByOid)
			.orElse(null);
	}

	@Nonnull public Collection<Item> getItemsByOid(@Nonnull String oid) {
		return items.getElements(oid);
	}

	/**
	 * Collection form of reference resolution: a null reference or a null item OID gives an empty
	 * list rather than null, so callers can iterate the result without a check.
	 */
	@Nonnull public Collection<Item> getItems(@Nullable ItemReference reference) {
		return Optional.ofNullable(reference)
			.map(ItemReference::getItemOid)
			.map(this::getItemsByOid)
			.orElse(Collections.emptyList());
	}
	
	@JsonIgnore
	public Collection<Item> getItems() {
		return Collections.unmodifiableCollection(items.getElements());
	}

	@Nonnull public Collection<Item> removeItemsByOid(@Nonnull String oid) {
		return items.remove(oid);
	}

	/**
	 * The reference is unwrapped to its item OID and handed to removeItemsByOid; with no reference
	 * or no OID nothing is removed and an empty list comes back.
	 */
	@Nonnull public Collection<Item> removeItems(@Nullable ItemReference reference) {
		return Optional.ofNullable(reference)
			.map(ItemReference::getItemOid)
			.map(this::removeItemsByOid)
			.orElse(Collections.emptyList());
	}

	/**
	 * Removal by object reports only whether the index changed, while removal by OID returns the
	 * removed elements themselves.
	 */
	public boolean removeItem(@Nonnull Item item) {
		return items.remove(item);
	}

	public boolean removeItems(@Nonnull Collection<Item> items) {
		return this.items.removeAll(items);
	}

	public void clearItems() {
		items.clear();
	}
	
	// DOCUMENTS
	public void addDocument(@Nonnull Document document) {
		documents.add(document);
	}
	
	public void addDocuments(@Nonnull Collection<Document> documents) {
		this.documents.addAll(documents);
	}

	@Nullable public Document getDocumentById(@Nonnull String id) {
		return documents.getElement(id);
	}

	@Nullable public Document getDocument(@Nullable DocumentReference reference) {
		return Optional.ofNullable(reference)
			.map(DocumentReference::getDocumentId)
			.map(this::getDocumentById)
			.orElse(null);
	}

	@Nonnull public Collection<Document> getDocumentsById(@Nonnull String id) {
		return documents.getElements(id);
	}

	/**
	 * Unlike the other reference resolvers, this one tests the reference for null explicitly and
	 * falls back to an empty set rather than an empty list. A null reference and a null document
	 * id give the same empty result.
	 */
	@Nonnull public Collection<Document> getDocuments(@Nullable DocumentReference reference) {
		return (reference == null)
			? Collections.emptySet()
			: Optional.ofNullable(reference.getDocumentId())
				.map(this::getDocumentsById)
				.orElse(Collections.emptySet());
	}
	
	@JsonIgnore
	@Nonnull public Collection<Document> getDocuments() {
		return Collections.unmodifiableCollection(documents.getElements());
	}

	@Nonnull public Collection<Document> removeDocumentsById(@Nonnull String id) {
		return documents.remove(id);
	}

	@Nonnull public Collection<Document> removeDocuments(@Nullable DocumentReference reference) {
		return Optional.ofNullable(reference)
			.map(DocumentReference::getDocumentId)
			.map(this::removeDocumentsById)
			.orElse(Collections.emptyList());
	}

	public boolean removeDocument(@Nonnull Document document) {
		return documents.remove(document);
	}

	public boolean removeDocuments(@Nonnull Collection<Document> documents) {
		return this.documents.removeAll(documents);
	}

	public void clearDocuments() {
		documents.clear();
	}

	// METHODS
	public void addMethod(@Nonnull Method method) {
		methods.add(method);
	}
	
	public void addMethods(@Nonnull Collection<Method> methods) {
		this.methods.addAll(methods);
	}

	@Nullable public Method getMethodByOid(@Nonnull String oid) {
		return methods.getElement(oid);
	}
	
	@Nonnull public Collection<Method> getMethodsByOid(@Nonnull String oid) {
		return methods.getElements(oid);
	}
	
	@JsonIgnore
	@Nonnull public Collection<Method> getMethods() {
		return Collections.unmodifiableCollection(methods.getElements());
	}
	
	@Nonnull public Collection<Method> removeMethodsByOid(@Nonnull String oid) {
		return methods.remove(oid);
	}

	public boolean removeMethod(@Nonnull Method method) {
		return methods.remove(method);
	}

	public boolean removeMethods(@Nonnull Collection<Method> methods) {
		return this.methods.removeAll(methods);
	}

	public void clearMethods() {
		methods.clear();
	}

	// COMPUTATION METHODS
	public void addComputationMethod(@Nonnull ComputationMethod method) {
		computationMethods.add(method);
	}
	
	public void addComputationMethods(@Nonnull Collection<ComputationMethod> methods) {
		computationMethods.addAll(methods);
	}

	@Nullable public ComputationMethod getComputationMethodByOid(@Nonnull String oid) {
		return computationMethods.getElement(oid);
	}
	
	@Nonnull public Collection<ComputationMethod> getComputationMethodsByOid(@Nonnull String oid) {
		return computationMethods.getElements(oid);
	}
	
	@JsonIgnore
	@Nonnull public Collection<ComputationMethod> getComputationMethods() {
		return Collections.unmodifiableCollection(computationMethods.getElements());
	}
	
	@Nonnull public Collection<ComputationMethod> removeComputationMethodsByOid(@Nonnull String oid) {
		return computationMethods.remove(oid);
	}

	public boolean removeComputationMethod(@Nonnull ComputationMethod method) {
		return computationMethods.remove(method);
	}

	public boolean removeComputationMethods(@Nonnull Collection<ComputationMethod> methods) {
		return computationMethods.removeAll(methods);
	}

	public void clearComputationMethods() {
		computationMethods.clear();
	}
	
	// VALUE LISTS
	public void addValueList(@Nonnull ValueList list) {
		valueLists.add(list);
	}
	
	public void addValueLists(@Nonnull Collection<ValueList> valueLists) {
		this.valueLists.addAll(valueLists);
	}

	@Nullable public ValueList getValueListByOid(@Nonnull String oid) {
		return valueLists.getElement(oid);
	}

	@Nullable public ValueList getValueList(@Nullable ValueListReference reference) {
		return Optional.ofNullable(reference)
			.map(ValueListReference::getValueListOid)
			.map(this::getValueListByOid)
			.orElse(null);
	}

	@Nonnull public Collection<ValueList> getValueListsByOid(@Nonnull String oid) {
		return valueLists.getElements(oid);
	}

	@Nonnull public Collection<ValueList> getValueLists(@Nullable ValueListReference reference) {
		return Optional.ofNullable(reference)
			.map(ValueListReference::getValueListOid)
			.map(this::getValueListsByOid)
			.orElse(Collections.emptyList());
	}

	@JsonIgnore
	@Nonnull public Collection<ValueList> getValueLists() {
		return Collections.unmodifiableCollection(valueLists.getElements());
	}

	@Nonnull public Collection<ValueList> removeValueListsByOid(@Nonnull String oid) {
		return valueLists.remove(oid);
	}

	public boolean removeValueList(@Nonnull ValueList valueList) {
		return valueLists.remove(valueList);
	}

	public boolean removeValueLists(@Nonnull Collection<ValueList> valueLists) {
		return this.valueLists.removeAll(valueLists);
	}

	public void clearValueLists() {
		valueLists.clear();
	}
	
	// CODE LISTS
	public void addCodeList(@Nonnull CodeList codeList) {
		codeLists.add(codeList);
	}
	
	public void addCodeLists(@Nonnull Collection<CodeList> codeList) {
		codeLists.addAll(codeList);
	}

	@Nullable public CodeList getCodeListByOid(@Nonnull String oid) {
		return codeLists.getElement(oid);
	}

	@Nullable public CodeList getCodeList(@Nullable CodeListReference reference) {
		return Optional.ofNullable(reference)
			.map(CodeListReference::getCodeListOid)
			.map(this::getCodeListByOid)
			.orElse(null);
	}

	@Nonnull public Collection<CodeList> getCodeListsByOid(@Nonnull String oid) {
		return codeLists.getElements(oid);
	}

	@Nonnull public Collection<CodeList> getCodeLists(@Nullable CodeListReference reference) {
		return Optional.ofNullable(reference)
			.map(CodeListReference::getCodeListOid)
			.map(this::getCodeListsByOid)
			.orElse(Collections.emptyList());
	}

	@JsonIgnore
	@Nonnull public Collection<CodeList> getCodeLists() {
		return Collections.unmodifiableCollection(codeLists.getElements());
	}

	@Nonnull public Collection<CodeList> removeCodeListsByOid(@Nonnull String oid) {
		return codeLists.remove(oid);
	}

	@Nonnull public Collection<CodeList> removeCodeLists(@Nullable CodeListReference reference) {
		return Optional.ofNullable(reference)
			.map(CodeListReference::getCodeListOid)
			.map(this::removeCodeListsByOid)
			.orElse(Collections.emptyList());
	}

	public boolean removeCodeList(@Nonnull CodeList codeList) {
		return codeLists.remove(codeList);
	}

	public boolean removeCodeLists(@Nonnull Collection<CodeList> codeLists) {
		return this.codeLists.removeAll(codeLists);
	}

	public void clearCodeLists() {
		codeLists.clear();
	}
	
	// WHERE CLAUSES
	public void addWhereClause(@Nonnull WhereClause whereClause) {
		whereClauses.add(whereClause);
	}
	
	public void addWhereClauses(@Nonnull Collection<WhereClause> whereClauses) {
		this.whereClauses.addAll(whereClauses);
	}

	@Nullable public WhereClause getWhereClauseByOid(@Nonnull String oid) {
		return whereClauses.getElement(oid);
	}

	@Nullable public WhereClause getWhereClause(@Nullable WhereClauseReference reference) {
		return Optional.ofNullable(reference)
			.map(WhereClauseReference::getWhereClauseOid)
			.map(this::getWhereClauseByOid)
			.orElse(null);
	}

	@Nonnull public Collection<WhereClause> getWhereClausesByOid(@Nonnull String oid) {
		return whereClauses.getElements(oid);
	}

	@Nonnull public Collection<WhereClause> getWhereClauses(@Nullable WhereClauseReference reference) {
		return Optional.ofNullable(reference)
			.map(WhereClauseReference::getWhereClauseOid)
			.map(this::getWhereClausesByOid)
			.orElse(Collections.emptyList());
	}

	@JsonIgnore
	@Nonnull public Collection<WhereClause> getWhereClauses() {
		return Collections.unmodifiableCollection(whereClauses.getElements());
	}

	@Nonnull public Collection<WhereClause> removeWhereClausesByOid(@Nonnull String oid) {
		return whereClauses.remove(oid);
	}

	@Nonnull public Collection<WhereClause> removeWhereClauses(@Nullable WhereClauseReference reference) {
		return Optional.ofNullable(reference)
			.map(WhereClauseReference::getWhereClauseOid)
			.map(this::removeWhereClausesByOid)
			.orElse(Collections.emptyList());
	}

	public boolean removeWhereClause(@Nonnull WhereClause whereClause) {
		return whereClauses.remove(whereClause);
	}

	public boolean removeWhereClauses(@Nonnull Collection<WhereClause> whereClauses) {
		return this.whereClauses.removeAll(whereClauses);
	}

	public void clearWhereClauses() {
		whereClauses.clear();
	}
	
	// COMMENTS
	public void addComment(@Nonnull Comment comment) {
		comments.add(comment);
	}
	
	public void addComments(@Nonnull Collection<Comment> comments) {
		this.comments.addAll(comments);
	}

	@Nullable public Comment getCommentByOid(@Nonnull String oid) {
		return comments.getElement(oid);
	}

	@Nonnull public Collection<Comment> getCommentsByOid(@Nonnull String oid) {
		return comments.getElements(oid);
	}

	@JsonIgnore
	@Nonnull public Collection<Comment> getComments() {
		return Collections.unmodifiableCollection(comments.getElements());
	}

	@Nonnull public Collection<Comment> removeCommentsByOid(@Nonnull String oid) {
		return comments.remove(oid);
	}

	public boolean removeComment(@Nonnull Comment comment) {
		return comments.remove(comment);
	}

	public boolean removeComments(@Nonnull Collection<Comment> comments) {
		return this.comments.removeAll(comments);
	}

	public void clearComments() {
		comments.clear();
	}

	//PROTOTYPES
	public void addPrototype(@Nonnull Prototype prototype) {
		// Objects.requireNonNull throws NullPointerException for a null prototype, so the list
		// never holds null. getRecognizedElements and deepCopy add or copy every entry without a
		// null check.
		prototypes.add(Objects.requireNonNull(prototype));
	}

	public void addPrototypes(@Nonnull Collection<Prototype> prototypes) {
		// Adds one entry at a time through addPrototype, so a null entry partway through throws
		// after the earlier entries are already in the list.
		for (Prototype prototype : prototypes) {
			addPrototype(prototype);
		}
	}

	@JsonIgnore
	@Nonnull public Collection<Prototype> getPrototypes() {
		// Read-only view of the live list, so later adds and removes on this element show through
		// it.
		return Collections.unmodifiableList(prototypes);
	}

	public boolean removePrototype(@Nonnull Prototype prototype) {
		// List.remove drops only the first entry equal to the argument, so of two equal prototypes
		// one stays behind.
		return prototypes.remove(prototype);
	}

	public boolean removePrototypes(@Nonnull Collection<Prototype> prototypes) {
		// removeAll, by contrast, drops every entry equal to any element of the argument,
		// duplicates included.
		return this.prototypes.removeAll(prototypes);
	}

	public void clearPrototypes() {
		prototypes.clear();
	}

	// DATA SUPPLEMENTS
	@Nullable @JsonIgnore
	public DataSupplements getDataSupplements() {
		return dataSupplements;
	}

	public void setDataSupplements(@Nullable DataSupplements supplements) {
		dataSupplements = supplements;
	}

	// VALIDATION RULES
	@Nullable @JsonIgnore
	public ValidationRules getValidationRules() {
		return validationRules;
	}

	public void setValidationRules(@Nullable ValidationRules validationRules) {
		this.validationRules = validationRules;
	}

	// TERMINOLOGY REFERENCES
	public void addTerminologyReference(@Nonnull TerminologyReference reference) {
		// Same null-rejecting, duplicate-keeping list pattern as prototypes.
		terminologyReferences.add(Objects.requireNonNull(reference));
	}

	public void addTerminologyReferences(@Nonnull Collection<TerminologyReference> references) {
		for (TerminologyReference reference : references) {
			addTerminologyReference(reference);
		}
	}

	@JsonIgnore
	@Nonnull public Collection<TerminologyReference> getTerminologyReferences() {
		return Collections.unmodifiableList(terminologyReferences);
	}

	public boolean removeTerminologyReference(@Nonnull TerminologyReference reference) {
		return terminologyReferences.remove(reference);
	}

	public boolean removeTerminologyReferences(@Nonnull Collection<TerminologyReference> references) {
		return terminologyReferences.removeAll(references);
	}

	public void clearTerminologyReferences() {
		terminologyReferences.clear();
	}

	// ANALYSIS RESULT DISPLAYS
	@Nullable @JsonIgnore
	public AnalysisResultDisplays getAnalysisResultDisplays() {
		return analysisResultDisplays;
	}

	public void setAnalysisResultDisplays(@Nullable AnalysisResultDisplays displays) {
		analysisResultDisplays = displays;
	}
	
	// PROTOCOL
	@Nullable
	public Protocol getProtocol() {
		return protocol;
	}
	
	public void setProtocol(@Nullable Protocol protocol) {
		this.protocol = protocol;
	}
	
	// STUDY EVENTS
	public void addStudyEvent(@Nonnull StudyEvent studyEvent) {
		studyEvents.add(studyEvent);
	}
	
	public void addStudyEvents(@Nonnull Collection<StudyEvent> studyEvents) {
		this.studyEvents.addAll(studyEvents);
	}
	
	/**
	 * Null reference or null study-event OID yields null, as with the other single-result
	 * resolvers.
	 */
	@Nullable public StudyEvent getStudyEvent(@Nullable StudyEventReference reference) {
		return Optional.ofNullable(reference)
			.map(StudyEventReference::getStudyEventOid)
			.map(this::getStudyEventByOid)
			.orElse(null);
	}
	
	@Nullable public StudyEvent getStudyEventByOid(@Nonnull String oid) {
		return studyEvents.getElement(oid);
	}
	
	@Nonnull public Collection<StudyEvent> getStudyEventsByOid(@Nonnull String oid) {
		return studyEvents.getElements(oid);
	}
	
	@JsonIgnore
	@Nonnull public Collection<StudyEvent> getStudyEvents() {
		return Collections.unmodifiableCollection(studyEvents.getElements());
	}
	
	@Nonnull public Collection<StudyEvent> removeStudyEventsByOid(@Nonnull String oid) {
		return studyEvents.remove(oid);
	}

	public boolean removeStudyEvent(@Nonnull StudyEvent studyEvent) {
		return studyEvents.remove(studyEvent);
	}

	public boolean removeStudyEvents(@Nonnull Collection<StudyEvent> studyEvents) {
		return this.studyEvents.removeAll(studyEvents);
	}

	public void clearStudyEvents() {
		studyEvents.clear();
	}
	
	// FORMS	
	public void addForm(@Nonnull Form form) {
		forms.add(form);
	}
	
	public void addForms(@Nonnull Collection<Form> forms) {
		this.forms.addAll(forms);
	}
	
	@Nullable public Form getForm(@Nullable FormReference reference) {
		return Optional.ofNullable(reference)
			.map(FormReference::getFormOid)
			.map(this::getFormByOid)
			.orElse(null);
	}
	
	@Nullable public Form getFormByOid(@Nonnull String oid) {
		return forms.getElement(oid);
	}
	
	@Nonnull public Collection<Form> getFormsByOid(@Nonnull String oid) {
		return forms.getElements(oid);
	}
	
	@JsonIgnore
	@Nonnull public Collection<Form> getForms() {
		return Collections.unmodifiableCollection(forms.getElements());
	}
	
	@Nonnull public Collection<Form> removeFormsByOid(@Nonnull String oid) {
		return forms.remove(oid);
	}

	public boolean removeForm(@Nonnull Form form) {
		return forms.remove(form);
	}

	public boolean removeForms(@Nonnull Collection<Form> forms) {
		return this.forms.removeAll(forms);
	}

	public void clearForms() {
		forms.clear();
	}
	
	// CONDITIONS	
	public void addCondition(@Nonnull Condition condition) {
		conditions.add(condition);
	}
	
	public void addConditions(@Nonnull Collection<Condition> conditions) {
		this.conditions.addAll(conditions);
	}

	@Nullable public Condition getConditionByOid(@Nonnull String oid) {
		return conditions.getElement(oid);
	}

	@Nonnull public Collection<Condition> getConditionsByOid(@Nonnull String oid) {
		return conditions.getElements(oid);
	}

	@JsonIgnore
	@Nonnull public Collection<Condition> getConditions() {
		return Collections.unmodifiableCollection(conditions.getElements());
	}

	@Nonnull public Collection<Condition> removeConditionsByOid(@Nonnull String oid) {
		return conditions.remove(oid);
	}

	public boolean removeCondition(@Nonnull Condition condition) {
		return conditions.remove(condition);
	}

	public boolean removeConditions(@Nonnull Collection<Condition> conditions) {
		return this.conditions.removeAll(conditions);
	}

	public void clearConditions() {
		conditions.clear();
	}

	//region Properties
	@JsonIgnore
	@Nullable public String getOid() {
		// Attribute values live in the inherited string store under the constant key, not in
		// fields of this class, so the value may be null when nothing was stored.
		return getString(OID_ATTRIBUTE);
	}

	@JsonIgnore
	public void setOid(@Nullable String value) {
		setString(OID_ATTRIBUTE, value);
	}

	@JsonIgnore
	@Nullable public String getName() {
		return getString(NAME_ATTRIBUTE);
	}

	@JsonIgnore
	public void setName(@Nullable String value) {
		setString(NAME_ATTRIBUTE, value);
	}

	@JsonIgnore
	@Nullable public String getDescription() {
		return getString(DESCRIPTION_ATTRIBUTE);
	}

	@JsonIgnore
	public void setDescription(@Nullable String value) {
		setString(DESCRIPTION_ATTRIBUTE, value);
	}

	@JsonIgnore
	@Nullable public String getDefineVersion() {
		// These accessors pass the prefixed constant, such as def:DefineVersion, as the key, never
		// the bare local-name constant.
		return getString(DEFINE_VERSION_ATTRIBUTE);
	}

	@JsonIgnore
	public void setDefineVersion(@Nullable String value) {
		setString(DEFINE_VERSION_ATTRIBUTE, value);
	}

	@JsonIgnore
	@Nullable public String getStandardName() {
		return getString(STANDARD_NAME_ATTRIBUTE);
	}

	@JsonIgnore
	public void setStandardName(@Nullable String name) {
		setString(STANDARD_NAME_ATTRIBUTE, name);
	}

	@JsonIgnore
	@Nullable public String getStandardVersion() {
		return getString(STANDARD_VERSION_ATTRIBUTE);
	}

	@JsonIgnore
	public void setStandardVersion(@Nullable String version) {
		setString(STANDARD_VERSION_ATTRIBUTE, version);
	}

	@JsonIgnore
	@Nullable public String getCommentOid() {
		return getString(COMMENT_OID_ATTRIBUTE);
	}

	@JsonIgnore
	public void setCommentOid(@Nullable String oid) {
		setString(COMMENT_OID_ATTRIBUTE, oid);
	}

	@JsonIgnore
	@Nullable public String getPrefix() {
		return getString(PREFIX_ATTRIBUTE);
	}

	@JsonIgnore
	public void setPrefix(@Nullable String prefix) {
		setString(PREFIX_ATTRIBUTE, prefix);
	}
	//endregion Properties


	@Override
	@Nonnull
	public Collection<AbstractElement> getRecognizedElements() {
		// Builds a fresh list on each call. Optional children are added only when non-null, and
		// keyed kinds contribute all their elements. The sequence here fixes the order of the
		// returned children and differs from field declaration order: protocol comes after where
		// clauses here but after computation methods among the fields.
		List<AbstractElement> children = new ArrayList<>();

		if (properties != null) {
			children.add(properties);
		}
		
		if (standards != null) {
			children.add(standards);
		}
		
		if (annotatedCrf != null) {
			children.add(annotatedCrf);
		}
		
		if (supplementalDocuments != null) {
			children.add(supplementalDocuments);
		}

		children.addAll(valueLists.getElements());
		children.addAll(whereClauses.getElements());
		
		if (protocol != null) {
			children.add(protocol);
		}
		
		children.addAll(studyEvents.getElements());
		children.addAll(forms.getElements());
		// Only the by-OID index is read, so each item group appears once even though it is also
		// held in the by-name index.
		children.addAll(itemGroupsByOid.getElements());
		children.addAll(items.getElements());
		children.addAll(codeLists.getElements());
		children.addAll(conditions.getElements());
		children.addAll(methods.getElements());
		children.addAll(computationMethods.getElements());
		children.addAll(comments.getElements());
		children.addAll(documents.getElements());

		if (analysisResultDisplays != null) {
			children.add(analysisResultDisplays);
		}

		// List-held children are added as they stand, duplicates included, since those collections
		// have no key to collapse them.
		children.addAll(prototypes);

		if (dataSupplements != null) {
			children.add(dataSupplements);
		}

		if (validationRules != null) {
			children.add(validationRules);
		}

		children.addAll(terminologyReferences);
		
		return children;
	}

	@Nonnull
	@Override
	public String toString() {
		// String concatenation turns a missing attribute into the text null. With name MDV.1,
		// standard name Std and version 1.0 the result is MetaDataVersion: MDV.1 (Std 1.0).
		return "MetaDataVersion: " + getName() + " (" + getStandardName() + " " + getStandardVersion() + ")";
	}

	@Nonnull
	@Override
	public MetadataVersion deepCopy() {
		// The copy is filled through its own add and set methods, so it gets fresh lookups and
		// each child is replaced by that child's deepCopy result.
		MetadataVersion copy = new MetadataVersion();
		
		// The base-class part of the copy goes to deepCopyCommon before children are added; the
		// OID, name and other attribute values are not set anywhere else in this method.
		deepCopyCommon(copy);
		
		if (properties != null) {
			copy.setProperties(properties.deepCopy());
		}
		
		if (standards != null) {
			copy.setStandards(standards.deepCopy());
		}

		if (annotatedCrf != null) {
			copy.setAnnotatedCrf(annotatedCrf.deepCopy());
		}
		
		if (supplementalDocuments != null) {
			copy.setSupplementalDocuments(supplementalDocuments.deepCopy());
		}

		for (ValueList valueList : valueLists.getElements()) {
			copy.addValueList(valueList.deepCopy());
		}
		
		for (WhereClause whereClause : whereClauses.getElements()) {
			copy.addWhereClause(whereClause.deepCopy());
		}

		if (protocol != null) {
			copy.setProtocol(protocol.deepCopy());
		}
		
		for (StudyEvent studyEvent : studyEvents.getElements()) {
			copy.addStudyEvent(studyEvent.deepCopy());
		}
		
		for (Form form : forms.getElements()) {
			copy.addForm(form.deepCopy());
		}
		
		// Iterating only the by-OID index visits each group once, and addItemGroup then files the
		// copy in both of the copy's indexes.
		for (ItemGroup itemGroup : itemGroupsByOid.getElements()) {
			copy.addItemGroup(itemGroup.deepCopy());
		}

		for (Item item : items.getElements()) {
			copy.addItem(item.deepCopy());
		}

		for (CodeList codeList : codeLists.getElements()) {
			copy.addCodeList(codeList.deepCopy());
		}
		
		for (Condition condition : conditions.getElements()) {
			copy.addCondition(condition.deepCopy());
		}
		
		for (Method method : methods.getElements()) {
			copy.addMethod(method.deepCopy());
		}

		for (ComputationMethod method : computationMethods.getElements()) {
			copy.addComputationMethod(method.deepCopy());
		}

		for (Comment comment : comments.getElements()) {
			copy.addComment(comment.deepCopy());
		}
		
		for (Document document : documents.getElements()) {
			copy.addDocument(document.deepCopy());
		}

		if (analysisResultDisplays != null) {
			copy.setAnalysisResultDisplays(analysisResultDisplays.deepCopy());
		}

		for (Prototype prototype : prototypes) {
			// addPrototype would throw NullPointerException if a prototype's deepCopy returned
			// null, stopping the copy partway.
			copy.addPrototype(prototype.deepCopy());
		}

		if (dataSupplements != null) {
			copy.setDataSupplements(dataSupplements.deepCopy());
		}

		if (validationRules != null) {
			copy.setValidationRules(validationRules.deepCopy());
		}

		// Terminology references are copied last, matching their place at the end of
		// getRecognizedElements.
		for (TerminologyReference reference : terminologyReferences) {
			copy.addTerminologyReference(reference.deepCopy());
		}

		return copy;
	}
}
