/*
 * Converts a Study model into a ParsedSpec, the flat row-per-entry shape used by the Excel spec
 * parser. map builds the spec header from study-level fields and then fills each collection in
 * turn: codelists, comments, dictionaries, documents, methods, datasets, variables, value-level
 * rows, analysis displays and analysis results. Eight of those ten collections are sorted with a
 * comparator from their parsed model before being added in order, while displays and results keep
 * the study's order. Value-level where clauses and analysis selection criteria are rebuilt as text
 * from range checks, and each check's variable is resolved by item OID. All helpers are static and
 * keep no state, so each call fills a fresh ParsedSpec.
 */
package net.sollatro.define.parsers.excel.spec;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;
import java.util.stream.Stream;

import net.sollatro.define.models.CodeList;
import net.sollatro.define.models.CodeListItem;
import net.sollatro.define.models.Comment;
import net.sollatro.define.models.DefineMetadata;
import net.sollatro.define.models.Description;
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
import net.sollatro.define.models.arm.AnalysisDatasets;
import net.sollatro.define.models.arm.AnalysisResult;
import net.sollatro.define.models.arm.AnalysisVariable;
import net.sollatro.define.models.arm.Documentation;
import net.sollatro.define.models.arm.ProgrammingCode;
import net.sollatro.define.models.arm.ResultDisplay;
import net.sollatro.define.parsers.excel.models.ParsedAnalysisDisplay;
import net.sollatro.define.parsers.excel.models.ParsedAnalysisResult;
import net.sollatro.define.parsers.excel.models.ParsedCodelist;
import net.sollatro.define.parsers.excel.models.ParsedComment;
import net.sollatro.define.parsers.excel.models.ParsedDataset;
import net.sollatro.define.parsers.excel.models.ParsedDictionary;
import net.sollatro.define.parsers.excel.models.ParsedDocument;
import net.sollatro.define.parsers.excel.models.ParsedMethod;
import net.sollatro.define.parsers.excel.models.ParsedSpec;
import net.sollatro.define.parsers.excel.models.ParsedValueLevel;
import net.sollatro.define.parsers.excel.models.ParsedVariable;
import net.sollatro.define.util.StandardNameVersion;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;

/**
 * Holds no fields, so one instance can be reused for any number of studies.
 */
public final class StudyToParsedSpecMapper {
	/**
	 * The header is built first because every later step appends rows to that same instance; the
	 * ten steps otherwise read only from study.
	 */
	public ParsedSpec map(Study study) {
		ParsedSpec parsedSpec = mapStudy(study);

		mapCodeListAndItems(parsedSpec, study);
		mapComments(parsedSpec, study);
		mapDictionaries(parsedSpec, study);
		mapDocuments(parsedSpec, study);
		mapMethods(parsedSpec, study);
		mapDatasets(parsedSpec, study);
		mapVariables(parsedSpec, study);
		mapValueLevel(parsedSpec, study);
		mapAnalysisDisplays(parsedSpec, study);
		mapAnalysisResults(parsedSpec, study);

		return parsedSpec;
	}

	private static ParsedSpec mapStudy(Study study) {
		ParsedSpec parsedSpec = new ParsedSpec();
		parsedSpec.setName(study.getName());
		parsedSpec.setDescription(study.getDescription());
		parsedSpec.setProtocol(study.getProtocol());
		// The language is fixed to "en" whatever the study contains.
		parsedSpec.setLanguage("en");

		// Only when a single standard is supported can the standard be captured at the global level
		if (!study.getDefineMetadata().supportsMultipleStandards()) {
			// In the multi-standard case these stay unset, and mapDataset records each dataset's
			// own standard through getStandardNameVersion instead.
			parsedSpec.setStandardName(study.getStandardName());
			parsedSpec.setVersion(study.getStandardVersion());
		}

		return parsedSpec;
	}

	private static void mapCodeListAndItems(ParsedSpec parsedSpec, Study study) {
		// Flattens each code list into one row per item, so a list with three items yields three
		// rows that repeat the list-level fields, and a list with no items yields no row at all.
		// Sorting runs over the whole flattened stream, not per list.
		study.getCodeLists().stream()
				.flatMap(
						cl -> cl.getCodelistItems().stream()
								.map(cli -> mapCodeListAndItem(cl, cli, study))
				)
				.sorted(ParsedCodelist.ID_COMPARATOR)
				.forEachOrdered(parsedSpec::addCodelist);
	}

	private static ParsedCodelist mapCodeListAndItem(CodeList codeList, CodeListItem codeListItem, Study study) {
		ParsedCodelist parsedCodelist = new ParsedCodelist();
		parsedCodelist.setId(codeList.getOid());
		parsedCodelist.setName(codeList.getName());
		parsedCodelist.setNciCodelistCode(codeList.getCode());
		parsedCodelist.setDataType(codeList.getDataType());
		// Terminology is left unset when the list has no standard OID or the OID resolves to no
		// standard; otherwise it is publishing set, a space, then version, so "P" and "V" give "P
		// V".
		if (codeList.getStandardOid() != null) {
			Standard standard = study.getStandard(codeList.getStandardOid());
			if (standard != null) {
				parsedCodelist.setTerminology(standard.getPublishingSet() + " " + standard.getVersion());
			}
		}
		// Only the comment OID is stored here; the comment text itself appears in the rows built
		// by mapComments.
		parsedCodelist.setComment(codeList.getCommentOid());
		parsedCodelist.setNciPreferredTerm(codeListItem.getPreferredTerm());
		parsedCodelist.setOrder(codeListItem.getOrder());
		parsedCodelist.setTerm(codeListItem.getCodedValue());
		parsedCodelist.setDecodedValue(codeListItem.getDecodedValue());
		parsedCodelist.setNciTermCode(codeListItem.getCode());
		// The boolean flag is rendered as the literal text "Yes" or "No".
		parsedCodelist.setExtensible(codeList.isExtensible() ? "Yes" : "No");

		return parsedCodelist;
	}

	private static void mapComments(ParsedSpec parsedSpec, Study study) {
		// Comments map one-to-one onto rows and are ordered by id.
		study.getComments().stream()
				.map(StudyToParsedSpecMapper::mapComment)
				.sorted(ParsedComment.ID_COMPARATOR)
				.forEachOrdered(parsedSpec::addComment);
	}

	private static ParsedComment mapComment(Comment comment) {
		ParsedComment parsedComment = new ParsedComment();
		parsedComment.setId(comment.getOid());
		parsedComment.setDescription(comment.getDescription());
		// Stores the document OID as a reference to a row produced by mapDocuments.
		parsedComment.setDocument(comment.getDocumentOid());
		parsedComment.setPages(comment.getPages());
		return parsedComment;
	}

	private static void mapDictionaries(ParsedSpec parsedSpec, Study study) {
		study.getDictionaries().stream()
				.map(StudyToParsedSpecMapper::mapDictionary)
				.sorted(ParsedDictionary.ID_COMPARATOR)
				.forEachOrdered(parsedSpec::addDictionary);
	}

	private static ParsedDictionary mapDictionary(Dictionary dictionary) {
		ParsedDictionary parsedDictionary = new ParsedDictionary();
		parsedDictionary.setId(dictionary.getOid());
		parsedDictionary.setName(dictionary.getName());
		parsedDictionary.setDataType(dictionary.getDataType());
		parsedDictionary.setDictionary(dictionary.getDictionary());
		parsedDictionary.setVersion(dictionary.getVersion());
		return parsedDictionary;
	}

	private static void mapDocuments(ParsedSpec parsedSpec, Study study) {
		// Documents map one-to-one and are ordered by id; only id, title and href are carried
		// over.
		study.getDocuments().stream()
				.map(StudyToParsedSpecMapper::mapDocument)
				.sorted(ParsedDocument.ID_COMPARATOR)
				.forEachOrdered(parsedSpec::addDocument);
	}

	private static ParsedDocument mapDocument(Document document) {
		ParsedDocument parsedDocument = new ParsedDocument();
		parsedDocument.setId(document.getOid());
		parsedDocument.setTitle(document.getTitle());
		parsedDocument.setHref(document.getHref());
		return parsedDocument;
	}

	private static void mapMethods(ParsedSpec parsedSpec, Study study) {
		// Methods map one-to-one and are ordered by id.
		study.getMethods().stream()
				.map(StudyToParsedSpecMapper::mapMethod)
				.sorted(ParsedMethod.ID_COMPARATOR)
				.forEachOrdered(parsedSpec::addMethod);
	}

	private static ParsedMethod mapMethod(Method method) {
		ParsedMethod parsedMethod = new ParsedMethod();
		parsedMethod.setId(method.getOid());
		parsedMethod.setName(method.getName());
		parsedMethod.setType(method.getType());
		parsedMethod.setDescription(method.getDescription());
		parsedMethod.setExpressionContext(method.getExpressionContext());
		parsedMethod.setExpressionCode(method.getExpressionCode());
		parsedMethod.setDocument(method.getDocumentOid());
		parsedMethod.setPages(method.getPages());
		return parsedMethod;
	}

	private static void mapDatasets(ParsedSpec parsedSpec, Study study) {
		// Datasets are ordered by name, unlike the id ordering used for the reference collections
		// above.
		study.getItemGroups().stream()
				.map(itemGroup -> mapDataset(study, itemGroup))
				.sorted(ParsedDataset.NAME_COMPARATOR)
				.forEachOrdered(parsedSpec::addDataset);
	}

	private static ParsedDataset mapDataset(Study study, ItemGroup itemGroup) {
		ParsedDataset parsedDataset = new ParsedDataset();
		parsedDataset.setName(itemGroup.getName());
		parsedDataset.setDescription(itemGroup.getDescription());
		parsedDataset.setCategory(itemGroup.getCategory());
		// Subcategories are joined with ", ", so ["A", "B"] becomes "A, B"; a null or empty list
		// gives null rather than an empty string.
		String subcategories = CollectionUtils.isEmpty(itemGroup.getSubcategories()) ? null : String.join(", ", itemGroup.getSubcategories());
		parsedDataset.setSubCategory(subcategories);
		parsedDataset.setStructure(itemGroup.getStructure());
		// Key variables follow the same rule: joined with ", ", or null when there are none.
		String keys = CollectionUtils.isEmpty(itemGroup.getKeyVariables()) ? null : String.join(", ", itemGroup.getKeyVariables());
		parsedDataset.setKeys(keys);
		// A null result leaves the standard column unset for this dataset.
		StandardNameVersion nameVersion = getStandardNameVersion(study, itemGroup);
		if (nameVersion != null) {
			// Translate the standard name to its Define-XML 2.1 form before display
			StandardNameVersion translated = new StandardNameVersion(translateStandardName(nameVersion.getName()),
					nameVersion.getVersion());
			parsedDataset.setStandard(translated.display());
		}
		parsedDataset.setComment(itemGroup.getCommentOid());
		// A blank or null flag defaults to "No"; any non-blank value, such as "Yes", passes
		// through unchanged.
		String hasNoData = StringUtils.defaultIfBlank(itemGroup.getHasNoDataString(), "No");
		parsedDataset.setHasNoData(hasNoData);
		String isRepeating = StringUtils.defaultIfBlank(itemGroup.getIsRepeating(), "No");
		parsedDataset.setRepeating(isRepeating);
		String isReferenceData = StringUtils.defaultIfBlank(itemGroup.getIsReferenceData(), "No");
		parsedDataset.setReferenceData(isReferenceData);
		parsedDataset.setDeveloperNotes(itemGroup.getDeveloperNotes());
		parsedDataset.setFileFormatOptions(itemGroup.getFileFormatOptions());
		parsedDataset.setFileFormat(itemGroup.getFileFormat());
		parsedDataset.setFileName(itemGroup.getFilename());
		return parsedDataset;
	}

	/**
	 * A single-standard study always returns the study-wide name and version, ignoring the group's
	 * own standard OID. Otherwise the group's standard OID is looked up, and a null OID or an
	 * unknown standard gives null.
	 */
	private static StandardNameVersion getStandardNameVersion(Study study, ItemGroup itemGroup) {
		if (!study.getDefineMetadata().supportsMultipleStandards()) {
			return new StandardNameVersion(study.getStandardName(), study.getStandardVersion());
		}

		Standard standard = itemGroup.getStandardOid() == null ? null
				: study.getStandard(itemGroup.getStandardOid());
		if (standard == null) return null;
		return new StandardNameVersion(standard.getName(), standard.getVersion());
	}

	/**
	 * Finds the DefineMetadata that owns this standard name and converts the name into its V2_1
	 * form.
	 */
	private static String translateStandardName(String name) {
		DefineMetadata from = DefineMetadata.findByStandardName(name);
		return DefineMetadata.translateStandardName(name, from, DefineMetadata.V2_1);
	}

	private static void mapVariables(ParsedSpec parsedSpec, Study study) {
		// Builds one row per item across every item group; sorting covers the whole flattened
		// stream, so rows from different groups share one ordering.
		study.getItemGroups().stream()
				.flatMap(
						ig -> ig.getItems().stream()
								.map(i -> mapVariable(ig, i))
				)
				.sorted(ParsedVariable.DATASET_VARIABLE_ORDER_COMPARATOR)
				.forEachOrdered(parsedSpec::addVariable);
	}

	private static ParsedVariable mapVariable(ItemGroup itemGroup, Item item) {
		ParsedVariable parsedVariable = new ParsedVariable();
		parsedVariable.setOrder(item.getOrder());
		// The owning group's name is what ties each variable row to its dataset row.
		parsedVariable.setDataset(itemGroup.getName());
		parsedVariable.setVariable(item.getName());
		parsedVariable.setLabel(item.getLabel());
		parsedVariable.setDataType(item.getDataType());
		parsedVariable.setLength(item.getLength());
		parsedVariable.setSignificantDigits(item.getSignificantDigits());
		parsedVariable.setFormat(item.getFormat());
		String mandatory = StringUtils.defaultIfBlank(item.getMandatory(), "No");
		parsedVariable.setMandatory(mandatory);
		parsedVariable.setAssignedValue(item.getAssignedValue());
		// The codelist column takes the code list OID when it is non-blank, and otherwise the
		// dictionary OID, so "" and "D1" give "D1".
		String codeListText = StringUtils.isBlank(item.getCodeListOid()) ? item.getDictionaryOid() : item.getCodeListOid();
		parsedVariable.setCodelist(codeListText);
		parsedVariable.setOrigin(item.getOrigin());
		parsedVariable.setSource(item.getSource());
		parsedVariable.setPages(item.getPages());
		parsedVariable.setMethod(item.getMethodOid());
		parsedVariable.setPredecessor(item.getPredecessor());
		parsedVariable.setRole(item.getRole());
		String hasNoData = StringUtils.defaultIfBlank(item.getHasNoDataString(), "No");
		parsedVariable.setHasNoData(hasNoData);
		parsedVariable.setComment(item.getCommentOid());
		parsedVariable.setDeveloperNotes(item.getDeveloperNotes());
		return parsedVariable;
	}

	/**
	 * Only items whose value list resolves produce rows, one per value-list item; items with no
	 * value list OID, or an OID that resolves to nothing, contribute none.
	 */
	private static void mapValueLevel(ParsedSpec parsedSpec, Study study) {
		study.getItemGroups().stream()
				.flatMap(
						itemGroup -> itemGroup.getItems().stream()
								.flatMap(
										item -> {
											ValueList valueList = getValueList(study, item);
											// Returning an empty stream keeps items without
											// value-level metadata out of the flatMap result.
											if (valueList == null) return Stream.empty();
											return valueList.getItems().stream()
													.map(
															vli -> mapValueLevelItem(study, itemGroup, item, vli)
													);
										}
								)
				)
				.sorted(ParsedValueLevel.VALUE_LEVEL_ORDER_COMPARATOR)
				.forEachOrdered(parsedSpec::addValueLevel);
	}


	/**
	 * The dataset comes from the group and the variable name from the parent item; every other
	 * attribute comes from the value-level item itself.
	 */
	private static ParsedValueLevel mapValueLevelItem(Study study, ItemGroup itemGroup, Item sourceItem, Item valueLevelItem) {
		ParsedValueLevel parsedValueLevel = new ParsedValueLevel();
		parsedValueLevel.setDataset(itemGroup.getName());
		parsedValueLevel.setVariable(sourceItem.getName());
		parsedValueLevel.setOrder(valueLevelItem.getOrder());
		parsedValueLevel.setLabel(valueLevelItem.getLabel());
		parsedValueLevel.setDataType(valueLevelItem.getDataType());
		parsedValueLevel.setLength(valueLevelItem.getLength());
		parsedValueLevel.setSignificantDigits(valueLevelItem.getSignificantDigits());
		parsedValueLevel.setFormat(valueLevelItem.getFormat());
		String mandatory = StringUtils.defaultIfBlank(valueLevelItem.getMandatory(), "No");
		parsedValueLevel.setMandatory(mandatory);
		parsedValueLevel.setAssignedValue(valueLevelItem.getAssignedValue());
		String codeListText = StringUtils.isBlank(valueLevelItem.getCodeListOid()) ? valueLevelItem.getDictionaryOid() : valueLevelItem.getCodeListOid();
		parsedValueLevel.setCodelist(codeListText);
		parsedValueLevel.setOrigin(valueLevelItem.getOrigin());
		parsedValueLevel.setSource(valueLevelItem.getSource());
		parsedValueLevel.setPages(valueLevelItem.getPages());
		parsedValueLevel.setMethod(valueLevelItem.getMethodOid());
		parsedValueLevel.setPredecessor(valueLevelItem.getPredecessor());
		parsedValueLevel.setComment(valueLevelItem.getCommentOid());
		parsedValueLevel.setDeveloperNotes(valueLevelItem.getDeveloperNotes());
		// This may be null when the clause is missing or any of its range checks cannot be
		// rendered.
		String whereClause = mapWhereClause(study, valueLevelItem);
		parsedValueLevel.setWhereClause(whereClause);
		return parsedValueLevel;
	}

	/**
	 * A null OID returns null without calling the study lookup.
	 */
	private static ValueList getValueList(Study study, Item item) {
		String valueListOid = item.getValueListOid();
		return valueListOid == null ? null : study.getValueList(valueListOid);
	}

	/**
	 * The result is all-or-nothing: a missing clause, an empty check list, or any check that fails
	 * to render gives null, never a partial condition. Two rendered checks "PARAMCD EQ X" and
	 * "AVISITN IN (1, 2)" become "PARAMCD EQ X and AVISITN IN (1, 2)".
	 */
	private static String mapWhereClause(Study study, Item valueListItem) {
		WhereClause whereClause = study.getWhereClause(valueListItem.getWhereClauseOid());
		if (whereClause == null || whereClause.getRangeChecks().isEmpty()) return null;

		List<String> rangeCheckTexts = whereClause.getRangeChecks().stream()
				.map(rc -> mapRangeCheck(study, rc))
				.filter(Objects::nonNull)
				.collect(Collectors.toList());
		// Failed checks were filtered out above, so a shorter list means at least one check could
		// not be rendered.
		if (rangeCheckTexts.size() != whereClause.getRangeChecks().size()) return null;

		return String.join(" and ", rangeCheckTexts);
	}

	/**
	 * The item is looked up by its bare OID first, then by group OID, a dot and item OID, so item
	 * "AGE" in group "DM" tries "AGE" and then "DM.AGE". Null is returned if neither is found, if
	 * the trimmed name or comparator is blank, or if there are no values.
	 */
	private static String mapRangeCheck(Study study, RangeCheck rangeCheck) {
		Item checkItem = study.getItemByOID(rangeCheck.getItemOid());
		if (checkItem == null) {
			checkItem = study.getItemByOID(rangeCheck.getItemGroupOid() + "." + rangeCheck.getItemOid());
		}
		if (checkItem == null) return null;

		String variable = StringUtils.trimToNull(checkItem.getName());
		String comparator = StringUtils.trimToNull(rangeCheck.getComparator());
		Set<String> values = rangeCheck.getValues();
		if (variable == null || comparator == null || values.isEmpty()) return null;

		// IN and NOTIN, matched case-insensitively, wrap the values in parentheses, as in "ARM IN
		// (A, B)". Any other comparator joins its values with ", " and no brackets.
		boolean isMultiValueComparator = Strings.CI.equalsAny(comparator, "IN", "NOTIN");
		String prefix = isMultiValueComparator ? "(" : "";
		String suffix = isMultiValueComparator ? ")" : "";
		// The order of the values follows the Set's iteration order.
		String joinedValues = values.stream().map(v -> quote(v, isMultiValueComparator))
				.collect(Collectors.joining(", ", prefix, suffix));

		return String.join(" ", variable, comparator, joinedValues);
	}

	/**
	 * Embedded quotes are doubled before wrapping, so a "b" (which contains a space) becomes "a
	 * ""b""". A value with a comma but no whitespace is wrapped only for IN or NOTIN: x,y becomes
	 * "x,y" there and stays x,y otherwise.
	 */
	private static String quote(String value, boolean isMultiValue) {
		// Value only needs to be quoted if it has spaces, or if it has quotes/commas and is a multivalue clause
		boolean needsQuoted = StringUtils.containsWhitespace(value)
				|| (isMultiValue && Strings.CS.containsAny(value, "\"", ","));
		return needsQuoted ?
				StringUtils.wrap(Strings.CS.replace(value, "\"", "\"\""), '"') :
				value;
	}

	private static void mapAnalysisDisplays(ParsedSpec parsedSpec, Study study) {
		// Displays are added in the study's order without sorting.
		study.getResultDisplays().stream()
				.map(StudyToParsedSpecMapper::mapAnalysisDisplay)
				.forEach(parsedSpec::addAnalysisDisplay);
	}

	private static ParsedAnalysisDisplay mapAnalysisDisplay(ResultDisplay resultDisplay) {
		ParsedAnalysisDisplay parsedAnalysisDisplay = new ParsedAnalysisDisplay();
		parsedAnalysisDisplay.setId(resultDisplay.getOID());
		// The title is taken from the description text and stays unset when there is no
		// description; document and pages are set only when a reference exists.
		if (resultDisplay.getDescription() != null) {
			parsedAnalysisDisplay.setTitle(resultDisplay.getDescription().getText());
		}
		DocumentReference resultDisplayDocumentReference = resultDisplay.getDocumentReference();
		if (resultDisplayDocumentReference != null) {
			parsedAnalysisDisplay.setDocument(resultDisplayDocumentReference.getDocumentId());
			parsedAnalysisDisplay.setPages(resultDisplayDocumentReference.getPages());
		}
		return parsedAnalysisDisplay;
	}

	private static void mapAnalysisResults(ParsedSpec parsedSpec, Study study) {
		// Results are flattened per display in the study's order, and each row records its display
		// OID as the link back to the display rows.
		study.getResultDisplays().stream()
				.flatMap(
						resultDisplay -> resultDisplay.getAnalysisResults().stream()
								.map(analysisResult -> mapAnalysisResult(analysisResult, resultDisplay, study))
				)
				.forEachOrdered(parsedSpec::addAnalysisResult);
	}

	private static ParsedAnalysisResult mapAnalysisResult(AnalysisResult analysisResult, ResultDisplay resultDisplay, Study study) {
		ParsedAnalysisResult parsedAnalysisResult = new ParsedAnalysisResult();
		parsedAnalysisResult.setDisplay(resultDisplay.getOID());
		parsedAnalysisResult.setId(analysisResult.getOid());
		Description description = analysisResult.getDescription();
		if (description != null) {
			parsedAnalysisResult.setDescription(description.getText());
		}

		// Builds "DATASET.VARIABLE" pairs joined by ", ", such as "ADSL.AGE, ADSL.SEX", and skips
		// pairs whose group or item is missing. With no analysis datasets the column is an empty
		// string, not null.
		List<String> variables = new ArrayList<>();
		if (analysisResult.getAnalysisDatasets() != null) {
			for (AnalysisDataset dataset : analysisResult.getAnalysisDatasets().getDatasets()) {
				for (AnalysisVariable analysisVariable : dataset.getAnalysisVariables()) {
					if (dataset.getItemGroup() != null && analysisVariable.getItem() != null) {
						variables.add(dataset.getItemGroup().getName() + "." + analysisVariable.getItem().getName());
					}
				}
			}
		}
		parsedAnalysisResult.setVariables(String.join(", ", variables));

		parsedAnalysisResult.setReason(analysisResult.getAnalysisReason());
		parsedAnalysisResult.setPurpose(analysisResult.getAnalysisPurpose());

		AnalysisDatasets analysisDataset = analysisResult.getAnalysisDatasets();
		if (analysisDataset != null) {
			// Only the OID of the join comment is stored.
			Comment comment = analysisDataset.getComment();
			if (comment != null) {
				parsedAnalysisResult.setJoinComment(comment.getOid());
			}
		}

		Documentation documentation = analysisResult.getDocumentation();
		if (documentation != null) {
			Description documentationDescription = documentation.getDescription();
			if (documentationDescription != null) {
				parsedAnalysisResult.setDocumentation(documentation.getDescription().getText());
			}
			// Each reference is rendered as "id (pages)", and the references are joined with a
			// bare comma, so two give "DOC1 (5),DOC2 (7)".
			String documentationRefs =
					documentation.getDocumentReferences().stream()
							.map(
									documentReference -> {
										String documentId = documentReference.getDocumentId();
										String pages = documentReference.getPages();
										return String.format("%s (%s)", documentId, pages);
									}
							)
							.collect(Collectors.joining(","));
			parsedAnalysisResult.setDocumentationRefs(documentationRefs);
		}

		// Context, code, document and pages are set only when their objects exist; otherwise those
		// columns stay unset.
		ProgrammingCode programmingCode = analysisResult.getProgrammingCode();
		if (programmingCode != null) {
			parsedAnalysisResult.setProgrammingContext(programmingCode.getContext());
			parsedAnalysisResult.setProgrammingCode(programmingCode.getCode());
			DocumentReference programmingDocumentReference = programmingCode.getDocumentReference();
			if (programmingDocumentReference != null) {
				parsedAnalysisResult.setProgrammingDocument(programmingDocumentReference.getDocumentId());
				parsedAnalysisResult.setPages(programmingDocumentReference.getPages());
			}
		}

		parsedAnalysisResult.setSelectionCriteria(getSelectionCriteria(study, analysisResult));

		return parsedAnalysisResult;
	}

	/**
	 * Each analysis dataset becomes "GROUPOID[check and check]", and the datasets are joined by a
	 * space, so group OID "IG.ADSL" with the check "SAFFL EQ Y" gives "IG.ADSL[SAFFL EQ Y]". The
	 * group OID is used here, while the variables column uses the group name.
	 */
	private static String getSelectionCriteria(Study study, AnalysisResult analysisResult) {
		AnalysisDatasets analysisDataset = analysisResult.getAnalysisDatasets();
		if (analysisDataset != null) {
			List<String> whereClauses = new ArrayList<>();
			for (AnalysisDataset dataset : analysisDataset.getDatasets()) {
				// The result is all-or-nothing: a dataset without a group or a where clause, a
				// where clause with no checks, or any check that fails to render makes the whole
				// criteria an empty string.
				if (dataset.getItemGroup() != null && dataset.getWhereClause() != null) {
					List<String> rangeChecks = new ArrayList<>();
					String whereClauseDataset = dataset.getItemGroup().getOID();
					for (RangeCheck rangeCheck : dataset.getWhereClause().getRangeChecks()) {
						String rc = mapRangeCheck(study, rangeCheck);
						if (rc == null) {
							return "";
						}
						rangeChecks.add(rc);
					}
					if (rangeChecks.size() == 0) {
						return "";
					}
					whereClauses.add(whereClauseDataset + "[" + String.join(" and ", rangeChecks) + "]");
				} else {
					return "";
				}
			}
			// An empty dataset list joins to an empty string, the same as when analysis datasets
			// are null.
			return String.join(" ", whereClauses);
		} else {
			return "";
		}
	}
}
