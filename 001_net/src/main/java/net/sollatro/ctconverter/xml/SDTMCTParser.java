/*
 * Shapes parsed SDTM terminology for output. The base class constructor loads the XML into the
 * shared updatedCTFile, and enhance() then runs a fixed chain of steps on that file: it hands TS
 * parameter codes (and, for recent terminology, QS codes) with hard-coded codelist OIDs to the
 * inherited enhanceAux, adds hand-built codelists and value lists, and finally moves four
 * codelists to new OIDs. The QS step is decided once in the constructor from the target date or,
 * failing that, the file description, so updatedCTFile must already be filled by then. A date also
 * picks the coded value of "Unknown" in the relation-to-reference codelists.
 */
package net.sollatro.ctconverter.xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.sollatro.ctconverter.utils.Dates;
import net.sollatro.ctconverter.utils.OutputStreamProvider;
import net.sollatro.define.models.CodeList;
import net.sollatro.define.models.CodeListItem;

/**
 * Parser for SDTM Controlled Terminology files in XML format.
 */
class SDTMCTParser extends AbstractXMLCTParser {

    /**
     * Maps a TS parameter code to the OIDs of the codelists its values use. Each entry except
     * FCNTRY also carries a second OID ending in ".CD"; FCNTRY has only the country codelist.
     */
    private static final Map<String, List<String>> TS_HARD_CODED_VALUES = getHardCodedValues();

    /**
     * QS gets its own map instance from the same builder, so it holds exactly the same keys and
     * OIDs as the TS table.
     */
    private static final Map<String, List<String>> QS_HARD_CODED_VALUES = getHardCodedValues();

    /**
     * Builds a fresh map on each call and wraps it as unmodifiable, so neither static table can be
     * changed after class loading.
     */
    private static Map<String, List<String>> getHardCodedValues() {
        Map<String, List<String>> hardCodedValues = new HashMap<>();
        hardCodedValues.put("ADDON", Arrays.asList("C66742.NY", "C66742.NY.CD"));
        hardCodedValues.put("RANDOM", Arrays.asList("C66742.NY", "C66742.NY.CD"));
        hardCodedValues.put("DOSFRQ", Arrays.asList("C71113.FREQ", "C71113.FREQ.CD"));
        hardCodedValues.put("DOSU", Arrays.asList("C71620.UNIT", "C71620.UNIT.CD"));
        hardCodedValues.put("FCNTRY", Collections.singletonList("C66786.COUNTRY"));

        return Collections.unmodifiableMap(hardCodedValues);
    }

    /**
     * Fixed at construction. It is true when the terminology is dated on or after 2015-12-18 or
     * when no date could be found, and it gates the QS step in enhance().
     */
    private final boolean containsQS;

    /**
     * Raw target-date string, kept for createCTCodelists, which uses it only when the file
     * description yields no date.
     */
    private final String dateSource;

    /**
     * Constructor for the parser.
     *
     * @param input          NCI codelist in xml format
     * @param outputProvider instance of the OutputSteamProvider interface
     * @param dateSource     a string representation of the target file date
     * @throws IOException when an input/output occurs
     */
    SDTMCTParser(InputStream input, OutputStreamProvider outputProvider, String dateSource) throws IOException {
        // Defaults removeNciCodes to true.
        this(input, outputProvider, dateSource, true);
    }

    /**
     * Constructor for the parser.
     *
     * @param input          NCI codelist in xml format
     * @param outputProvider instance of the OutputSteamProvider interface
     * @param dateSource     a string representation of the target file date
     * @param removeNciCodes controls whether the NCI codes will be used
     * @throws IOException when an input/output occurs
     */
    SDTMCTParser(InputStream input, OutputStreamProvider outputProvider, String dateSource, boolean removeNciCodes) throws IOException {
        super(input, outputProvider, removeNciCodes);
        // This must follow super(...), because hasQS falls back to updatedCTFile's description,
        // which the base constructor has to have populated.
        this.containsQS = hasQS(dateSource);
        this.dateSource = dateSource;
        // FCNTRY goes into the inherited skipValues collection; it is also a key in the hard-coded
        // tables, mapped to the country codelist.
        skipValues.add("FCNTRY");
    }

    /**
     * Adds additional SDTM specific metadata to the parsed terminology.
     */
    @Override
    public void enhance() {
        // Yes/No codelists are created first, ahead of every step below that reads or adjusts
        // codelists.
        createYNCodeLists();

        String variable = "TSPARMCD";

        Set<String> codedValues = getCodedValues(variable);
        // TRT and TDIGRP are dropped from the TSPARMCD codes, so enhanceAux never receives them
        // for TS.
        codedValues.remove("TRT");
        codedValues.remove("TDIGRP");

        super.enhanceAux("TS.TSVAL", "TS.TSVALCD", "TS", variable, codedValues, TS_HARD_CODED_VALUES);

        // For terminology dated before 2015-12-18 this block is skipped and no QS entries are
        // built. Otherwise the QSCAT codes serve as the parameter set, in place of TSPARMCD.
        if (containsQS) {
            variable = "QSCAT";
            codedValues = getCodedValues(variable);
            super.enhanceAux("QS.QSTEST", "QS.QSTESTCD", "QS", variable, codedValues, QS_HARD_CODED_VALUES);
        }

        // The remaining steps run in this order on the shared file. renameOldCodelists comes last,
        // so every step before it still sees the old OIDs, such as C96781.RSTEST.
        updateCodeLists();
        createCTCodelists();
        updateAliases();
        carryOverExtensibleValue();
        addNCIODMAttribute();
        createOtherValueLists();
        renameOldCodelists();
    }

    /**
     * A method to check if QS codes should be added and supported
     * If there is no source date specified at all or the source date is on or after 2015-12-18, then return true
     */
    private boolean hasQS(String dateSource) {
        // Example: if the string parses to 2015-12-18, it equals the cutoff and the result is
        // true; if it parses to 2015-06-26, the result is false. If neither the string nor the
        // description gives a date, the result is true.
        Date sourceDate = Dates.getDateFromString(dateSource);
        if (sourceDate == null) {
            // Here dateSource takes priority over the description, which is the reverse of the
            // order in createCTCodelists.
            sourceDate = Dates.getDateFromString(updatedCTFile.getDescription());
        }
        Date compareDate = Dates.createDate("2015-12-18");
        // A null date counts as current, so undated terminology gets QS support.
        return (sourceDate == null || sourceDate.after(compareDate) || sourceDate.equals(compareDate));
    }

    /*
     * renames the codelist oids
     */
    private void renameOldCodelists() {
        // Maps each old OID to its replacement. The last pair also changes the NCI code prefix,
        // from C96780 to C123650.
        Map<String, String> needChanges = new HashMap<>();
        needChanges.put("C96781.RSTEST", "C96781.ONCRTS");
        needChanges.put("C96782.RSTESTCD", "C96782.ONCRTSCD");
        needChanges.put("C96785.RSSTRESC", "C96785.ONCRSR");
        needChanges.put("C96780.TUMIDENT", "C123650.TUIDRS");

        for (CodeList codeList : getUpdatedCTFile().getCodeLists()) {
            if (needChanges.containsKey(codeList.getOid())) {
                String newOid = needChanges.get(codeList.getOid());
                // The codelist is removed under its old key before its OID changes, and then
                // stored again under newOid, so a lookup by the old OID no longer finds it. The
                // lookup on the next line still returns newOid, because the OID has not yet been
                // changed.
                getUpdatedCTFile().removeCodelist(codeList.getOid());
                codeList.setOid(needChanges.get(codeList.getOid()));
                getUpdatedCTFile().setCodeList(newOid, codeList);
            }
        }
    }

    /**
     * Adds SDTM specific codelists.
     */
    void createCTCodelists() {
        // The description date takes priority here, with dateSource as the fallback.
        Date sourceDate = Dates.getDateFromString(getUpdatedCTFile().getDescription());
        if (sourceDate == null) {
            sourceDate = Dates.getDateFromString(dateSource);
        }
        Date compareDate = Dates.createDate("2014-03-28");

        // STRTPT and ENRTPT share NCI code C66728. They differ only in OID, in name and in
        // ENRTPT's extra ONGOING item.
        CodeList strtpt = new CodeList().setOid("C66728.STRTPT").setName("Relation to Reference Period (STRTPT)").setIsExtensible("No").setDataType("text").setCode("C66728");
        CodeList enrtpt = new CodeList().setOid("C66728.ENRTPT").setName("Relation to Reference Period (ENRTPT)").setIsExtensible("No").setDataType("text").setCode("C66728");
        CodeListItem before = new CodeListItem().setCodedValue("BEFORE").setLanguage("en").setCode("C25629").setPreferredTerm("Prior").setSynonyms(new ArrayList<>(Arrays.asList("BEFORE", "Before", "Leading", "Pre", "Preceding", "Prior"))).setDefinition("Earlier in time or order.");
        CodeListItem after = new CodeListItem().setCodedValue("AFTER").setLanguage("en").setCode("C38008").setPreferredTerm("Post").setSynonyms(new ArrayList<>(Arrays.asList("AFTER", "After", "Post", "Status Post", "Trailing"))).setDefinition("Happening at a time subsequent to a reference time; later in time or order.");
        CodeListItem ongoing = new CodeListItem().setCodedValue("ONGOING").setLanguage("en").setCode("C53279").setPreferredTerm("Continue").setSynonyms(new ArrayList<>(Arrays.asList("Continue", "Continued", "Continuing", "CONTINUOUS", "Continuous", "ONGO", "ONGOING", "Ongoing"))).setDefinition("Remain in force or carry on without letup; keep or maintain in unaltered condition; exist in time or space without stop or interruption.");
        CodeListItem coincident = new CodeListItem().setCodedValue("COINCIDENT").setLanguage("en").setCode("C25456").setPreferredTerm("Concurrent").setSynonyms(new ArrayList<>(Arrays.asList("COINCIDENT", "Coincident", "Concurrency", "Concurrent", "Simultaneous"))).setDefinition("Occurring or operating at the same time.");
        // This item is built without a coded value; the date check below supplies it.
        CodeListItem unknown = new CodeListItem().setLanguage("en").setCode("C17998").setPreferredTerm("Unknown").setSynonyms(new ArrayList<>(Arrays.asList("Not Known", "U", "UNKNOWN", "Unknown", "Unknown/Not Stated", "{Unknown}"))).setDefinition("Not known, not observed, not recorded, or refused.");
        if (sourceDate != null && !sourceDate.after(compareDate) && !sourceDate.equals(compareDate)) {
            // Terminology dated before 2014-03-28 uses "U" as the coded value
            unknown.setCodedValue("U");
        } else {
            // This branch is taken for a date of 2014-03-28 or later, and also when neither the
            // description nor dateSource gives a date.
            unknown.setCodedValue("UNKNOWN");
        }

        // The same item objects are put into both lists. STRTPT gets four of them, without
        // ONGOING, and ENRTPT gets all five.
        strtpt.put(unknown);
        strtpt.put(before);
        strtpt.put(after);
        strtpt.put(coincident);
        enrtpt.put(unknown);
        enrtpt.put(before);
        enrtpt.put(ongoing);
        enrtpt.put(after);
        enrtpt.put(coincident);

        // Unlike the two lists above, TSVALNF has an OID without an NCI code prefix and no
        // extensible flag set.
        CodeList tsvalnf = new CodeList().setOid("TSVALNF").setName("Parameter Null Flavor").setDataType("text").setCode("C117459");

        CodeListItem ni = new CodeListItem().setCodedValue("NI").setDecodedValue("No information").setLanguage("en").setCode("C53269").setPreferredTerm("No Information Available").setSynonyms(new ArrayList<>(Arrays.asList("Data Not Available", "Information Not Available", "NO ANSWER PROVIDED", "No Answer Provided", "No Data", "No Data Available", "NO INFORMATION", "No Information", "No Information Available", "Unclassified"))).setDefinition("Information regarding the subject is unknown or inaccessible at this time.");
        CodeListItem inv = new CodeListItem().setCodedValue("INV").setDecodedValue("Invalid").setLanguage("en").setCode("C50913").setPreferredTerm("Invalid Data").setSynonyms(new ArrayList<>(Arrays.asList("INVALID", "INVALID DATA", "Invalid Data"))).setDefinition("Not valid data.");
        CodeListItem der = new CodeListItem().setCodedValue("DER").setDecodedValue("Derived").setLanguage("en").setCode("C81197").setPreferredTerm("Derived Flag").setSynonyms(new ArrayList<>(Arrays.asList("DERIVED", "Derived Flag", "DRVFL"))).setDefinition("An indication that a data element has been derived from one or more data elements.");
        CodeListItem oth = new CodeListItem().setCodedValue("OTH").setDecodedValue("Other").setLanguage("en").setCode("C17649").setPreferredTerm("Other").setSynonyms(new ArrayList<>(Arrays.asList("OTHER", "Other", "Other or Miscellaneous"))).setDefinition("Different than the one(s) previously specified or mentioned.");
        CodeListItem ninf = new CodeListItem().setCodedValue("NINF").setDecodedValue("Negative infinity").setLanguage("en").setCode("C80215").setPreferredTerm("Negative Infinity").setSynonyms(new ArrayList<>(Collections.singletonList("Negative Infinity"))).setDefinition("A number with a value that is less than any other negative number.");
        CodeListItem pinf = new CodeListItem().setCodedValue("PINF").setDecodedValue("Positive infinity").setLanguage("en").setCode("C80214").setPreferredTerm("Positive Infinity").setSynonyms(new ArrayList<>(Collections.singletonList("Positive Infinity"))).setDefinition("A number with a value that is larger than any other positive number.");
        // UNC, MAS and NAV carry no NCI code, preferred term or synonyms, only a coded value, a
        // decode and a definition.
        CodeListItem unc = new CodeListItem().setCodedValue("UNC").setDecodedValue("Unencoded").setLanguage("en").setDefinition("No attempt has been made to encode the information correctly but the raw source information is represented (usually in originalText).");
        // The variable is named msk, but its coded value is MAS.
        CodeListItem msk = new CodeListItem().setCodedValue("MAS").setDecodedValue("Masked").setLanguage("en").setDefinition("There is information on this item available but it has not been provided by the sender due to security, privacy or other reasons. There may be an alternate mechanism for gaining access to this information. Note: using this null flavor does provide information that may be a breach of confidentiality, even though no detail data is provided. Its primary purpose is for those circumstances where it is necessary to inform the receiver that the information does exist without providing any detail.");
        CodeListItem na = new CodeListItem().setCodedValue("NA").setDecodedValue("Not Applicable").setLanguage("en").setCode("C48660").setPreferredTerm("Not Applicable").setSynonyms(new ArrayList<>(Arrays.asList("N/A", "NA", "NOT APPLICABLE", "Not Applicable", "Not applicable", "not applicable", "No unit of measure required", "{NA}", "{Not applicable}"))).setDefinition("Determination of a value is not relevant in the current context.");
        // UNK reuses NCI code C17998 and the synonyms of the relation-list Unknown item, but it
        // has coded value UNK and a decode.
        CodeListItem unk = new CodeListItem().setCodedValue("UNK").setDecodedValue("Unknown").setLanguage("en").setCode("C17998").setPreferredTerm("Unknown").setSynonyms(new ArrayList<>(Arrays.asList("Not Known", "U", "UNKNOWN", "Unknown", "Unknown/Not Stated", "{Unknown}"))).setDefinition("Not known, not observed, not recorded, or refused.");
        CodeListItem asku = new CodeListItem().setCodedValue("ASKU").setDecodedValue("Asked but Unknown").setLanguage("en").setCode("C79729").setPreferredTerm("Asked but Unknown").setSynonyms(new ArrayList<>(Collections.singletonList("Asked but Unknown"))).setDefinition("An indication that a question was asked and the response is unknown.");
        CodeListItem nav = new CodeListItem().setCodedValue("NAV").setDecodedValue("Temporarily unavailable").setLanguage("en").setDefinition("Information is not available at this time but it is expected that it will be available later.");
        CodeListItem nask = new CodeListItem().setCodedValue("NASK").setDecodedValue("Not asked").setLanguage("en").setCode("C80217").setPreferredTerm("Not Asked").setSynonyms(new ArrayList<>(Collections.singletonList("Not Asked"))).setDefinition("No inquiry was made to gather this information.");
        CodeListItem qs = new CodeListItem().setCodedValue("QS").setDecodedValue("Sufficient quantity").setLanguage("en").setCode("C48590").setPreferredTerm("Quantity Sufficient").setSynonyms(new ArrayList<>(Collections.singletonList("Quantity Sufficient"))).setDefinition("A quantity of an ingredient or product needed to bring up a volume or weight of the preparation to a final amount as it is indicated in the prescription; also refers to a determination of an adequate supply of medicine to fulfill either a prescribed amount or a sufficient quantity to provide treatment over a specified time frame.");
        CodeListItem trc = new CodeListItem().setCodedValue("TRC").setDecodedValue("Trace").setLanguage("en").setCode("C80218").setPreferredTerm("Trace").setSynonyms(new ArrayList<>(Collections.singletonList("Trace"))).setDefinition("A barely detectable amount.");

        // All fifteen items are put in alphabetical order of coded value, from ASKU through UNK.
        tsvalnf.put(asku);
        tsvalnf.put(der);
        tsvalnf.put(inv);
        tsvalnf.put(msk);
        tsvalnf.put(na);
        tsvalnf.put(nask);
        tsvalnf.put(nav);
        tsvalnf.put(ni);
        tsvalnf.put(ninf);
        tsvalnf.put(oth);
        tsvalnf.put(pinf);
        tsvalnf.put(qs);
        tsvalnf.put(trc);
        tsvalnf.put(unc);
        tsvalnf.put(unk);

        // The three new codelists are stored in the shared updatedCTFile, where the later
        // enhance() steps, including updateAliases and the OID renaming, operate on them.
        updatedCTFile.setCodeList(tsvalnf);
        updatedCTFile.setCodeList(enrtpt);
        updatedCTFile.setCodeList(strtpt);
    }

    /**
     * Adds SDTMIG specific value lists.
     */
    void createOtherValueLists() {
        // Each call pairs a domain and a result variable with a codelist OID, limited by a where
        // clause on a qualifying variable and its value. Here DSDECOD and DSSCAT are both limited
        // by DSCAT = DISPOSITION EVENT.
        createValueList("DS", "DSDECOD", "DISPOSITION EVENT", "C66727.NCOMPLT", buildWhereClause("DS", "DSCAT", "DISPOSITION EVENT"));
        createValueList("DS", "DSSCAT", "DISPOSITION EVENT", "C170443.DSSCAT", buildWhereClause("DS", "DSCAT", "DISPOSITION EVENT"));
        // SC and VS are keyed on their TESTCD variable rather than on a category; for example,
        // VSSTRESC is tied to C66733.SIZE where VSTESTCD = FRMSIZE.
        createValueList("SC", "SCSTRESC", "MARISTAT", "C76348.MARISTAT", buildWhereClause("SC", "SCTESTCD", "MARISTAT"));
        createValueList("VS", "VSSTRESC", "FRMSIZE", "C66733.SIZE", buildWhereClause("VS", "VSTESTCD", "FRMSIZE"));
    }


}
