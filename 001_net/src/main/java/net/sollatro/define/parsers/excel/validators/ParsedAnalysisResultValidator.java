/*
 * Validates the analysis result rows of a parsed study. validate runs six passes in turn: required
 * ID, display reference, duplicates, join comment reference, documentation references, and finally
 * the dataset.variable references in the variables column. The missing-ID and duplicate passes
 * report errors, while the reference passes report warnings. Document columns are split into
 * document and page pairs by Arm.parseDocumentsAndPagesFromString, and validateDocs checks only
 * the document half of each pair.
 */
package net.sollatro.define.parsers.excel.validators;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sollatro.define.parsers.excel.models.ParsedAnalysisResult;
import net.sollatro.define.parsers.excel.models.ParsedAnalysisResultIdentifier;
import net.sollatro.define.parsers.excel.models.ParsedStudy;
import net.sollatro.define.util.Arm;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class ParsedAnalysisResultValidator extends ParsedObjectValidator {

    static final String DISPLAY_REF_ERROR = "'%s' references the analysis display '%s', but that analysis display was not found";
    static final String DUPLICATE_ERROR = "The analysis result '%s' has already been defined for the analysis display '%s', duplicates are not allowed";
    static final String COMMENT_REF_ERROR = "'%s' references the comment '%s', but that comment was not found";
    static final String DOCUMENT_REF_ERROR = "'%s' references the document '%s', but that document was not found";
    static final String DATASET_REF_ERROR = "'%s' references the dataset '%s', but that dataset was not found";
    static final String VARIABLE_REF_ERROR = "'%s' references the variable '%s', but that variable was not found in dataset '%s'";
    static final String INVALID_VARIABLE_ERROR = "'%s' has an improperly formatted analysis variable '%s'";

    @Override
    protected void validate(ParsedStudy study) {
        checkRequiredId(study);
        checkDisplayRef(study);
        checkDuplicates(study);
        checkCommentRef(study);
        checkDocumentRef(study);
        checkDatasetAndVariableRefs(study);
    }

    private void checkDatasetAndVariableRefs(ParsedStudy study) {
        for (ParsedAnalysisResult result : study.getAnalysisResults()) {
            // A row is checked here only when its ID, display and variables column are all filled
            // in.
            if (StringUtils.isAnyBlank(result.getId(), result.getDisplay(), result.getVariables())) {
                continue;
            }

            String variables = result.getVariables();
            // StringUtils.split discards empty tokens, so "ADSL.AGE,,ADSL.SEX" yields two
            // references and stray commas raise no warnings.
            String[] splitVariables = StringUtils.split(variables, ",");
            for (String variableRef : splitVariables) {
                // splitPreserveAllTokens keeps empty pieces, so the count reflects every dot:
                // "ADSL.AGE" gives 2 parts and is checked, while "AGE" gives 1 and "ADSL.AGE.X"
                // gives 3, and both are warned about as badly formatted.
                String[] splitRef = StringUtils.splitPreserveAllTokens(variableRef, ".");
                if (splitRef.length != 2) {
                    warn(result.getLocation(), INVALID_VARIABLE_ERROR, result.getId(), variableRef);
                } else {
                    // trimToNull removes the spaces around each part and turns an empty part, as
                    // in "ADSL.", into null before the lookups.
                    String dataset = StringUtils.trimToNull(splitRef[0]);
                    String variable = StringUtils.trimToNull(splitRef[1]);
                    if (ParsedObjectValidatorUtils.datasetNotExists(dataset, study)) {
                        warn(result.getLocation(), DATASET_REF_ERROR, result.getId(), dataset);
                    }
                    // The variable is looked up within the named dataset, so one reference can
                    // raise both the dataset warning and this one.
                    if (ParsedObjectValidatorUtils.variableNotExistsWithDataset(dataset, variable, study)) {
                        warn(result.getLocation(), VARIABLE_REF_ERROR, result.getId(), variable, dataset);
                    }
                }
            }
        }
    }

    private void checkDocumentRef(ParsedStudy study) {
        for (ParsedAnalysisResult result : study.getAnalysisResults()) {
            // The row is checked only when its documentation references are filled in; the
            // programming document column is then checked as well, even though it is not part of
            // this guard.
            if (StringUtils.isAnyBlank(result.getId(), result.getDisplay(), result.getDocumentationRefs())) {
                continue;
            }

            List<Pair<String, String>> documentPagesPairs = Arm.parseDocumentsAndPagesFromString(StringUtils.trim(result.getDocumentationRefs()));
            validateDocs(study, documentPagesPairs, result);

            List<Pair<String, String>> programmingDocPagesPairs = Arm.parseDocumentsAndPagesFromString(StringUtils.trim(result.getProgrammingDocument()));
            validateDocs(study, programmingDocPagesPairs, result);
        }
    }

    /**
     * Warns once for each pair whose document part the study does not define; page values are not
     * checked. A null or empty list produces no messages.
     */
    private void validateDocs(ParsedStudy study, List<Pair<String, String>> docPages, ParsedAnalysisResult result) {
        if (CollectionUtils.isEmpty(docPages)) {
            return;
        }

        for (Pair<String, String> docmentRefPair : docPages) {
            String doc = docmentRefPair.getLeft();
            if (ParsedObjectValidatorUtils.documentNotExists(doc, study)) {
                warn(result.getLocation(), DOCUMENT_REF_ERROR, result.getId(), doc);
            }
        }
    }

    private void checkCommentRef(ParsedStudy study) {
        for (ParsedAnalysisResult result : study.getAnalysisResults()) {
            if (StringUtils.isNotBlank(result.getId()) && StringUtils.isNotBlank(result.getDisplay()) &&
                    StringUtils.isNotBlank(result.getJoinComment()) &&
                    ParsedObjectValidatorUtils.commentNotExists(result.getJoinComment(), study)) {
                warn(result.getLocation(), COMMENT_REF_ERROR, result.getId(), result.getJoinComment());
            }
        }
    }

    private void checkDuplicates(ParsedStudy study) {
        // Rows are kept when either the display or the ID is filled in, and they are grouped by
        // the Pair key that ParsedAnalysisResultIdentifier builds from each row; every row in a
        // group of two or more gets an error.
        Map<Pair<String, String>, List<ParsedAnalysisResult>> resultGroups = study.getAnalysisResults().stream()
                .filter(r -> !StringUtils.isAllBlank(r.getDisplay(), r.getId()))
                .collect(Collectors.groupingBy(ParsedAnalysisResultIdentifier::new));

        for (Map.Entry<Pair<String, String>, List<ParsedAnalysisResult>> resultGroup : resultGroups.entrySet()) {
            if (resultGroup.getValue().size() > 1) {
                for (ParsedAnalysisResult duplicate : resultGroup.getValue()) {
                    error(duplicate.getLocation(), DUPLICATE_ERROR, duplicate.getId(), duplicate.getDisplay());
                }
            }
        }
    }

    private void checkDisplayRef(ParsedStudy study) {
        for (ParsedAnalysisResult result : study.getAnalysisResults()) {
            // Rows without an ID are skipped here because checkRequiredId reports them.
            if (StringUtils.isNotBlank(result.getId()) &&
                    ParsedObjectValidatorUtils.displayNotExists(result.getDisplay(), study)) {
                warn(result.getLocation(), DISPLAY_REF_ERROR, result.getId(), result.getDisplay());
            }
        }
    }

    private void checkRequiredId(ParsedStudy study) {
        for (ParsedAnalysisResult result : study.getAnalysisResults()) {
            if (StringUtils.isBlank(result.getId())) {
                error(result.getLocation(), "'%s' must be populated, but it is empty", "ID");
            }
        }
    }

}
