/*
 * Validates the dataset rows of a parsed study, identifying each dataset by its name column. It
 * reports an error for each row with a blank name, an error for each name defined more than once,
 * and a warning for each comment reference that cannot be resolved. The duplicate and comment
 * passes skip rows with a blank name, since checkRequiredName already reports them.
 */
package net.sollatro.define.parsers.excel.validators;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sollatro.define.parsers.excel.models.ParsedDataset;
import net.sollatro.define.parsers.excel.models.ParsedStudy;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;

public class ParsedDatasetValidator extends ParsedObjectValidator {

    static final String COMMENT_REF_ERROR = "'%s' references the comment '%s', but that comment was not found";
    static final String DUPLICATE_ERROR = "The domain '%s' is already defined, duplicates are not allowed";

    @Override
    public void validate(ParsedStudy study) {
        checkRequiredName(study);
        checkDuplicates(study);
        checkCommentRefs(study);
    }

    private void checkDuplicates(ParsedStudy study) {
        // Names are grouped upper-cased, so "ADSL" and "adsl" are duplicates, and every row in
        // such a group gets an error, not just the later ones.
        Map<String, List<ParsedDataset>> datasetNameMap = study.getDatasets().stream()
                .filter(d -> StringUtils.isNotBlank(d.getName()))
                .collect(Collectors.groupingBy(dataset -> StringUtils.upperCase(dataset.getName())));

        for (Map.Entry<String, List<ParsedDataset>> datasetList : datasetNameMap.entrySet()) {
            if (CollectionUtils.size(datasetList.getValue()) > 1) {
                for (ParsedDataset duplicate : datasetList.getValue()) {
                    error(duplicate.getLocation(), DUPLICATE_ERROR, duplicate.getName());
                }
            }
        }
    }

    private void checkCommentRefs(ParsedStudy study) {
        List<ParsedDataset> datasetsWithInvalidComments = study.getDatasets().stream()
                .filter(d -> StringUtils.isNotBlank(d.getName()))
                .filter(d -> StringUtils.isNotBlank(d.getComment()))
                .filter(d -> ParsedObjectValidatorUtils.commentNotExists(d.getComment(), study))
                .collect(Collectors.toList());

        for (ParsedDataset dataset : datasetsWithInvalidComments) {
            warn(dataset.getLocation(), COMMENT_REF_ERROR, dataset.getName(), dataset.getComment());
        }
    }

    private void checkRequiredName(ParsedStudy study) {
        List<ParsedDataset> datasetsWithNoName = study.getDatasets().stream()
                .filter(d -> StringUtils.isBlank(d.getName()))
                .collect(Collectors.toList());

        for (ParsedDataset dataset : datasetsWithNoName) {
            error(dataset.getLocation(), "'%s' must be populated, but it is empty", "Dataset");
        }
    }

}
