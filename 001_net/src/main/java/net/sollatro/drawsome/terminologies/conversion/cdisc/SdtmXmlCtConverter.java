/*
 * Converts SDTM controlled terminology. After copying the metadata version, it adds elements from
 * named ODM resources: Y/N, STRTPT, ENRTPT and extra value lists. It then builds TS parameter
 * value lists, adds questionnaire value lists when the metadata version allows it, and runs the
 * shared clean-up steps, including renaming old code list OIDs. Two cut-over constants choose
 * variants: the date parsed from the study description picks the STRTPT/ENRTPT resources, and the
 * date parsed from the metadata version decides whether questionnaire value lists are added.
 * Static tables supply TS exclusions, hard-coded code list references and OID renames.
 */
package net.sollatro.drawsome.terminologies.conversion.cdisc;

import java.time.LocalDate;
import java.time.Month;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.TerminologyMetadata;
import net.sollatro.drawsome.odm.models.AbstractContentElement;
import net.sollatro.drawsome.odm.models.CodeList;
import net.sollatro.drawsome.odm.models.GlobalVariables;
import net.sollatro.drawsome.odm.models.MetadataVersion;
import net.sollatro.drawsome.odm.models.OdmDocument;
import net.sollatro.drawsome.odm.models.Study;
import net.sollatro.drawsome.odm.models.Term;
import net.sollatro.drawsome.odm.models.ValueList;

public final class SdtmXmlCtConverter extends XmlCtConverter {
    /**
     * These coded values are dropped from the TSPARMCD values before value lists are built.
     * Matching is by exact string, so case matters.
     */
    @Nonnull
    private static final Set<String> TSPARMCD_EXCLUSIONS = new HashSet<>(Arrays.asList(
        "TRT",
        "TDIGRP"
    ));

    /**
     * Keyed by TSPARMCD coded value. Its keys are added to the coded values, and the whole map is
     * passed with the TSVAL and TSVALCD value list OIDs to addHardCodedValueListReferences.
     */
    @Nonnull
    private static final Map<String, CodedValueCodeListReference> HARD_CODED_CODED_VALUES = getHardCodedCodedValues();

    /**
     * Maps an old code list OID to its replacement and is used by renameOldCodeLists after aliases
     * are set.
     */
    @Nonnull
    private static final Map<String, String> RENAMED_CODE_LISTS = getRenamedCodeLists();

    @Nonnull
    private static Map<String, CodedValueCodeListReference> getHardCodedCodedValues() {
        // coded values with hard-coded code list references
        final Map<String, CodedValueCodeListReference> lookup = new LinkedHashMap<>();
        // A LinkedHashMap keeps insertion order, so keys are appended to the coded values in this
        // order.
        lookup.put("ADDON", CodedValueCodeListReference.create("CL.C66742.NY", "CL.C66742.NY.CD"));
        lookup.put("RANDOM", CodedValueCodeListReference.create("CL.C66742.NY", "CL.C66742.NY.CD"));
        lookup.put("DOSFRQ", CodedValueCodeListReference.create("CL.C71113.FREQ", "CL.C71113.FREQ.CD"));
        lookup.put("DOSU", CodedValueCodeListReference.create("CL.C71620.UNIT", "CL.C71620.UNIT.CD"));
        // FCNTRY has no test code list, so the two-argument create is given null.
        lookup.put("FCNTRY", CodedValueCodeListReference.create("CL.C66786.COUNTRY", null));

        return lookup;
    }

    /**
     * Metadata versions dated on or after this constant get questionnaire value lists (see
     * includesQuestionnaires).
     */
    @Nonnull
    private static final LocalDate INCLUDE_QUESTIONNAIRES_TRANSITION_DATE = LocalDate.of(2015, Month.DECEMBER, 18);

    /**
     * Study description dates strictly before this constant select the pre resources for STRTPT
     * and ENRTPT.
     */
    @Nonnull
    private static final LocalDate LEGACY_RTPT_TRANSITION_DATE = LocalDate.of(2014, Month.MARCH, 28);

    @Nonnull
    private static Map<String, String> getRenamedCodeLists() {
        final Map<String, String> lookup = new LinkedHashMap<>();
        lookup.put("CL.C96781.RSTEST", "CL.C96781.ONCRTS");
        lookup.put("CL.C96782.RSTESTCD", "CL.C96782.ONCRTSCD");
        lookup.put("CL.C96785.RSSTRESC", "CL.C96785.ONCRSR");
        lookup.put("CL.C96780.TUMIDENT", "CL.C123650.TUIDRS");
        return lookup;
    }

    /** {@inheritDoc} */
    @Override
    @Nonnull
    public OdmDocument convertDocument(
        @Nonnull final OdmDocument sourceDocument,
        @Nonnull final TerminologyMetadata metadata,
        @Nonnull final CtConverterOptions options,
        final boolean removeNciElementsAndAttributes) {

        final OdmDocument convertedDocument = buildInitialOdmDocument(sourceDocument);

        // These conversions require metadata versions
        final MetadataVersion sourceVersion = getMetadataVersion(sourceDocument);
        final MetadataVersion convertedVersion = getMetadataVersion(convertedDocument);

        // If either version is missing, none of the additions or clean-up steps run.
        if (sourceVersion != null && convertedVersion != null) {
            copyElements(sourceVersion, convertedVersion);

            // Addition of non-codelist terms (Y/N, STRTPT, ENRTPT, and extra)
            addYNCodeLists(convertedDocument);
            // STRTPT and ENRTPT take the whole document because their resource choice reads the
            // study description under GlobalVariables, not the metadata version.
            addSTRTPTCodeLists(convertedDocument);
            addENRTPTCodeLists(convertedDocument);
            addExtraValueLists(convertedDocument);

            // TS parameter value lists
            addTSPARMCDValueLists(convertedVersion);

            // This calls the private two-argument overload below, which returns early for older
            // versions. The questionnaire converter calls the three-argument form directly.
            addQuestionnaireValueLists(convertedVersion, metadata);

            // coded enumerated items -> coded items
            replaceCodedEnumeratedItems(convertedVersion);

            // remove code list descriptions
            removeCodeListDescriptions(options, convertedVersion);

            // code list aliases
            setCodeListAliases(convertedVersion);

            // rename old code lists
            renameOldCodeLists(convertedVersion, RENAMED_CODE_LISTS);

            // carry over extensible values
            carryOverExtensibleValue(convertedVersion);

            // remove NCI codes
            removeNciCodes(options, convertedVersion);

            // remove NCI-specific elements and attributes
            if (removeNciElementsAndAttributes) {
                // This runs only when the caller passes true.
                clearNciOdmElementsAndAttributes(convertedVersion);
            }
        }

        return convertedDocument;
    }

    private void addSTRTPTCodeLists(@Nonnull final OdmDocument document) {
        // A description date before the legacy constant selects the pre file. The constant itself,
        // a later date, an unparsable text or a missing description all select the post file.
        final String resourceName = isLegacyRelationToReferencePeriod(document) ?
            "ct-converter/cl.strtpt.pre-2014-03-28.odm.xml"
            : "ct-converter/cl.strtpt.post-2014-03-28.odm.xml";

        addDocumentElements(document, resourceName);
    }

    private void addENRTPTCodeLists(@Nonnull final OdmDocument document) {
        final String resourceName = isLegacyRelationToReferencePeriod(document) ?
            "ct-converter/cl.enrtpt.pre-2014-03-28.odm.xml"
            : "ct-converter/cl.enrtpt.post-2014-03-28.odm.xml";

        addDocumentElements(document, resourceName);
    }

    /**
     * Answers true if the control terminology effective date is before March 28, 2014; otherwise false. If there is no
     * effective date provided or it cannot be parsed, this function will return false.
     *
     * @param document The document being converted
     * @return true if the conversion date is before March 28, 2014.
     */
    private static boolean isLegacyRelationToReferencePeriod(@Nonnull final OdmDocument document) {
        // Each map step yields an empty Optional on null, so a missing study, global variables,
        // description or content, or a null from getDateFromString, all end as null.
        final LocalDate ctDate = Optional.of(document)
            .map(OdmDocument::getStudy)
            .map(Study::getGlobalVariables)
            .map(GlobalVariables::getStudyDescription)
            .map(AbstractContentElement::getElementContent)
            .map(XmlCtConverter::getDateFromString)
            .orElse(null);

        if (ctDate == null) {
            return false;
        }

        // isBefore is strict, so the transition date itself counts as current rather than legacy.
        return ctDate.isBefore(LEGACY_RTPT_TRANSITION_DATE);
    }

    private void addExtraValueLists(@Nonnull final OdmDocument document) {
        addDocumentElements(
            document,
            "ct-converter/vl.extra-sdtm.odm.xml"
        );
    }

    private void addTSPARMCDValueLists(@Nonnull final MetadataVersion version) {
        // The returned LinkedHashSet is mutable and keeps code list order. addAll appends only the
        // hard-coded keys not already present.
        final Set<String> codedValues = getTSPARMCDCodedValues(version);
        codedValues.addAll(HARD_CODED_CODED_VALUES.keySet());

        // The returned set is the only source of coded values for the hard-coded step below, so
        // hard-coded references apply only to values in it.
        final Set<String> remainingCodedValues = addValueLists(
            version,
            "TS",
            "TSPARMCD",

            "TSVAL",
            "TSVALCD",
            "VL.TS.TSVAL",
            "VL.TS.TSVALCD",

            codedValues,

            false,
            true
        );

        // add the hard-coded code list references for the remaining coded values
        addHardCodedValueListReferences(
            version,
            HARD_CODED_CODED_VALUES,
            "VL.TS.TSVAL",
            "VL.TS.TSVALCD",
            "TS",
            "TSPARMCD",
            "TSVAL",
            "TSVALCD",
            remainingCodedValues
        );

        // Code lists are added only if the TSVALCD value list exists after the two steps above.
        final ValueList testCodeValueList = version.getValueListByOid("VL.TS.TSVALCD");

        if (testCodeValueList != null) {
            addCodeCodeLists(version, testCodeValueList);
        }
    }

    @Nonnull
    private Set<String> getTSPARMCDCodedValues(@Nonnull final MetadataVersion version) {
        // Values from every code list that isMatchingCodeList accepts for TSPARMCD are merged, so
        // duplicates across lists collapse. A null coded value is not an exclusion and is kept.
        return version.getCodeLists()
            .stream()
            .filter(cl -> isMatchingCodeList(cl, "TSPARMCD"))
            .map(CodeList::getEnumeratedItems)
            .flatMap(Collection::stream)
            .map(Term::getCodedValue)
            .filter(v -> !isTsExclusion(v))
            .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    private static boolean isTsExclusion(@Nullable final String value) {
        // Passing null is allowed here; HashSet.contains simply returns false.
        return TSPARMCD_EXCLUSIONS.contains(value);
    }

    private void addQuestionnaireValueLists(
        @Nonnull final MetadataVersion version,
        @Nonnull final TerminologyMetadata metadata) {
        final boolean includesQuestionnaires = includesQuestionnaires(metadata);
        // Older versions skip questionnaire value lists entirely, so HARD_CODED_CODED_VALUES is
        // not applied to questionnaires for them.
        if (!includesQuestionnaires) {
            return;
        }

        addQuestionnaireValueLists(version, metadata, HARD_CODED_CODED_VALUES);
    }

    private static boolean includesQuestionnaires(@Nonnull final TerminologyMetadata metadata) {
        if (metadata.getVersion() == null) {
            // if no version is specified, assume the controlled terminology file is
            // up to date to be converted
            return true;
        }

        // A version string that getDateFromString cannot parse falls through to true, just like a
        // missing version.
        final LocalDate sourceDate = getDateFromString(metadata.getVersion());

        if (sourceDate == null) {
            return true;
        }

        // This is equivalent to not isBefore, so a version dated exactly on the transition
        // constant includes questionnaires.
        return sourceDate.isEqual(INCLUDE_QUESTIONNAIRES_TRANSITION_DATE)
            || sourceDate.isAfter(INCLUDE_QUESTIONNAIRES_TRANSITION_DATE);
    }
}
