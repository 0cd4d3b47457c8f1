package net.sollatro.drawsome.cdisc.models.odm;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Optional;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.DefineVersion;
import net.sollatro.drawsome.cdisc.models.CodeListModel;
import net.sollatro.drawsome.cdisc.models.CommentModel;
import net.sollatro.drawsome.cdisc.models.StandardReferenceModel;
import net.sollatro.drawsome.cdisc.models.TermModel;
import net.sollatro.drawsome.concurrent.Lazy;
import net.sollatro.drawsome.data.Bags;
import net.sollatro.drawsome.data.ReadonlyBag;
import net.sollatro.drawsome.odm.models.AbstractContentElement;
import net.sollatro.drawsome.odm.models.CodeList;
import net.sollatro.drawsome.odm.models.CodeListItem;
import net.sollatro.drawsome.odm.models.EnumeratedItem;
import net.sollatro.drawsome.odm.models.LocalizedTextElement;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * Code list model wrapping an ODM CodeList. The terms are added once in wrap: code list items
 * first, then enumerated items. The lookups by NCI code and by coded value are built from that
 * list.
 */
public abstract class OdmCodeListModel implements CodeListModel {
	
	/**
	 * Null when the model comes from the public wrap(version, ...). Then getComment and
	 * getStandard always return null.
	 */
	@Nullable
	private final OdmModelFactory factory;

	@Nonnull
	private final CodeList codeList;

	/**
	 * Filled only by addTerm during wrap. The lookup maps are built from this list on first use,
	 * so every term must be added before the first lookup.
	 */
	@Nonnull
	private final List<OdmTermModel> terms;

	/**
	 * The mapping between NCI code and term instances, created
	 * upon first use.
	 */
	@Nonnull
	private final Lazy<Map<String, List<OdmTermModel>>> nciCodeTermLookup = Lazy.newInstance(this::createNciTermLookup);
	
	/**
	 * The mapping between coded value and term instances, created
	 * upon first use.
	 */
	@Nonnull
	private final Lazy<Map<String, List<OdmTermModel>>> codedValueTermLookup = Lazy.newInstance(this::createCodedValueTermLookup);
	
	/**
	 * Constructor intended for subclasses.
	 * @param factory The reference to the model factory.
	 * @param codeList The reference to the wrapped code list.
	 * @param termCount The number of terms to be added.
	 */
	protected OdmCodeListModel(
		@Nullable OdmModelFactory factory,
		@Nonnull CodeList codeList,
		int termCount)
	{
		this.factory = factory;
		this.codeList = codeList;
		// termCount only sets the initial capacity. The list still grows if more terms are added.
		this.terms = new ArrayList<>(termCount);
	}

	/**
	 * Creates the mapping between the NCI code and the term instances
	 * lazily upon first use.
	 * @return The initialized mapping between NCI code and term instances.
	 */
	@Nonnull
	private Map<String, List<OdmTermModel>> createNciTermLookup() {
		// Terms whose NCI code is null or blank are left out, so they can never be found by code.
		// A code shared by several terms maps to all of them.
		return MappingUtils.groupBy(terms,
			TermModel::getNciCode,
			nci -> !StringSupport.isBlank(nci)
		);
	}
	
	@Nonnull
	private Map<String, List<OdmTermModel>> createCodedValueTermLookup() {
		// Same rule as the NCI lookup: terms with a null or blank coded value are left out, and
		// duplicate values keep every matching term.
		return MappingUtils.groupBy(terms,
			OdmTermModel::getCodedValue,
			v -> !StringSupport.isBlank(v)
		);
	}

	/**
	 * An entry point to create the model using the model factory.
	 * Intended for internal use only.
	 * @param factory The reference to the model factory.
	 * @param codeList The code list to be wrapped.
	 * @param isNci {@code true} if NCI terms; {@code false} otherwise.
	 * @return The generated code list.
	 */
	@Nonnull
	static OdmCodeListModel wrap(
		@Nonnull OdmModelFactory factory,
		@Nonnull CodeList codeList,
		boolean isNci)
	{
		// This overload takes the Define-XML version from the factory's metadata, so item order
		// numbers follow the loaded document.
		DefineVersion version = factory
			.getDefineMetadata()
			.getVersion();

		return wrap(factory, version, codeList, isNci);
	}

	/**
	 * Wraps the give code list and artifacts and returns it. Note that the
	 * reference to the model factory is intentionally set to {@code null}
	 * so it is not possible to resolve cross-referenced artifacts.
	 * @param version The target version of the Define-XML.
	 * @param codeList The code list to be wrapped.
	 * @param isNci {@code true} if NCI terms; {@code false} otherwise.
	 * @return The wrapped code list model.
	 */
	@Nonnull
	public static OdmCodeListModel wrap(
		@Nonnull DefineVersion version,
		@Nonnull CodeList codeList,
		boolean isNci)
	{
		return wrap(null, version, codeList, isNci);
	}

	/**
	 * Wraps the given code list and the code list items and returns it.
	 * @param factory The reference to the model factory (can be {@code null}).
	 * @param defineVersion The target version of the generated code list.
	 * @param codeList The code list to be wrapped.
	 * @param isNci {@code true} if NCI terms; {@code false} otherwise.
	 * @return The wrapped code list model.
	 */
	@Nonnull
	private static OdmCodeListModel wrap(
		@Nullable OdmModelFactory factory,
		@Nonnull DefineVersion defineVersion,
		@Nonnull CodeList codeList,
		boolean isNci)
	{
		Objects.requireNonNull(defineVersion);
		Objects.requireNonNull(codeList);

		// Only code lists with inline terms can be wrapped. A code list that references an
		// external one is rejected with an exception.
		if (codeList.getExternalCodeList() != null)
			throw new IllegalArgumentException("The given code list is an external code list.");

		Collection<CodeListItem> codeListItems = codeList.getCodeListItems();
		Collection<EnumeratedItem> enumeratedItems = codeList.getEnumeratedItems();
		// A code list may carry both kinds of term, and both are wrapped. For example, 3 code list
		// items and 2 enumerated items give a capacity of 5.
		int termCount = codeListItems.size() + enumeratedItems.size();
		// isNci selects the NCI or the Define subclasses, for the model and for every term alike.
		OdmCodeListModel model = isNci ? new NciOdmCodeListModel(factory, codeList, termCount)
		                               : new DefineOdmCodeListModel(factory, codeList, termCount);
		for (CodeListItem item: codeListItems) {
			// Only code list items receive the Define-XML version. Enumerated item models are
			// built without it.
			OdmTermModel itemView = isNci ? new NciOdmCodeListItemModel(defineVersion, model, item)
			                              : new DefineOdmCodeListItemModel(defineVersion, model, item);
			model.addTerm(itemView);
		}

		// Enumerated items are added after the code list items, so getTerms lists them last.
		for (EnumeratedItem item: enumeratedItems) {
			OdmTermModel itemView = isNci ? new NciOdmEnumeratedItemModel(model, item)
			                              : new DefineOdmEnumeratedItemModel(model, item);
			model.addTerm(itemView);
		}

		return model;
	}

	/**
	 * Returns the wrapped code list.
	 * @return The code list.
	 */
	@Nonnull
	public CodeList getCodeList() {
		return codeList;
	}
	
	@Nullable
	@Override
	public String getOid() {
		return codeList.getOid();
	}
	
	@Nullable
	@Override
	public String getName() {
		return codeList.getName();
	}
	
	@Nullable
	@Override
	public String getDescription() {
		return LocalizedTextElement.toString(
			codeList.getDescription());
	}

	@Nullable
	@Override
	public String getDataType() {
		return codeList.getDataType();
	}

	@Nullable
	@Override
	public Boolean isExtensible() {
		return codeList.isExtensible();
	}

	@Override
	public boolean isExtensibleOrElse(boolean defaultValue) {
		return codeList.isExtensibleOrElse(defaultValue);
	}

	@Nullable
	@Override
	public String getIsExtensibleString() {
		return codeList.getString(
			"nciodm:CodeListExtensible"
		);
	}

	@Nullable
	@Override
	public String getCommentText() {
		// Returns the comment OID, not resolved text. getComment resolves the OID through the
		// factory.
		return codeList.getCommentOid();
	}

	@Nullable
	@Override
	public CommentModel getComment() {
		String commentOid = codeList.getCommentOid();
		// Without a factory or an OID nothing can be resolved, so the result is null.
		return factory != null &&
			commentOid != null
				? factory.getCommentByOid(commentOid)
				: null;
	}

	@Nullable
	@Override
	public Boolean isNonStandard() {
		return codeList.isNonStandard();
	}

	@Override
	public boolean isNonStandardOrElse(boolean defaultValue) {
		return codeList.isNonStandardOrElse(defaultValue);
	}

	@Nullable
	@Override
	public String getIsNonStandardString() {
		return codeList.getString(
			"def:IsNonStandard"
		);
	}

	@Nullable
	@Override
	public String getStandardText() {
		return codeList.getStandardOid();
	}

	@Nullable
	@Override
	public StandardReferenceModel getStandard() {
		// Null without a factory, the same as getComment.
		if (factory != null && codeList.getStandardOid() != null)
			return factory.getStandardReferenceByOid(codeList.getStandardOid());

		return null;
	}

	private void addTerm(@Nonnull OdmTermModel term) {
		terms.add(term);
	}
	
	@Nonnull
	@Override
	public Collection<TermModel> getTerms() {
		// Read-only view of the live list. Callers cannot add terms through it.
		return Collections.unmodifiableList(terms);
	}
	
	@Nullable
	@Override
	public OdmTermModel getTermByNciCode(@Nonnull String nciCode) {
		//extract terms based on nci code
		List<OdmTermModel> found = nciCodeTermLookup
			.get().get(nciCode);
		
		// No group exists for an unknown code, or for a code that only blank-coded terms would
		// have had.
		if (found == null)
			return null;

		// When several terms share the code, only the first one in its group is returned. Use
		// getTermsByNciCode to get them all.
		return found
			.stream()
			.findFirst()
			.orElse(null);
	}

	@Nonnull
	@Override
	public Collection<TermModel> getTermsByNciCode(@Nonnull String nciCode) {
		//extract terms based on nci code
		List<OdmTermModel> found = nciCodeTermLookup
			.get().get(nciCode);
		
		// Returns an empty collection rather than null, so callers can iterate the result
		// directly.
		if (found == null)
			return Collections.emptyList();

		return Collections.unmodifiableList(found);
	}
	
	@Override
	public OdmTermModel getTermByCodedValue(@Nonnull String codedValue) {
		//extract terms based on coded value
		List<OdmTermModel> found = codedValueTermLookup
			.get().get(codedValue);
		
		if (found == null)
			return null;

		// When several terms share the value, only the first one in its group is returned.
		return found
			.stream()
			.findFirst()
			.orElse(null);
	}
	
	@Nonnull
	@Override
	public Collection<TermModel> getTermsByCodedValue(@Nonnull String codedValue) {
		//extract terms based on coded value
		List<OdmTermModel> found = codedValueTermLookup
			.get().get(codedValue);
		
		if (found == null)
			return Collections.emptyList();

		return Collections.unmodifiableList(found);
	}
	
	@Nonnull
	@Override
	public Collection<String> getCdiscSynonyms() {
		// Each synonym element is reduced to its text content. The resulting list is read-only.
		return codeList
			.getCdiscSynonyms()
			.stream()
			.map(AbstractContentElement::getElementContent)
			.collect(Collectors
				.collectingAndThen(
					Collectors.toList(),
					Collections::unmodifiableList));
	}
	
	@Nullable
	@Override
	public String getCdiscSubmissionValue() {
		// Null when the code list has no CDISC submission value element.
		return Optional
			.ofNullable(codeList
				.getCdiscSubmissionValue())
			.map(AbstractContentElement::getElementContent)
			.orElse(null);
	}
	
	@Nullable
	@Override
	public String getPreferredTerm() {
		return Optional
			.ofNullable(codeList
				.getPreferredTerm())
			.map(AbstractContentElement::getElementContent)
			.orElse(null);
	}
	
	@Nonnull
	@Override
	public ReadonlyBag getExtensions() {
		// ODM-backed models carry no extensions, so this is always an empty bag.
		return Bags.emptyBag();
	}

	@Nonnull
	@Override
	public String toString() {
		return codeList.toString();
	}
}
