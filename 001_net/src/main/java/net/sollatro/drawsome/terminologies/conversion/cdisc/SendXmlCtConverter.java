/*
 * Builds a converted ODM document from a source one through a fixed sequence of steps run over the
 * converted metadata version, most of them inherited from XmlCtConverter. The coded values of the
 * STSPRMCD code lists drive the value lists for both the TS and the TX domains, and a fixed map
 * per domain adds parameter codes with known code lists. Once those value lists exist, range
 * checks that still point at the STSPRMCD item are redirected to each domain's own parameter-code
 * item. The two static maps are the only shared state; they are built once at class load and this
 * class only reads them afterwards.
 */
package net.sollatro.drawsome.terminologies.conversion.cdisc;

import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.cdisc.metadata.TerminologyMetadata;
import net.sollatro.drawsome.odm.models.MetadataVersion;
import net.sollatro.drawsome.odm.models.OdmDocument;
import net.sollatro.drawsome.odm.models.RangeCheck;
import net.sollatro.drawsome.odm.models.Term;
import net.sollatro.drawsome.odm.models.ValueList;
import net.sollatro.drawsome.odm.models.WhereClause;

public final class SendXmlCtConverter extends XmlCtConverter {
    //// TS Fields

    @Nonnull
    private static final Map<String, CodedValueCodeListReference> TS_HARD_CODED_CODED_VALUES = getTsHardCodedCodedValues();

    //// TX Fields

    @Nonnull
    private static final Map<String, CodedValueCodeListReference> TX_HARD_CODED_CODED_VALUES = getTxHardCodedCodedValues();

    /**
     * Insertion order is kept, so keySet iteration follows the put order, and that is the order in
     * which these codes join the coded-value set. Several codes share one reference: nine keys map
     * to CL.C66742.NYO and two map to CL.C71620.UNIT.
     */
    @Nonnull
    private static Map<String, CodedValueCodeListReference> getTsHardCodedCodedValues() {
        final Map<String, CodedValueCodeListReference> lookup = new LinkedHashMap<>();

        lookup.put("SDESIGN", CodedValueCodeListReference.create("CL.C89967.DESIGN"));
        lookup.put("TFCNTRY", CodedValueCodeListReference.create("CL.C66786.COUNTRY"));
        lookup.put("ENVTEMPU", CodedValueCodeListReference.create("CL.C71620.UNIT"));
        lookup.put("HUMIDTU", CodedValueCodeListReference.create("CL.C71620.UNIT"));
        lookup.put("SRANDOM", CodedValueCodeListReference.create("CL.C66742.NYO"));
        lookup.put("TSCNTRY", CodedValueCodeListReference.create("CL.C66786.COUNTRY"));
        lookup.put("GLPFL", CodedValueCodeListReference.create("CL.C66742.NYO"));
        lookup.put("AACHIND", CodedValueCodeListReference.create("CL.C66742.NYO"));
        lookup.put("AMQPIND", CodedValueCodeListReference.create("CL.C66742.NYO"));
        lookup.put("GMSIND", CodedValueCodeListReference.create("CL.C66742.NYO"));
        lookup.put("PKANIND", CodedValueCodeListReference.create("CL.C66742.NYO"));
        lookup.put("PRVRSIND", CodedValueCodeListReference.create("CL.C66742.NYO"));
        lookup.put("SPFIND", CodedValueCodeListReference.create("CL.C66742.NYO"));
        lookup.put("TELMIND", CodedValueCodeListReference.create("CL.C66742.NYO"));
        lookup.put("PDOSFRQ", CodedValueCodeListReference.create("CL.C71113.FREQ"));

        return lookup;
    }

    /**
     * PDOSFRQ and TELMIND also appear in the TS map, with the same references.
     */
    @Nonnull
    private static Map<String, CodedValueCodeListReference> getTxHardCodedCodedValues() {
        final Map<String, CodedValueCodeListReference> lookup = new LinkedHashMap<>();

        lookup.put("PDOSFRQ", CodedValueCodeListReference.create("CL.C71113.FREQ"));
        lookup.put("SEXPOP", CodedValueCodeListReference.create("CL.C66732.SEXPOP"));
        lookup.put("AGEU", CodedValueCodeListReference.create("CL.C66781.AGEU"));
        lookup.put("ROUTE", CodedValueCodeListReference.create("CL.C66729.ROUTE"));
        lookup.put("TELMIND", CodedValueCodeListReference.create("CL.C66742.NYO"));

        return lookup;
    }

    @Nonnull
    @Override
    public OdmDocument convertDocument(@Nonnull final OdmDocument sourceDocument,
                                       @Nonnull final TerminologyMetadata metadata,
                                       @Nonnull final CtConverterOptions options,
                                       final boolean removeNciElementsAndAttributes) {
        // Base conversion

        final OdmDocument convertedDocument = buildInitialOdmDocument(sourceDocument);
        // The versions are read from both documents because copyElements moves content from the
        // source version into the converted one.
        final MetadataVersion sourceVersion = getMetadataVersion(sourceDocument);
        final MetadataVersion convertedVersion = getMetadataVersion(convertedDocument);

        // If either document has no metadata version, the initial document is returned without any
        // of the updates below.
        if (sourceVersion == null || convertedVersion == null) return convertedDocument;

        // Base updates

        copyElements(sourceVersion, convertedVersion);
        addYNCodeLists(convertedDocument);
        addICSpecCodeList(convertedDocument);

        // Value list/CodeList updates

        final Set<String> stspmcdCodedValues = getSTSPRMCDCodedValues(convertedVersion);

        // Both domains get the same STSPRMCD set, read from the converted version after
        // copyElements has filled it.
        addTSPRMCDValueLists(convertedVersion, stspmcdCodedValues);
        addTXPRMCDValueLists(convertedVersion, stspmcdCodedValues);

        addExtraValueLists(convertedDocument);

        // Reference updates

        replaceParameterCodeOid(convertedVersion, "TS", "TSPARMCD");
        replaceParameterCodeOid(convertedVersion, "TX", "TXPARMCD");

        // Extra updates

        replaceCodedEnumeratedItems(convertedVersion);
        removeCodeListDescriptions(options, convertedVersion);
        setCodeListAliases(convertedVersion);
        carryOverExtensibleValue(convertedVersion);
        removeNciCodes(options, convertedVersion);

        // Only this final stripping step depends on the flag; the other optional steps read their
        // settings from options.
        if (removeNciElementsAndAttributes) clearNciOdmElementsAndAttributes(convertedVersion);

        return convertedDocument;
    }

    // TS

    private void addTSPRMCDValueLists(@Nonnull final MetadataVersion version,
                                      @Nonnull final Set<String> stsprmcdCodedValues) {
        // A copy is taken because the caller's set is passed on unchanged to the TX step
        // afterwards. Hard-coded codes already in the set keep their first position: if STSPRMCD
        // yields "SDESIGN", addAll leaves a single "SDESIGN" where it was.
        final Set<String> codedValues = new LinkedHashSet<>(stsprmcdCodedValues);
        codedValues.addAll(TS_HARD_CODED_CODED_VALUES.keySet());

        // The set this call returns, rather than the full codedValues set, is what the hard-coded
        // reference step receives.
        final Set<String> remainingCodedValues = addValueLists(version, "TS", "STSPRMCD", "TSVAL", "TSVALCD",
                                                               "VL.TS.TSVAL", "VL.TS.TSVALCD", codedValues, false, true);

        addHardCodedValueListReferences(version, TS_HARD_CODED_CODED_VALUES,
                                        "VL.TS.TSVAL", "VL.TS.TSVALCD", "TS", "STSPRMCD", "TSVAL", "TSVALCD",
                                        remainingCodedValues);

        // Code code lists are added only when a value list with this OID exists after the steps
        // above.
        final ValueList testCodeValueList = version.getValueListByOid("VL.TS.TSVALCD");

        if (testCodeValueList != null) addCodeCodeLists(version, testCodeValueList);
    }

    // TX

    private void addTXPRMCDValueLists(@Nonnull final MetadataVersion version,
                                      @Nonnull final Set<String> stspmcdCodedValues) {
        final Set<String> codedValues = new LinkedHashSet<>(stspmcdCodedValues);
        codedValues.addAll(TX_HARD_CODED_CODED_VALUES.keySet());

        final Set<String> remainingCodedValues = addValueLists(version, "TX", "STSPRMCD", "TXVAL", "TXVALCD",
                                                               "VL.TX.TXVAL", "VL.TX.TXVALCD", codedValues, false, true);

        addHardCodedValueListReferences(version, TX_HARD_CODED_CODED_VALUES,
                                        "VL.TX.TXVAL", "VL.TX.TXVALCD", "TX", "STSPRMCD", "TXVAL", "TXVALCD",
                                        remainingCodedValues);

        final ValueList testCodeValueList = version.getValueListByOid("VL.TX.TXVALCD");

        if (testCodeValueList != null) addCodeCodeLists(version, testCodeValueList);
    }

    // General

    @Nonnull
    private Set<String> getSTSPRMCDCodedValues(@Nonnull final MetadataVersion version) {
        // Coded values are collected in code-list order and then item order. A value found in more
        // than one matching code list is kept once, at its first position.
        return version.getCodeLists()
                      .stream()
                      .filter(cl -> isMatchingCodeList(cl, "STSPRMCD"))
                      .flatMap(cl -> cl.getEnumeratedItems().stream())
                      .map(Term::getCodedValue)
                      .collect(Collectors.toCollection(LinkedHashSet::new));
    }

    private void addExtraValueLists(@Nonnull final OdmDocument document) {
        // Elements come from a fixed resource path and are merged into the document as a whole,
        // not into a single version.
        addDocumentElements(document, "ct-converter/vl.extra-send.odm.xml");
    }

    private void replaceParameterCodeOid(@Nonnull final MetadataVersion version,
                                         @Nonnull final String domain,
                                         @Nonnull final String variable) {
        // For domain "TS" and variable "TSPARMCD", before is ITEM_OID_PREFIX + ".TS.STSPRMCD" and
        // after is ITEM_OID_PREFIX + ".TS.TSPARMCD".
        final String before = ITEM_OID_PREFIX + "." + domain + "." + "STSPRMCD";
        final String after = ITEM_OID_PREFIX + "." + domain + "." + variable;

        for (final WhereClause clause : version.getWhereClauses()) {
            for (final RangeCheck check : clause.getRangeChecks()) {
                // Objects.equals lets a range check with a null item OID be skipped without
                // throwing.
                if (Objects.equals(check.getItemOid(), before)) check.setItemOid(after);
            }
        }
    }
}
