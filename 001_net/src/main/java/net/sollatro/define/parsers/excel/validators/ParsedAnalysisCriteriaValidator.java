/*
 * Checks the analysis criteria rows of a parsed study. validate first reports an error for each
 * row missing its display or result, then checkReferences warns about analysis results, where
 * clauses, datasets and variables that the study does not define. The reference checks stop at the
 * first blank link in the chain, so a row with no dataset never has its variables checked, and
 * variables are looked up only within the row's own dataset. A study with a null or empty criteria
 * list produces no messages.
 */
package net.sollatro.define.parsers.excel.validators;

import net.sollatro.define.parsers.excel.models.ParsedAnalysisCriteria;
import net.sollatro.define.parsers.excel.models.ParsedStudy;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

public class ParsedAnalysisCriteriaValidator extends ParsedObjectValidator {

    /**
     * Each template takes the referring name and the missing target; all four are passed to warn,
     * so an unresolved reference is a warning rather than an error.
     */
    static final String RESULT_REF_ERROR = "'%s' references the analysis result '%s', but that analysis result was not found";
    static final String DATASET_REF_ERROR = "'%s' references the dataset '%s', but that dataset was not found";
    static final String VARIABLE_REF_ERROR = "'%s' references the variable '%s', but that variable was not found";
    static final String WHERE_CLAUSE_REF_ERROR = "'%s' references the where clause '%s', but that where clause was not found";

    @Override
    protected void validate(ParsedStudy study) {
        if (CollectionUtils.isEmpty(study.getAnalysisCriteria())) {
            return;
        }

        checkRequiredColumns(study);
        checkReferences(study);
    }

    private void checkReferences(ParsedStudy study) {
        for (ParsedAnalysisCriteria criteria : study.getAnalysisCriteria()) {
            // If the analysis display or result is blank, the error was already captured
            if (StringUtils.isAnyBlank(criteria.getDisplay(), criteria.getResult())) {
                continue;
            }

            if (ParsedObjectValidatorUtils.analysisResultNotExists(criteria.getDisplay(), criteria.getResult(), study)) {
                warn(criteria.getLocation(), RESULT_REF_ERROR, "Result", criteria.getResult());
            }

            // The where clause is optional, so it is looked up only when filled in, and a missing
            // clause does not stop the dataset and variable checks below.
            if (StringUtils.isNotBlank(criteria.getWhereClause()) &&
                    ParsedObjectValidatorUtils.whereClauseNotExists(criteria.getWhereClause(), study)) {
                warn(criteria.getLocation(), WHERE_CLAUSE_REF_ERROR, criteria.getResult(), criteria.getWhereClause());
            }

            // Without a dataset there is nothing to resolve the variables against, so the rest of
            // this row is skipped.
            if (StringUtils.isBlank(criteria.getDataset())) {
                continue;
            }

            if (ParsedObjectValidatorUtils.datasetNotExists(criteria.getDataset(), study)) {
                warn(criteria.getLocation(), DATASET_REF_ERROR, criteria.getResult(), criteria.getDataset());
            }

            if (StringUtils.isBlank(criteria.getVariables())) {
                continue;
            }

            checkVariableRefs(study, criteria);
        }
    }

    private void checkVariableRefs(ParsedStudy study, ParsedAnalysisCriteria criteria) {
        // String.split drops trailing empty pieces, so a non-blank value such as ",," yields an
        // empty array and nothing is checked.
        String[] splitVariables = criteria.getVariables().split(",");
        if (ArrayUtils.isEmpty(splitVariables)) {
            return;
        }

        for (String variableRef : splitVariables) {
            // Whitespace around each piece is stripped, so "AGE, SEX" looks up "SEX" rather than "
            // SEX".
            String cleanedRef = StringUtils.strip(variableRef);
            if (ParsedObjectValidatorUtils.variableNotExistsWithDataset(criteria.getDataset(), cleanedRef, study)) {
                warn(criteria.getLocation(), VARIABLE_REF_ERROR, criteria.getResult(), StringUtils.strip(cleanedRef));
            }
        }
    }

    private void checkRequiredColumns(ParsedStudy study) {
        for (ParsedAnalysisCriteria criteria : study.getAnalysisCriteria()) {
            if (StringUtils.isBlank(criteria.getDisplay())) {
                error(criteria.getLocation(), "'%s' must be populated, but it is empty", "Display");
            }
            if (StringUtils.isBlank(criteria.getResult())) {
                error(criteria.getLocation(), "'%s' must be populated, but it is empty", "Result");
            }
        }
    }

}
