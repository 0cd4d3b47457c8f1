/*
 * Converts a controlled-terminology ODM document into one shaped for Define-XML. convertDocument
 * builds a fresh document, stamps its metadata version with the Define 2.1 version string and
 * copies the source elements. It then adds a set of custom code lists before the inherited
 * clean-up steps run. Each custom list is created only when the source version has no list whose
 * OID ends in the same identifier. Some lists take their description and items from a general
 * source list, filtered and ordered by fixed coded values drawn from enums; the rest hold bare
 * coded values from constants. Both OID lookup and OID prefixing use the Define 2.0 code list
 * prefix.
 */
package net.sollatro.drawsome.terminologies.conversion.cdisc;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.DefinePrefixes;
import net.sollatro.drawsome.cdisc.metadata.DefineVersion;
import net.sollatro.drawsome.cdisc.metadata.TerminologyMetadata;
import net.sollatro.drawsome.cdisc.models.enums.AnalysisClass;
import net.sollatro.drawsome.cdisc.models.enums.ControlledTerminologyName;
import net.sollatro.drawsome.cdisc.models.enums.DataType;
import net.sollatro.drawsome.cdisc.models.enums.ImplementationGuideName;
import net.sollatro.drawsome.cdisc.models.enums.MethodType;
import net.sollatro.drawsome.cdisc.models.enums.OriginSource;
import net.sollatro.drawsome.cdisc.models.enums.OriginType;
import net.sollatro.drawsome.cdisc.models.enums.PageReferenceType;
import net.sollatro.drawsome.cdisc.models.enums.Purpose;
import net.sollatro.drawsome.cdisc.models.enums.TabulationClass;
import net.sollatro.drawsome.odm.models.Alias;
import net.sollatro.drawsome.odm.models.CdiscSynonym;
import net.sollatro.drawsome.odm.models.CodeList;
import net.sollatro.drawsome.odm.models.CodeListItem;
import net.sollatro.drawsome.odm.models.Decode;
import net.sollatro.drawsome.odm.models.EnumeratedItem;
import net.sollatro.drawsome.odm.models.MetadataVersion;
import net.sollatro.drawsome.odm.models.OdmDocument;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * Holds no instance state; every helper is static and works only on the constant tables below and
 * the MetadataVersion objects passed in.
 */
public final class DefineXmlCtConverter extends XmlCtConverter {

	/**
	 * Each *_CODE_LIST_OID constant is used in two ways: bare, as the suffix findCodeList searches
	 * the source for, and passed through prefix() as the OID of a newly built list. The GENERAL
	 * one here is only a source to read from; no list is ever created under it.
	 */
	private static final String GENERAL_OBSERVATION_CLASS_CODE_LIST_OID = "GNRLOBSC";
	private static final String SDTM_OBSERVATION_CLASS_CODE_LIST_OID = "SDTMIGOC";
	private static final String SEND_OBSERVATION_CLASS_CODE_LIST_OID = "SENDIGOC";
	private static final String ADAM_OBSERVATION_CLASS_CODE_LIST_OID = "ADAMIGOC";

	/**
	 * NCI code shared by the SDTM, SEND and ADaM observation class lists; createNciCodeAlias turns
	 * it into their code list alias.
	 */
	private static final String GENERAL_OBSERVATION_CLASS_NCI_CODE = "C103329";
	/**
	 * Every TabulationClass literal in alphabetical order. The SDTM and SEND observation class
	 * lists both use this list, so they select the same items from the general source list.
	 */
	@Nonnull
	private static final List<String> TABULATION_OBSERVATION_CLASSES =
		Arrays.stream(TabulationClass.values())
			.map(TabulationClass::getLiteral)
			.sorted()
			.collect(Collectors.toList());
	/**
	 * Boolean keys sort false before true, so classes that are not medical-device ones come first,
	 * and each group is then ordered by literal. For example, non-device classes B and A and
	 * device class C come out as A, B, C.
	 */
	@Nonnull
	private static final Comparator<AnalysisClass> ADAM_OBSERVATION_CLASS_COMPARATOR =
		Comparator.comparing(AnalysisClass::isMedicalDevice)
			.thenComparing(AnalysisClass::getLiteral);
	/**
	 * Integrated classes are dropped before sorting. The resulting order becomes the item order of
	 * the ADaM observation class list, because addCodeListItems walks these values rather than the
	 * source items.
	 */
	@Nonnull
	private static final List<String> ADAM_OBSERVATION_CLASSES =
		Arrays.stream(AnalysisClass.values())
			.filter(c -> !c.isIntegrated())
			.sorted(ADAM_OBSERVATION_CLASS_COMPARATOR)
			.map(AnalysisClass::getLiteral)
			.collect(Collectors.toList());

	/**
	 * Source list for the three origin source lists; it is only read, never created here.
	 */
	private static final String ORIGIN_SOURCE_CODE_LIST_OID = "ORIGINS";
	private static final String SDTM_ORIGIN_SOURCE_CODE_LIST_OID = "SDTMIGOS";
	private static final String SEND_ORIGIN_SOURCE_CODE_LIST_OID = "SENDIGOS";
	private static final String ADAM_ORIGIN_SOURCE_CODE_LIST_OID = "ADAMIGOS";

	private static final String ORIGIN_SOURCE_NCI_CODE = "C170450";
	/**
	 * Kept in this fixed order, which becomes the item order of the SDTM origin source list.
	 */
	@Nonnull
	private static final List<String> SDTM_ORIGIN_SOURCES = Arrays.asList(
		OriginSource.INVESTIGATOR.getLiteral(),
		OriginSource.SPONSOR.getLiteral(),
		OriginSource.SUBJECT.getLiteral(),
		OriginSource.VENDOR.getLiteral());
	/**
	 * Empty, so the SEND origin source list receives no items when created. It still gets the
	 * source description when descriptions are enabled.
	 */
	@Nonnull
	private static final List<String> SEND_ORIGIN_SOURCES = Collections.emptyList();
	@Nonnull
	private static final List<String> ADAM_ORIGIN_SOURCES = Collections.singletonList(OriginSource.SPONSOR.getLiteral());

	private static final String ORIGIN_TYPE_CODE_LIST_OID = "ORIGINT";
	private static final String SDTM_ORIGIN_TYPE_CODE_LIST_OID = "SDTMIGOT";
	private static final String SEND_ORIGIN_TYPE_CODE_LIST_OID = "SENDIGOT";
	private static final String ADAM_ORIGIN_TYPE_CODE_LIST_OID = "ADAMIGOT";

	private static final String ORIGIN_TYPE_NCI_CODE = "C170449";
	@Nonnull
	private static final List<String> SDTM_ORIGIN_TYPES = Arrays.asList(
		OriginType.ASSIGNED.getLiteral(),
		OriginType.COLLECTED.getLiteral(),
		OriginType.DERIVED.getLiteral(),
		OriginType.PREDECESSOR.getLiteral(),
		OriginType.PROTOCOL.getLiteral());
	/**
	 * Same five values as the SDTM list, so the SEND and SDTM origin type lists select identical
	 * items.
	 */
	@Nonnull
	private static final List<String> SEND_ORIGIN_TYPES = Arrays.asList(
		OriginType.ASSIGNED.getLiteral(),
		OriginType.COLLECTED.getLiteral(),
		OriginType.DERIVED.getLiteral(),
		OriginType.PREDECESSOR.getLiteral(),
		OriginType.PROTOCOL.getLiteral());
	/**
	 * Leaves out the collected and protocol types, so the ADaM list has at most three items.
	 */
	@Nonnull
	private static final List<String> ADAM_ORIGIN_TYPES = Arrays.asList(
		OriginType.ASSIGNED.getLiteral(),
		OriginType.DERIVED.getLiteral(),
		OriginType.PREDECESSOR.getLiteral());

	/**
	 * Source list read for both the IG and CT standard name lists; neither of those lists reads
	 * its own identifier's source.
	 */
	private static final String STANDARD_NAME_CODE_LIST_OID = "STDNAM";
	private static final String IG_STANDARD_NAME_CODE_LIST_OID = "IGSTDNAM";
	private static final String CT_STANDARD_NAME_CODE_LIST_OID = "CTSTDNAM";

	private static final String STANDARD_NAME_NCI_CODE = "C170452";
	/**
	 * Every ImplementationGuideName literal, sorted alphabetically.
	 */
	@Nonnull
	private static final List<String> IG_STANDARD_NAMES = Arrays.stream(ImplementationGuideName.values())
		.map(ImplementationGuideName::getLiteral)
		.sorted()
		.collect(Collectors.toList());
	@Nonnull
	private static final List<String> CT_STANDARD_NAMES = Collections.singletonList(ControlledTerminologyName.CDISC_NCI.getLiteral());

	/**
	 * These two lists, and the method, purpose and page reference lists below, are built only from
	 * constants. They get no source lookup for items, no description and no NCI alias.
	 */
	private static final String ITEM_DATA_TYPE_CODE_LIST_OID = "ITDTYPE";
	private static final String CODE_LIST_DATA_TYPE_CODE_LIST_OID = "CLDTYPE";

	/**
	 * All DataType literals sorted alphabetically. The code list data type list uses only the
	 * subset that DataType.getCodeListDataTypes returns.
	 */
	@Nonnull
	private static final List<String> ITEM_DATA_TYPES =
		Arrays.stream(DataType.values())
			.map(DataType::getLiteral)
			.sorted()
			.collect(Collectors.toList());
	@Nonnull
	private static final List<String> CODE_LIST_DATA_TYPES =
		DataType.getCodeListDataTypes().stream()
			.map(DataType::getLiteral)
			.sorted()
			.collect(Collectors.toList());

	private static final String METHOD_ORIGIN_TYPE_CODE_LIST_OID = "METHODOT";
	@Nonnull
	private static final List<String> METHOD_ORIGIN_TYPES = Collections.singletonList(OriginType.DERIVED.getLiteral());
	private static final String METHOD_TYPE_CODE_LIST_OID = "MTTYPE";

	/**
	 * Unlike the other enum-derived lists, this one is not sorted, so items follow MethodType
	 * declaration order.
	 */
	@Nonnull
	private static final List<String> METHOD_TYPES =
		Arrays.stream(MethodType.values())
			.map(MethodType::getLiteral)
			.collect(Collectors.toList());
	private static final String DATASET_PURPOSE_CODE_LIST_OID = "IGPURP";
	private static final String ADAM_DATASET_PURPOSE_CODE_LIST_OID = "ADAMIGPR";
	private static final String SEND_DATASET_PURPOSE_CODE_LIST_OID = "SENDIGPR";
	private static final String SDTM_DATASET_PURPOSE_CODE_LIST_OID = "SDTMIGPR";
	/**
	 * The general purpose list carries both values; each standard-specific list carries only its
	 * own single purpose.
	 */
	@Nonnull
	private static final List<String> DATASET_PURPOSES = Arrays.asList(
		Purpose.TABULATION.getLiteral(),
		Purpose.ANALYSIS.getLiteral());
	@Nonnull
	private static final List<String> SDTM_DATASET_PURPOSES = Collections.singletonList(Purpose.TABULATION.getLiteral());
	@Nonnull
	private static final List<String> SEND_DATASET_PURPOSES = Collections.singletonList(Purpose.TABULATION.getLiteral());
	@Nonnull
	private static final List<String> ADAM_DATASET_PURPOSES = Collections.singletonList(Purpose.ANALYSIS.getLiteral());
	/**
	 * Has no constant item list; its three items are built inline in
	 * createClassToSubClassCodeListCodeList.
	 */
	private static final String CLASS_TO_SUBCLASS_CODE_LIST_OID = "CSCCLMAP";

	private static final String PAGE_REFERENCE_TYPE_CODE_LIST_OID = "PGREFTYP";
	@Nonnull
	private static final List<String> PAGE_REFERENCE_TYPES = Arrays.asList(
		PageReferenceType.PHYSICAL.getLiteral(),
		PageReferenceType.NAMED_DESTINATION.getLiteral());

	/**
	 * Runs its steps in a fixed order. Custom lists are added after copyElements and before the
	 * description, alias and NCI code steps, so those later steps run on a version that already
	 * holds the custom lists. If either document lacks a metadata version, no step runs and the
	 * freshly built document is returned as it is. The standard version is set to the Define 2.1
	 * string, while OIDs below use Define 2.0 prefixes.
	 */
	@Override
	@Nonnull
	protected OdmDocument convertDocument(
		@Nonnull final OdmDocument sourceDocument,
		@Nonnull final TerminologyMetadata metadata,
		@Nonnull final CtConverterOptions options,
		final boolean removeNciElementsAndAttributes) {
		final OdmDocument convertedDocument = buildInitialOdmDocument(sourceDocument);
		final MetadataVersion sourceVersion = getMetadataVersion(sourceDocument);
		final MetadataVersion convertedVersion = getMetadataVersion(convertedDocument);

		if (sourceVersion != null && convertedVersion != null) {
			convertedVersion.setStandardVersion(DefineVersion.V2_1.getVersion().toString());
			copyElements(sourceVersion, convertedVersion);
			addCustomCodeLists(options, sourceVersion, convertedVersion);
			removeCodeListDescriptions(options, convertedVersion);
			setCodeListAliases(convertedVersion);
			removeNciCodes(options, convertedVersion);
			// This is the only step controlled by the boolean parameter; the steps above it either
			// always run or receive the options.
			if (removeNciElementsAndAttributes) {
				clearNciOdmElementsAndAttributes(convertedVersion);
			}
		}

		return convertedDocument;
	}

	/**
	 * Checks for and creates each custom list in this sequence, calling addCodeList on the
	 * converted version in that order. Only the first eleven take options, because only they can
	 * copy a description from a source list. Every check reads the source version, so a list added
	 * here never affects a later check.
	 */
	private static void addCustomCodeLists(@Nonnull final CtConverterOptions options,
	                                       @Nonnull final MetadataVersion sourceVersion,
	                                       @Nonnull final MetadataVersion convertedVersion) {
		createSdtmObservationClassCodeList(options, sourceVersion, convertedVersion);
		createSendObservationClassCodeList(options, sourceVersion, convertedVersion);
		createAdamObservationClassCodeList(options, sourceVersion, convertedVersion);
		createSdtmOriginSourceCodeList(options, sourceVersion, convertedVersion);
		createSendOriginSourceCodeList(options, sourceVersion, convertedVersion);
		createAdamOriginSourceCodeList(options, sourceVersion, convertedVersion);
		createSdtmOriginTypeCodeList(options, sourceVersion, convertedVersion);
		createSendOriginTypeCodeList(options, sourceVersion, convertedVersion);
		createAdamOriginTypeCodeList(options, sourceVersion, convertedVersion);
		createIgStandardNameCodeList(options, sourceVersion, convertedVersion);
		createCtStandardNameCodeList(options, sourceVersion, convertedVersion);
		createItemDataTypeCodeList(sourceVersion, convertedVersion);
		createCodeListDataTypeCodeList(sourceVersion, convertedVersion);
		createMethodOriginTypeCodeList(sourceVersion, convertedVersion);
		createMethodTypeCodeList(sourceVersion, convertedVersion);
		createDatasetPurposeCodeList(sourceVersion, convertedVersion);
		createSdtmDatasetPurposeCodeList(sourceVersion, convertedVersion);
		createSendDatasetPurposeCodeList(sourceVersion, convertedVersion);
		createAdamDatasetPurposeCodeList(sourceVersion, convertedVersion);
		createClassToSubClassCodeListCodeList(sourceVersion, convertedVersion);
		createPageRefTypeCodeList(sourceVersion, convertedVersion);
	}

	/**
	 * Returns early when the source already has an SDTMIGOC list. Otherwise it builds a
	 * non-extensible text list with the observation class NCI alias and copies the description and
	 * matching items from the GNRLOBSC source list. The list is added even when GNRLOBSC is
	 * absent, and in that case it has no items.
	 */
	private static void createSdtmObservationClassCodeList(@Nonnull final CtConverterOptions options,
	                                                       @Nonnull final MetadataVersion sourceVersion,
	                                                       @Nonnull final MetadataVersion convertedVersion) {
		if (isCodeListPresent(sourceVersion, SDTM_OBSERVATION_CLASS_CODE_LIST_OID)) {
			return;
		}

		final CodeList codeList = new CodeList();
		codeList.setOid(prefix(SDTM_OBSERVATION_CLASS_CODE_LIST_OID));
		codeList.setName("SDTM Observation Class");
		codeList.setExtensible(false);
		codeList.setDataType(DataType.TEXT.getLiteral());
		codeList.setAlias(createNciCodeAlias(GENERAL_OBSERVATION_CLASS_NCI_CODE));
		addCodeListDescriptionAndItems(
			options,
			sourceVersion,
			codeList,
			GENERAL_OBSERVATION_CLASS_CODE_LIST_OID,
			TABULATION_OBSERVATION_CLASSES);

		convertedVersion.addCodeList(codeList);
	}

	/**
	 * Reads the same general source with the same tabulation values as the SDTM variant; only the
	 * OID and name differ.
	 */
	private static void createSendObservationClassCodeList(@Nonnull final CtConverterOptions options,
	                                                       @Nonnull final MetadataVersion sourceVersion,
	                                                       @Nonnull final MetadataVersion convertedVersion) {
		if (isCodeListPresent(sourceVersion, SEND_OBSERVATION_CLASS_CODE_LIST_OID)) {
			return;
		}

		final CodeList codeList = new CodeList();
		codeList.setOid(prefix(SEND_OBSERVATION_CLASS_CODE_LIST_OID));
		codeList.setName("SEND Observation Class");
		codeList.setExtensible(false);
		codeList.setDataType(DataType.TEXT.getLiteral());
		codeList.setAlias(createNciCodeAlias(GENERAL_OBSERVATION_CLASS_NCI_CODE));
		addCodeListDescriptionAndItems(
			options,
			sourceVersion,
			codeList,
			GENERAL_OBSERVATION_CLASS_CODE_LIST_OID,
			TABULATION_OBSERVATION_CLASSES);

		convertedVersion.addCodeList(codeList);
	}

	/**
	 * Differs from the SDTM variant only in its OID, its name and the ADaM class values, which
	 * also fix the item order.
	 */
	private static void createAdamObservationClassCodeList(@Nonnull final CtConverterOptions options,
	                                                       @Nonnull final MetadataVersion sourceVersion,
	                                                       @Nonnull final MetadataVersion convertedVersion) {
		if (isCodeListPresent(sourceVersion, ADAM_OBSERVATION_CLASS_CODE_LIST_OID)) {
			return;
		}

		final CodeList codeList = new CodeList();
		codeList.setOid(prefix(ADAM_OBSERVATION_CLASS_CODE_LIST_OID));
		codeList.setName("ADaM Observation Class");
		codeList.setExtensible(false);
		codeList.setDataType(DataType.TEXT.getLiteral());
		codeList.setAlias(createNciCodeAlias(GENERAL_OBSERVATION_CLASS_NCI_CODE));
		addCodeListDescriptionAndItems(
			options,
			sourceVersion,
			codeList,
			GENERAL_OBSERVATION_CLASS_CODE_LIST_OID,
			ADAM_OBSERVATION_CLASSES);

		convertedVersion.addCodeList(codeList);
	}

	/**
	 * Selects the four SDTM origin sources from the ORIGINS source list, in the order of
	 * SDTM_ORIGIN_SOURCES.
	 */
	private static void createSdtmOriginSourceCodeList(@Nonnull final CtConverterOptions options,
	                                                   @Nonnull final MetadataVersion sourceVersion,
	                                                   @Nonnull final MetadataVersion convertedVersion) {
		if (isCodeListPresent(sourceVersion, SDTM_ORIGIN_SOURCE_CODE_LIST_OID)) {
			return;
		}

		final CodeList codeList = new CodeList();
		codeList.setOid(prefix(SDTM_ORIGIN_SOURCE_CODE_LIST_OID));
		codeList.setName("SDTM Origin Source");
		codeList.setExtensible(false);
		codeList.setDataType(DataType.TEXT.getLiteral());
		codeList.setAlias(createNciCodeAlias(ORIGIN_SOURCE_NCI_CODE));
		addCodeListDescriptionAndItems(
			options,
			sourceVersion,
			codeList,
			ORIGIN_SOURCE_CODE_LIST_OID,
			SDTM_ORIGIN_SOURCES);

		convertedVersion.addCodeList(codeList);
	}

	/**
	 * Because SEND_ORIGIN_SOURCES is empty, the item loop adds nothing, but the list can still
	 * take the ORIGINS description.
	 */
	private static void createSendOriginSourceCodeList(@Nonnull final CtConverterOptions options,
	                                                   @Nonnull final MetadataVersion sourceVersion,
	                                                   @Nonnull final MetadataVersion convertedVersion) {
		if (isCodeListPresent(sourceVersion, SEND_ORIGIN_SOURCE_CODE_LIST_OID)) {
			return;
		}

		final CodeList codeList = new CodeList();
		codeList.setOid(prefix(SEND_ORIGIN_SOURCE_CODE_LIST_OID));
		codeList.setName("SEND Origin Source");
		codeList.setExtensible(false);
		codeList.setDataType(DataType.TEXT.getLiteral());
		codeList.setAlias(createNciCodeAlias(ORIGIN_SOURCE_NCI_CODE));
		addCodeListDescriptionAndItems(
			options,
			sourceVersion,
			codeList,
			ORIGIN_SOURCE_CODE_LIST_OID,
			SEND_ORIGIN_SOURCES);

		convertedVersion.addCodeList(codeList);
	}

	/**
	 * Carries at most one item, the sponsor source, and only if ORIGINS has an item with that
	 * coded value.
	 */
	private static void createAdamOriginSourceCodeList(@Nonnull final CtConverterOptions options,
	                                                   @Nonnull final MetadataVersion sourceVersion,
	                                                   @Nonnull final MetadataVersion convertedVersion) {
		if (isCodeListPresent(sourceVersion, ADAM_ORIGIN_SOURCE_CODE_LIST_OID)) {
			return;
		}

		final CodeList codeList = new CodeList();
		codeList.setOid(prefix(ADAM_ORIGIN_SOURCE_CODE_LIST_OID));
		codeList.setName("ADaM Origin Source");
		codeList.setExtensible(false);
		codeList.setDataType(DataType.TEXT.getLiteral());
		codeList.setAlias(createNciCodeAlias(ORIGIN_SOURCE_NCI_CODE));
		addCodeListDescriptionAndItems(
			options,
			sourceVersion,
			codeList,
			ORIGIN_SOURCE_CODE_LIST_OID,
			ADAM_ORIGIN_SOURCES);

		convertedVersion.addCodeList(codeList);
	}

	/**
	 * Selects origin types from the ORIGINT source list; an SDTM value with no matching source
	 * item is left out.
	 */
	private static void createSdtmOriginTypeCodeList(@Nonnull final CtConverterOptions options,
	                                                 @Nonnull final MetadataVersion sourceVersion,
	                                                 @Nonnull final MetadataVersion convertedVersion) {
		if (isCodeListPresent(sourceVersion, SDTM_ORIGIN_TYPE_CODE_LIST_OID)) {
			return;
		}

		final CodeList codeList = new CodeList();
		codeList.setOid(prefix(SDTM_ORIGIN_TYPE_CODE_LIST_OID));
		codeList.setName("SDTM Origin Type");
		codeList.setExtensible(false);
		codeList.setDataType(DataType.TEXT.getLiteral());
		codeList.setAlias(createNciCodeAlias(ORIGIN_TYPE_NCI_CODE));
		addCodeListDescriptionAndItems(
			options,
			sourceVersion,
			codeList,
			ORIGIN_TYPE_CODE_LIST_OID,
			SDTM_ORIGIN_TYPES);

		convertedVersion.addCodeList(codeList);
	}

	/**
	 * Reads the same source and values as the SDTM origin type list.
	 */
	private static void createSendOriginTypeCodeList(@Nonnull final CtConverterOptions options,
	                                                 @Nonnull final MetadataVersion sourceVersion,
	                                                 @Nonnull final MetadataVersion convertedVersion) {
		if (isCodeListPresent(sourceVersion, SEND_ORIGIN_TYPE_CODE_LIST_OID)) {
			return;
		}

		final CodeList codeList = new CodeList();
		codeList.setOid(prefix(SEND_ORIGIN_TYPE_CODE_LIST_OID));
		codeList.setName("SEND Origin Type");
		codeList.setExtensible(false);
		codeList.setDataType(DataType.TEXT.getLiteral());
		codeList.setAlias(createNciCodeAlias(ORIGIN_TYPE_NCI_CODE));
		addCodeListDescriptionAndItems(
			options,
			sourceVersion,
			codeList,
			ORIGIN_TYPE_CODE_LIST_OID,
			SEND_ORIGIN_TYPES);

		convertedVersion.addCodeList(codeList);
	}

	/**
	 * Selects the ADaM origin types from ORIGINT, so at most three items.
	 */
	private static void createAdamOriginTypeCodeList(@Nonnull final CtConverterOptions options,
	                                                 @Nonnull final MetadataVersion sourceVersion,
	                                                 @Nonnull final MetadataVersion convertedVersion) {
		if (isCodeListPresent(sourceVersion, ADAM_ORIGIN_TYPE_CODE_LIST_OID)) {
			return;
		}

		final CodeList codeList = new CodeList();
		codeList.setOid(prefix(ADAM_ORIGIN_TYPE_CODE_LIST_OID));
		codeList.setName("ADaM Origin Type");
		codeList.setExtensible(false);
		codeList.setDataType(DataType.TEXT.getLiteral());
		codeList.setAlias(createNciCodeAlias(ORIGIN_TYPE_NCI_CODE));
		addCodeListDescriptionAndItems(
			options,
			sourceVersion,
			codeList,
			ORIGIN_TYPE_CODE_LIST_OID,
			ADAM_ORIGIN_TYPES);

		convertedVersion.addCodeList(codeList);
	}

	/**
	 * Takes its description and items from the STDNAM source list, keeping only implementation
	 * guide names, in alphabetical order.
	 */
	private static void createIgStandardNameCodeList(@Nonnull final CtConverterOptions options,
	                                                 @Nonnull final MetadataVersion sourceVersion,
	                                                 @Nonnull final MetadataVersion convertedVersion) {
		if (isCodeListPresent(sourceVersion, IG_STANDARD_NAME_CODE_LIST_OID)) {
			return;
		}

		final CodeList codeList = new CodeList();
		codeList.setOid(prefix(IG_STANDARD_NAME_CODE_LIST_OID));
		codeList.setName("IG Standard Name");
		codeList.setExtensible(false);
		codeList.setDataType(DataType.TEXT.getLiteral());
		codeList.setAlias(createNciCodeAlias(STANDARD_NAME_NCI_CODE));
		addCodeListDescriptionAndItems(
			options,
			sourceVersion,
			codeList,
			STANDARD_NAME_CODE_LIST_OID,
			IG_STANDARD_NAMES);

		convertedVersion.addCodeList(codeList);
	}

	/**
	 * Shares the STDNAM source and the NCI code with the IG list, but keeps only the single
	 * ControlledTerminologyName.CDISC_NCI literal.
	 */
	private static void createCtStandardNameCodeList(@Nonnull final CtConverterOptions options,
	                                                 @Nonnull final MetadataVersion sourceVersion,
	                                                 @Nonnull final MetadataVersion convertedVersion) {
		if (isCodeListPresent(sourceVersion, CT_STANDARD_NAME_CODE_LIST_OID)) {
			return;
		}

		final CodeList codeList = new CodeList();
		codeList.setOid(prefix(CT_STANDARD_NAME_CODE_LIST_OID));
		codeList.setName("CT Standard Name");
		codeList.setExtensible(false);
		codeList.setDataType(DataType.TEXT.getLiteral());
		codeList.setAlias(createNciCodeAlias(STANDARD_NAME_NCI_CODE));
		addCodeListDescriptionAndItems(
			options,
			sourceVersion,
			codeList,
			STANDARD_NAME_CODE_LIST_OID,
			CT_STANDARD_NAMES);

		convertedVersion.addCodeList(codeList);
	}

	/**
	 * When created, every data type literal becomes a bare item with only its coded value set.
	 */
	private static void createItemDataTypeCodeList(@Nonnull final MetadataVersion sourceVersion,
	                                               @Nonnull final MetadataVersion convertedVersion) {
		if (isCodeListPresent(sourceVersion, ITEM_DATA_TYPE_CODE_LIST_OID)) {
			return;
		}

		final CodeList codeList = new CodeList();
		codeList.setOid(prefix(ITEM_DATA_TYPE_CODE_LIST_OID));
		codeList.setName("Item Data Type");
		codeList.setExtensible(false);
		codeList.setDataType(DataType.TEXT.getLiteral());
		addCustomCodeListItems(
			codeList,
			ITEM_DATA_TYPES);

		convertedVersion.addCodeList(codeList);
	}

	/**
	 * Follows the same pattern as the item data type list, restricted to the code list data types.
	 */
	private static void createCodeListDataTypeCodeList(@Nonnull final MetadataVersion sourceVersion,
	                                                   @Nonnull final MetadataVersion convertedVersion) {
		if (isCodeListPresent(sourceVersion, CODE_LIST_DATA_TYPE_CODE_LIST_OID)) {
			return;
		}

		final CodeList codeList = new CodeList();
		codeList.setOid(prefix(CODE_LIST_DATA_TYPE_CODE_LIST_OID));
		codeList.setName("Code List Data Type");
		codeList.setExtensible(false);
		codeList.setDataType(DataType.TEXT.getLiteral());
		addCustomCodeListItems(
			codeList,
			CODE_LIST_DATA_TYPES);

		convertedVersion.addCodeList(codeList);
	}

	/**
	 * Holds a single item, the derived origin type.
	 */
	private static void createMethodOriginTypeCodeList(@Nonnull final MetadataVersion sourceVersion,
	                                                   @Nonnull final MetadataVersion convertedVersion) {
		if (isCodeListPresent(sourceVersion, METHOD_ORIGIN_TYPE_CODE_LIST_OID)) {
			return;
		}

		final CodeList codeList = new CodeList();
		codeList.setOid(prefix(METHOD_ORIGIN_TYPE_CODE_LIST_OID));
		codeList.setName("Origin Type Requiring Method");
		codeList.setExtensible(false);
		codeList.setDataType(DataType.TEXT.getLiteral());
		addCustomCodeListItems(
			codeList,
			METHOD_ORIGIN_TYPES);

		convertedVersion.addCodeList(codeList);
	}

	/**
	 * Items follow MethodType declaration order.
	 */
	private static void createMethodTypeCodeList(@Nonnull final MetadataVersion sourceVersion,
	                                             @Nonnull final MetadataVersion convertedVersion) {
		if (isCodeListPresent(sourceVersion, METHOD_TYPE_CODE_LIST_OID)) {
			return;
		}

		final CodeList codeList = new CodeList();
		codeList.setOid(prefix(METHOD_TYPE_CODE_LIST_OID));
		codeList.setName("Method Type");
		codeList.setExtensible(false);
		codeList.setDataType(DataType.TEXT.getLiteral());
		addCustomCodeListItems(
			codeList,
			METHOD_TYPES);

		convertedVersion.addCodeList(codeList);
	}

	/**
	 * Holds the tabulation purpose and then the analysis purpose.
	 */
	private static void createDatasetPurposeCodeList(@Nonnull final MetadataVersion sourceVersion,
	                                                 @Nonnull final MetadataVersion convertedVersion) {
		if (isCodeListPresent(sourceVersion, DATASET_PURPOSE_CODE_LIST_OID)) {
			return;
		}

		final CodeList codeList = new CodeList();
		codeList.setOid(prefix(DATASET_PURPOSE_CODE_LIST_OID));
		codeList.setName("Domain/Dataset Purpose");
		codeList.setExtensible(false);
		codeList.setDataType(DataType.TEXT.getLiteral());
		addCustomCodeListItems(
			codeList,
			DATASET_PURPOSES);

		convertedVersion.addCodeList(codeList);
	}

	/**
	 * Holds a single tabulation item.
	 */
	private static void createSdtmDatasetPurposeCodeList(@Nonnull final MetadataVersion sourceVersion,
	                                                     @Nonnull final MetadataVersion convertedVersion) {
		if (isCodeListPresent(sourceVersion, SDTM_DATASET_PURPOSE_CODE_LIST_OID)) {
			return;
		}

		final CodeList codeList = new CodeList();
		codeList.setOid(prefix(SDTM_DATASET_PURPOSE_CODE_LIST_OID));
		codeList.setName("SDTM Domain/Dataset Purpose");
		codeList.setExtensible(false);
		codeList.setDataType(DataType.TEXT.getLiteral());
		addCustomCodeListItems(
			codeList,
			SDTM_DATASET_PURPOSES);

		convertedVersion.addCodeList(codeList);
	}

	/**
	 * Also holds a single tabulation item, matching the SDTM purpose list apart from its OID and
	 * name.
	 */
	private static void createSendDatasetPurposeCodeList(@Nonnull final MetadataVersion sourceVersion,
	                                                     @Nonnull final MetadataVersion convertedVersion) {
		if (isCodeListPresent(sourceVersion, SEND_DATASET_PURPOSE_CODE_LIST_OID)) {
			return;
		}

		final CodeList codeList = new CodeList();
		codeList.setOid(prefix(SEND_DATASET_PURPOSE_CODE_LIST_OID));
		codeList.setName("SEND Domain/Dataset Purpose");
		codeList.setExtensible(false);
		codeList.setDataType(DataType.TEXT.getLiteral());
		addCustomCodeListItems(
			codeList,
			SEND_DATASET_PURPOSES);

		convertedVersion.addCodeList(codeList);
	}

	/**
	 * Holds a single analysis item.
	 */
	private static void createAdamDatasetPurposeCodeList(@Nonnull final MetadataVersion sourceVersion,
	                                                     @Nonnull final MetadataVersion convertedVersion) {
		if (isCodeListPresent(sourceVersion, ADAM_DATASET_PURPOSE_CODE_LIST_OID)) {
			return;
		}

		final CodeList codeList = new CodeList();
		codeList.setOid(prefix(ADAM_DATASET_PURPOSE_CODE_LIST_OID));
		codeList.setName("ADaM Domain/Dataset Purpose");
		codeList.setExtensible(false);
		codeList.setDataType(DataType.TEXT.getLiteral());
		addCustomCodeListItems(
			codeList,
			ADAM_DATASET_PURPOSES);

		convertedVersion.addCodeList(codeList);
	}

	/**
	 * Unlike the other builders, this one adds CodeListItem entries that carry a decode, pairing
	 * each ADaM class literal with fixed decode text. That text is written out directly and does
	 * not pass through prefix().
	 */
	private static void createClassToSubClassCodeListCodeList(@Nonnull final MetadataVersion sourceVersion,
	                                                          @Nonnull final MetadataVersion convertedVersion) {
		if (isCodeListPresent(sourceVersion, CLASS_TO_SUBCLASS_CODE_LIST_OID)) {
			return;
		}

		final CodeList codeList = new CodeList();
		codeList.setOid(prefix(CLASS_TO_SUBCLASS_CODE_LIST_OID));
		codeList.setName("Observation Class to Subclass Code List Mapping");
		codeList.setExtensible(false);
		codeList.setDataType(DataType.TEXT.getLiteral());

		// Adds three mappings in fixed order: basic data structure, occurrence data structure,
		// then medical device basic data structure.
		final CodeListItem bds = new CodeListItem();
		bds.setCodedValue(AnalysisClass.BASIC_DATA_STRUCTURE.getLiteral());
		bds.setDecode(new Decode("CL.BDSSC"));
		codeList.addCodeListItem(bds);

		final CodeListItem occurrence = new CodeListItem();
		occurrence.setCodedValue(AnalysisClass.OCCURRENCE_DATA_STRUCTURE.getLiteral());
		occurrence.setDecode(new Decode("CL.OCCSC"));
		codeList.addCodeListItem(occurrence);

		final CodeListItem medicalBds = new CodeListItem();
		medicalBds.setCodedValue(AnalysisClass.MEDICAL_DEVICE_BASIC_DATA_STRUCTURE.getLiteral());
		medicalBds.setDecode(new Decode("CL.MDBDSSC"));
		codeList.addCodeListItem(medicalBds);

		convertedVersion.addCodeList(codeList);
	}

	/**
	 * Holds the physical and the named destination reference types, in that order.
	 */
	private static void createPageRefTypeCodeList(@Nonnull final MetadataVersion sourceVersion,
	                                              @Nonnull final MetadataVersion convertedVersion) {
		if (isCodeListPresent(sourceVersion, PAGE_REFERENCE_TYPE_CODE_LIST_OID)) {
			return;
		}

		final CodeList codeList = new CodeList();
		codeList.setOid(prefix(PAGE_REFERENCE_TYPE_CODE_LIST_OID));
		codeList.setName("PDF Page Reference Type");
		codeList.setExtensible(false);
		codeList.setDataType(DataType.TEXT.getLiteral());
		addCustomCodeListItems(
			codeList,
			PAGE_REFERENCE_TYPES);

		convertedVersion.addCodeList(codeList);
	}

	/**
	 * Looks in the source version, not the converted one, so a list already present in the source
	 * stops creation whatever earlier steps put into the converted version. It uses findCodeList's
	 * rule, so any prefixed OID ending in a dot followed by codeListOid counts as present.
	 */
	private static boolean isCodeListPresent(@Nonnull final MetadataVersion sourceVersion,
	                                         @Nonnull final String codeListOid) {
		return findCodeList(sourceVersion, codeListOid) != null;
	}

	/**
	 * Builds a new list's OID from the Define 2.0 code list prefix through
	 * DefinePrefixes.addPrefix, matching the prefix findCodeList searches with. The result is
	 * marked nullable and is passed straight to setOid by every caller.
	 */
	@Nullable
	private static String prefix(@Nonnull final String oid) {
		final DefinePrefixes prefixes = DefineVersion.V2_0.prefixes();
		return DefinePrefixes.addPrefix(oid, prefixes.codeList());
	}

	/**
	 * Fills a custom list from a general source list. If the source list is missing it returns at
	 * once, leaving the custom list with no description or items, and the caller still adds the
	 * list. The description is copied only when the options enable code list descriptions.
	 */
	private static void addCodeListDescriptionAndItems(@Nonnull final CtConverterOptions options,
	                                                   @Nonnull final MetadataVersion sourceVersion,
	                                                   @Nonnull final CodeList customCodeList,
	                                                   @Nonnull final String sourceCodeListOid,
	                                                   @Nonnull final Collection<String> codedValues) {
		final CodeList sourceCodeList = findCodeList(sourceVersion, sourceCodeListOid);
		if (sourceCodeList == null) {
			return;
		}

		if (options.isCodeListDescriptionsEnabled()) {
			customCodeList.setDescription(sourceCodeList.getDescription());
		}

		addCodeListItems(customCodeList, codedValues, sourceCodeList);
	}

	/**
	 * Indexes the source items by coded value, then walks codedValues, so the result follows
	 * codedValues order rather than source order. Values with no source item are skipped. For
	 * example, codedValues [A, B, C] against source items [C, A] yields copies of A and then C.
	 */
	private static void addCodeListItems(@Nonnull final CodeList customCodeList,
	                                     @Nonnull final Collection<String> codedValues,
	                                     @Nonnull final CodeList sourceCodeList) {
		final Collection<EnumeratedItem> sourceItems = sourceCodeList.getEnumeratedItems();
		final Map<String, EnumeratedItem> itemLookup = new HashMap<>(sourceItems.size());

		for (final EnumeratedItem item : sourceItems) {
			// putIfAbsent keeps the first source item for a coded value, and later items with the
			// same value are ignored.
			itemLookup.putIfAbsent(item.getCodedValue(), item);
		}

		for (final String codedValue : codedValues) {
			final EnumeratedItem sourceItem = itemLookup.get(codedValue);
			if (sourceItem != null) {
				// Each added item is a new EnumeratedItem built by copyItem, not the source item
				// object itself.
				final EnumeratedItem convertedItem = copyItem(sourceItem);
				customCodeList.addEnumeratedItem(convertedItem);
			}
		}
	}

	// Matches OIDs of the form "<code list prefix>.<anything>.<codeListOid>".
	@Nullable
	private static CodeList findCodeList(@Nonnull final MetadataVersion sourceVersion,
	                                     @Nonnull final String codeListOid) {
		// Both the start check and the end check include a dot. With code list prefix P, the OID
		// P.X.SDTMIGOC matches SDTMIGOC, and so does P.SDTMIGOC, because the prefix's trailing dot
		// and the suffix's leading dot can be the same character. The dot before the identifier
		// keeps a STDNAM lookup from matching P.X.IGSTDNAM, whose character before STDNAM is G.
		final DefinePrefixes prefixes = DefineVersion.V2_0.prefixes();
		final String prefix = String.format("%s.", prefixes.codeList());
		final String suffix = String.format(".%s", codeListOid);

		// Returns the first matching list in getCodeLists order, or null when none match.
		return sourceVersion.getCodeLists().stream()
			.filter(codeList -> {
				final String oid = codeList.getOid();
				return StringSupport.startsWith(oid, prefix) && StringSupport.endsWith(oid, suffix);
			})
			.findFirst()
			.orElse(null);
	}

	/**
	 * Adds one bare EnumeratedItem per value, in collection order, with only the coded value set
	 * and no alias or decode.
	 */
	private static void addCustomCodeListItems(@Nonnull final CodeList customCodeList,
	                                           @Nonnull final Collection<String> codedValues) {
		for (final String codedValue : codedValues) {
			final EnumeratedItem item = new EnumeratedItem();
			item.setCodedValue(codedValue);
			customCodeList.addEnumeratedItem(item);
		}
	}

	/**
	 * Returns null for a null code, so copyItem can pass a missing external code id and the item
	 * gets no alias. Otherwise it pairs the code with the fixed nci:ExtCodeID text.
	 */
	@Nullable
	private static Alias createNciCodeAlias(@Nullable final String nciCode) {
		if (nciCode == null) {
			return null;
		}

		return new Alias(nciCode, "nci:ExtCodeID");
	}

	/**
	 * Builds a new item from the source item's coded value, an NCI alias made from its external
	 * code id, its preferred term, its CDISC definition and each of its synonyms. Nothing else on
	 * the source item is carried over.
	 */
	private static EnumeratedItem copyItem(final EnumeratedItem sourceItem) {
		final EnumeratedItem item = new EnumeratedItem();

		item.setCodedValue(sourceItem.getCodedValue());
		item.setAlias(createNciCodeAlias(sourceItem.getExternalCodeId()));
		item.setPreferredTerm(sourceItem.getPreferredTerm());
		item.setCdiscDefinition(sourceItem.getCdiscDefinition());

		// Adds synonyms one at a time, in the source collection's iteration order.
		for (final CdiscSynonym synonym : sourceItem.getCdiscSynonyms()) {
			item.addCdiscSynonym(synonym);
		}

		return item;
	}
}
