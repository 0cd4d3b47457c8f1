/*
 * Builds the two-sheet Terminology workbook template from a Study. getSheets gives a terminology
 * sheet and a codelist sheet the same ParsedSpec, which is mapped from the study on first use and
 * then cached. The spec's name, version and type come from the study description. Each parsed
 * codelist row is then filled in from the study's matching code list and item, with a running
 * order number per codelist.
 */
package net.sollatro.ctconverter.excel;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.regex.Matcher;

import net.sollatro.ctconverter.xml.ExcelConverter;
import net.sollatro.define.ExcelGeneratorOptions;
import net.sollatro.define.generator.excel.sheets.CodeListSheet;
import net.sollatro.define.generator.excel.sheets.ExcelSheet;
import net.sollatro.define.generator.excel.sheets.TerminologySheet;
import net.sollatro.define.generator.excel.templates.ExcelTemplate;
import net.sollatro.define.models.CodeList;
import net.sollatro.define.models.CodeListItem;
import net.sollatro.define.models.Study;
import net.sollatro.define.parsers.excel.models.ParsedCodelist;
import net.sollatro.define.parsers.excel.models.ParsedSpec;
import net.sollatro.define.parsers.excel.spec.StudyToParsedSpecMapper;

import org.apache.commons.lang3.StringUtils;

public class TerminologyTemplate implements ExcelTemplate {
    /**
     * Scanned in this order, so the first name found in the description wins: a description
     * containing both SDTM and QRS yields SDTM.
     */
    private static final List<String> STANDARD_NAMES = Arrays.asList("SDTM", "ADaM", "SEND", "QRS", "QS-FT", "QS", "COA");
    private static final List<String> QS_SYNONYMS = Arrays.asList("COA", "QRS", "QS", "QS-FT");
    /**
     * Matched against the lowercased description, so any letter case counts.
     */
    private final static String[] DEFINE_XML_TOKENS = new String[]{"def-xml", "define-xml"};

    private final Study study;
    /**
     * Null until the first getParsedSpec call; later calls, including the second one in getSheets,
     * reuse it.
     */
    private ParsedSpec parsedSpec;

    public TerminologyTemplate(Study study) {
        this.study = study;
    }

    @Override
    public Collection<ExcelSheet> getSheets() {
        ExcelGeneratorOptions options = ExcelGeneratorOptions.builder()
            .setSpecType(ParsedSpec.SpecType.Terminology)
            .build();
        return Arrays.asList(
            new TerminologySheet(options, getParsedSpec()),
            new CodeListSheet(options, getParsedSpec().getCodelists())
        );
    }

    @Override
    public String getName() {
        return "Terminology";
    }

    private ParsedSpec getParsedSpec() {
        if (parsedSpec == null) {
            generateParsedSpec();
        }
        return parsedSpec;
    }

    private void generateParsedSpec() {
        // With no recognised standard the name is null, and the concatenation below yields
        // "null-CT".
        String standardName = getStandardName(study.getDescription());
        String version = getVersion(study.getDescription());
        parsedSpec = new StudyToParsedSpecMapper().map(study);
        parsedSpec.setName(standardName + "-CT");
        parsedSpec.setVersion(version);
        parsedSpec.setType(getType(standardName));
        parsedSpec.setPublisher(StringUtils.defaultIfBlank(study.getPublisher(), "CDISC"));
        parsedSpec.setBaseName(study.getBaseStandardName());
        parsedSpec.setBaseVersion(study.getBaseStandardVersion());
        parsedSpec.setStatus("Final");
        parsedSpec.setLanguage("en");
        // Order restarts at 1 whenever the codelist id changes between counted rows, so ids A, A,
        // B, A get orders 1, 2, 1, 1; rows whose term has no item are skipped and not counted.
        String currentCodelistId = null;
        int currentCodelistOrder = 0;
        for (ParsedCodelist parsedCodelist : parsedSpec.getCodelists()) {
            String id = parsedCodelist.getId();
            CodeList codeList = study.getCodeList(id);
            // Rows whose codelist is absent from the study keep whatever the mapper set.
            if (codeList == null) {
                continue;
            }
            parsedCodelist.setCodelistDescription(codeList.getCommentOid());
            CodeListItem item = codeList.getItem(parsedCodelist.getTerm());
            if (item != null) {
                parsedCodelist.setTermDescription(item.getDefinition());
                String synonymsString = item.getSynonyms() != null ? String.join(", ", item.getSynonyms()) : "";
                parsedCodelist.setSynonyms(synonymsString);
                if (!StringUtils.equals(currentCodelistId, id)) {
                    currentCodelistId = id;
                    currentCodelistOrder = 0;
                }
                parsedCodelist.setOrder(String.valueOf(++currentCodelistOrder));
            }
        }
    }

    private static String getType(String standardName) {
        // Every QS variant is typed as SDTM, so QRS gives SDTM while ADaM stays ADaM.
        if (QS_SYNONYMS.contains(standardName)) {
            return "SDTM";
        } else {
            return standardName;
        }
    }

    private static String getStandardName(String description) {
        // Define-XML is checked first and overrides any standard name; the names below are matched
        // case-sensitively, and every QS variant collapses to QRS.
        if (StringUtils.containsAny(StringUtils.lowerCase(description), DEFINE_XML_TOKENS)) {
            return "Define-XML";
        }
        for (String standard : STANDARD_NAMES) {
            if (description.contains(standard)) {
                if (QS_SYNONYMS.contains(standard)) {
                    return "QRS";
                } else {
                    return standard;
                }
            }
        }
        return null;
    }

    private static String getVersion(String description) {
        // Define-XML descriptions get the fixed version 2.1.0; others use the effective date found
        // in the text.
        if (StringUtils.containsAny(StringUtils.lowerCase(description), DEFINE_XML_TOKENS)) {
            return "2.1.0";
        }
        return getEffectiveDate(description);
    }

    private static String getEffectiveDate(String description) {
        Matcher matcher = ExcelConverter.VERSION_DATE_PATTERN.matcher(description);
        // Returns the whole first match, or null when the description holds no date.
        return matcher.find() ? matcher.group(0) : null;
    }
}
