/*
 * Shapes parsed SEND terminology. The base constructor loads the XML into updatedCTFile, and
 * enhance() then hands the STSPRMCD parameter codes to the inherited enhanceAux twice, once for TS
 * and once for TX, each with its own hard-coded codelist table. Because both domains share the
 * STSPRMCD variable, enhance() afterwards rewrites the where-clause range checks that name it to
 * TSPARMCD or TXPARMCD. It also adds MI and FM value lists, whose codelist names carry an NCI code
 * prefix only when NCI codes are kept, plus a one-item subset of the specimen codelist.
 */
package net.sollatro.ctconverter.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sollatro.ctconverter.utils.OutputStreamProvider;
import net.sollatro.define.models.CodeList;
import net.sollatro.define.models.CodeListItem;
import net.sollatro.define.models.RangeCheck;
import net.sollatro.define.models.WhereClause;

import org.apache.commons.lang3.StringUtils;

/**
 * Parser for SEND Controlled Terminology files in XML format.
 */
class SENDCTParser extends AbstractXMLCTParser {

    /**
     * Each TS entry points to a single codelist OID, with no ".CD" companion as in the SDTM
     * tables.
     */
    private static final Map<String, List<String>> TS_HARD_CODED_VALUES = getTsHardCodedValues();

    /**
     * PDOSFRQ and TELMIND appear in both the TS and TX tables, with the same OIDs.
     */
    private static final Map<String, List<String>> TX_HARD_CODED_VALUES = getTxHardCodedValues();

    private static Map<String, List<String>> getTsHardCodedValues() {
        Map<String, List<String>> hardCodedValues = new HashMap<>();
        hardCodedValues.put("SDESIGN", Collections.singletonList("C89967.DESIGN"));
        hardCodedValues.put("TFCNTRY", Collections.singletonList("C66786.COUNTRY"));
        hardCodedValues.put("ENVTEMPU", Collections.singletonList("C71620.UNIT"));
        hardCodedValues.put("HUMIDTU", Collections.singletonList("C71620.UNIT"));
        hardCodedValues.put("SRANDOM", Collections.singletonList("C66742.NYO"));
        hardCodedValues.put("TSCNTRY", Collections.singletonList("C66786.COUNTRY"));
        hardCodedValues.put("GLPFL", Collections.singletonList("C66742.NYO"));
        hardCodedValues.put("AACHIND", Collections.singletonList("C66742.NYO"));
        hardCodedValues.put("AMQPIND", Collections.singletonList("C66742.NYO"));
        hardCodedValues.put("GMSIND", Collections.singletonList("C66742.NYO"));
        hardCodedValues.put("PKANIND", Collections.singletonList("C66742.NYO"));
        hardCodedValues.put("PRVRSIND", Collections.singletonList("C66742.NYO"));
        hardCodedValues.put("SPFIND", Collections.singletonList("C66742.NYO"));
        hardCodedValues.put("TELMIND", Collections.singletonList("C66742.NYO"));
        hardCodedValues.put("PDOSFRQ", Collections.singletonList("C71113.FREQ"));

        return Collections.unmodifiableMap(hardCodedValues);
    }

    /**
     * Built and wrapped as unmodifiable in the same way as the TS table.
     */
    private static Map<String, List<String>> getTxHardCodedValues() {
        Map<String, List<String>> hardCodedValues = new HashMap<>();
        hardCodedValues.put("PDOSFRQ", Collections.singletonList("C71113.FREQ"));
        hardCodedValues.put("SEXPOP", Collections.singletonList("C66732.SEXPOP"));
        hardCodedValues.put("AGEU", Collections.singletonList("C66781.AGEU"));
        hardCodedValues.put("ROUTE", Collections.singletonList("C66729.ROUTE"));
        hardCodedValues.put("TELMIND", Collections.singletonList("C66742.NYO"));

        return Collections.unmodifiableMap(hardCodedValues);
    }

    /**
     * Constructor for the parser.
     *
     * @param input          NCI codelist in xml format
     * @param outputProvider instance of the OutputSteamProvider interface
     * @throws IOException when an input/output occurs
     */
    SENDCTParser(InputStream input, OutputStreamProvider outputProvider) throws IOException {
        // Defaults removeNciCodes to true.
        this(input, outputProvider, true);
    }

    /**
     * Constructor for the parser.
     *
     * @param input          NCI codelist in xml format
     * @param outputProvider instance of the OutputSteamProvider interface
     * @param removeNciCodes controls whether the NCI codes will be used
     * @throws IOException when an input/output occurs
     */
    SENDCTParser(InputStream input, OutputStreamProvider outputProvider, boolean removeNciCodes) throws IOException {
        super(input, outputProvider, removeNciCodes);
    }

    /**
     * Adds additional SEND specific metadata to the parsed terminology.
     */
    @Override
    public void enhance() {
        createYNCodeLists();

        String variable = "STSPRMCD";

        // One set of codes serves both enhanceAux calls below.
        Set<String> codedValues = getCodedValues(variable);

        super.enhanceAux("TS.TSVAL", "TS.TSVALCD", "TS", variable, codedValues, TS_HARD_CODED_VALUES);
        super.enhanceAux("TX.TXVAL", "TX.TXVALCD", "TX", variable, codedValues, TX_HARD_CODED_VALUES);

        // Example: when removeNCICodes is true the name is "NEOPLASM"; when it is false the name
        // is "C88025.NEOPLASM".
        String neoplasmCodelist = (removeNCICodes ? "" : "C88025.") + "NEOPLASM";
        String nonNeoplasticCodelist = (removeNCICodes ? "" : "C120531.") + "NONNEO";

        // BENIGN, METASTATIC and MALIGNANT share the neoplasm codelist; NON-NEOPLASTIC uses the
        // separate NONNEO list.
        createValueList("MI", "MISTRESC", "BENIGN", neoplasmCodelist, buildWhereClause("MI", "MIRESCAT", "BENIGN"));
        createValueList("MI", "MISTRESC", "METASTATIC", neoplasmCodelist, buildWhereClause("MI", "MIRESCAT", "METASTATIC"));
        createValueList("MI", "MISTRESC", "MALIGNANT", neoplasmCodelist, buildWhereClause("MI", "MIRESCAT", "MALIGNANT"));
        createValueList("MI", "MISTRESC", "NON-NEOPLASTIC", nonNeoplasticCodelist, buildWhereClause("MI", "MIRESCAT", "NON-NEOPLASTIC"));

        String fmstrescCodelist = (removeNCICodes ? "" : "C124320.") + "NCDSEX";
        createValueList("FM", "FMSTRESC", "SEXFETAL", fmstrescCodelist, buildWhereClause("FM", "FMTESTCD", "SEXFETAL"));

        // Map the shared STSPRMCD parameter variable back to the domain specific one
        Collection<WhereClause> clauses = updatedCTFile.getWhereClauses();
        // This loop runs after all enhanceAux and value-list calls, so their clauses are already
        // in the file. Only the first range check of each clause is examined, so every clause must
        // hold at least one. Checks that name other variables, or groups other than TS and TX, are
        // left as they are.
        for (WhereClause clause : clauses) {
            clause = updatedCTFile.getWhereClause(clause.getOid());
            RangeCheck check = clause.getRangeChecks().get(0);
            check = clause.getRangeCheck(clause.indexOf(check));

            if (StringUtils.equals(check.getItemOid(), "STSPRMCD")) {
                if ("TS".equals(check.getItemGroupOid())) {
                    check.setItemOid("TSPARMCD");
                    // The continue skips the TX test, which cannot match once the group is TS.
                    continue;
                }

                if ("TX".equals(check.getItemGroupOid())) {
                    check.setItemOid("TXPARMCD");
                }
            }
        }

        // These closing steps follow the where-clause rewrite. Unlike SDTM, there are no fixed
        // relation or null-flavor codelists and no OID renaming; createSubsetCodeLists runs
        // instead.
        updateCodeLists();
        createSubsetCodeLists();
        updateAliases();
        carryOverExtensibleValue();
        addNCIODMAttribute();
    }

    /**
     * Adds Implantation Classification specimen codelist.
     */
    private void createSubsetCodeLists() {
        // The codelist is looked up by the full OID C77529.SPEC whatever removeNCICodes is set to.
        // If the file has no such codelist, nothing is added.
        CodeList specimen = updatedCTFile.getCodeList("C77529.SPEC");

        if (specimen == null) {
            return;
        }

        // Takes the first item with NCI code C12405; if no item has it, the subset is skipped.
        CodeListItem uterus = specimen.getCodelistItems().stream().filter(i -> "C12405".equals(i.getCode())).findFirst().orElse(null);

        if (uterus == null) {
            return;
        }

        // The subset keeps the parent's NCI code and data type, is marked as not extensible and
        // holds just that one item.
        CodeList icspec = new CodeList().setOid("C77529.ICSPEC").setName("Specimen for Implantation Classification").setIsExtensible(false).setDataType(specimen.getDataType()).setCode("C77529");
        icspec.put(uterus);

        updatedCTFile.setCodeList(icspec);
    }
}
