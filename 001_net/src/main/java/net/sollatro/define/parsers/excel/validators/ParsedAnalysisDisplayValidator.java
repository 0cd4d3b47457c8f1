/*
 * Validates the analysis display rows of a parsed study in three passes: an error for each row
 * with a blank ID, a warning for each row whose document cannot be found, and an error for each
 * display ID used more than once. The later two passes leave out rows with a blank ID, since the
 * first pass already reports them.
 */
package net.sollatro.define.parsers.excel.validators;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sollatro.define.parsers.excel.models.ParsedAnalysisDisplay;
import net.sollatro.define.parsers.excel.models.ParsedStudy;

import org.apache.commons.lang3.StringUtils;

public class ParsedAnalysisDisplayValidator extends ParsedObjectValidator {

    static final String DOCUMENT_REF_ERROR = "'%s' references the document '%s', but that document was not found";
    static final String DUPLICATE_ERROR = "The analysis display '%s' is already defined, duplicates are not allowed";

    @Override
    protected void validate(ParsedStudy study) {
        checkRequiredId(study);
        checkDocRefs(study);
        checkDuplicates(study);
    }

    private void checkDuplicates(ParsedStudy study) {
        // IDs are grouped upper-cased, so "T14" and "t14" count as duplicates, and every row in
        // such a group is reported, not only the later ones, each with its own spelling.
        Map<String, List<ParsedAnalysisDisplay>> groupedDisplays = study.getAnalysisDisplays().stream()
                .filter(d -> StringUtils.isNotBlank(d.getId()))
                .collect(Collectors.groupingBy(display -> StringUtils.upperCase(display.getId())));

        for (Map.Entry<String, List<ParsedAnalysisDisplay>> displayGroup : groupedDisplays.entrySet()) {
            if (displayGroup.getValue().size() > 1) {
                for (ParsedAnalysisDisplay duplicate : displayGroup.getValue()) {
                    error(duplicate.getLocation(), DUPLICATE_ERROR, duplicate.getId());
                }
            }
        }
    }

    private void checkDocRefs(ParsedStudy study) {
        for (ParsedAnalysisDisplay display : study.getAnalysisDisplays()) {
            // The document is optional, so only filled-in values are looked up.
            if (StringUtils.isNotBlank(display.getId()) && StringUtils.isNotBlank(display.getDocument()) &&
                    ParsedObjectValidatorUtils.documentNotExists(display.getDocument(), study)) {
                warn(display.getLocation(), DOCUMENT_REF_ERROR, display.getId(), display.getDocument());
            }
        }
    }

    private void checkRequiredId(ParsedStudy study) {
        for (ParsedAnalysisDisplay display : study.getAnalysisDisplays()) {
            if (StringUtils.isBlank(display.getId())) {
                error(display.getLocation(), "'%s' must be populated, but it is empty", "ID");
            }
        }
    }

}
