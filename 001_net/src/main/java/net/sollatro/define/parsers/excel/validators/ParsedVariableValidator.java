/*
 * Validates the study's variables. Dataset and variable must both be filled. Dataset, comment,
 * method and codelist references must resolve. No two rows may share an identifier key, and a
 * filled Order must be all digits. Blank columns and duplicates are errors, while unresolved
 * references and non-numeric Order values are warnings. The passes run in that order and do not
 * depend on each other, so a single row can collect several messages.
 */
package net.sollatro.define.parsers.excel.validators;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sollatro.define.parsers.excel.models.ParsedStudy;
import net.sollatro.define.parsers.excel.models.ParsedVariable;
import net.sollatro.define.parsers.excel.models.ParsedVariableIdentifier;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;

public class ParsedVariableValidator extends ParsedObjectValidator {

    final static String DATASET_REF_ERROR = "'%s' references the dataset '%s', but that dataset was not found";
    final static String COMMENT_REF_ERROR = "'%s' references the comment '%s', but that comment was not found";
    final static String METHOD_REF_ERROR = "'%s' references the method '%s', but that method was not found";
    final static String CODELIST_REF_ERROR = "'%s' references the codelist or dictionary '%s', but that codelist/dictionary was not found";
    final static String DUPLICATE_VARIABLE_ERROR = "'%s' is already defined for the dataset '%s', duplicates are not allowed.";
    final static String NONNUMERIC_VARIABLE_ERROR = "'%s' specifies a non-numeric Order value, %s";

    @Override
    public void validate(ParsedStudy study) {
        // checks for required Variable attributes
        checkRequiredColumns(study);
        checkReferences(study);
        checkDuplicates(study);
        checkOrderIsNumeric(study);
    }

    private void checkDuplicates(ParsedStudy study) {
        Map<Pair<String, String>, List<ParsedVariable>> variableDuplicates = study.getVariables().stream()
                .filter(v -> !StringUtils.isAllBlank(v.getDataset(), v.getVariable())).collect(Collectors.groupingBy(ParsedVariableIdentifier::new));
        for (Map.Entry<Pair<String, String>, List<ParsedVariable>> variableList : variableDuplicates.entrySet()) {
            if (CollectionUtils.size(variableList.getValue()) <= 1) {
                continue;
            }
            for (ParsedVariable variable : variableList.getValue()) {
                // Every row in a group of two or more is flagged, and each message names that
                // row's own variable and dataset. Two AGE rows under DM therefore give two errors.
                error(variable.getLocation(),DUPLICATE_VARIABLE_ERROR, variable.getVariable(), variable.getDataset());
            }
        }
    }

    private void checkReferences(ParsedStudy study) {
        for (ParsedVariable variable : study.getVariables()) {
            // A row missing either dataset or variable gets no reference warnings at all, even if
            // its comment, method or codelist is filled. checkRequiredColumns already reports such
            // rows.
            if (StringUtils.isAnyBlank(variable.getDataset(), variable.getVariable())) {
                continue;
            }

            // Dataset names must match exactly in case, so a variable under 'dm' does not resolve
            // to a dataset named 'DM'.
            if (StringUtils.isNotBlank(variable.getDataset()) && ParsedObjectValidatorUtils.datasetNotExists(variable.getDataset(), study)) {
                warn(variable.getLocation(), DATASET_REF_ERROR, variable.getVariable(), variable.getDataset());
            }

            if (StringUtils.isNotBlank(variable.getComment()) && ParsedObjectValidatorUtils.commentNotExists(variable.getComment(), study)) {
                warn(variable.getLocation(), COMMENT_REF_ERROR, variable.getVariable(), variable.getComment());
            }

            // The method ID must match a defined method exactly in case, although method
            // duplicates elsewhere are detected ignoring case.
            if (StringUtils.isNotBlank(variable.getMethod()) &&  ParsedObjectValidatorUtils.methodNotExists(variable.getMethod(), study)) {
                warn(variable.getLocation(), METHOD_REF_ERROR, variable.getVariable(), variable.getMethod());
            }

            // The codelist column resolves against codelists first and then dictionaries; a match
            // in either one is enough.
            if (StringUtils.isNotBlank(variable.getCodelist()) && ParsedObjectValidatorUtils.codelistNotExists(variable.getCodelist(), study)) {
                warn(variable.getLocation(), CODELIST_REF_ERROR, variable.getVariable(), variable.getCodelist());
            }
        }
    }

    private void checkRequiredColumns(ParsedStudy study) {
        // Each blank column is reported separately, variable before dataset. A row with neither
        // filled gets two errors in that order.
        for(ParsedVariable variable : study.getVariables()) {
            if (StringUtils.isBlank(variable.getVariable())) {
                error(variable.getLocation(), "'%s' must be populated, but it is empty", "Variable");
            }

            if (StringUtils.isBlank(variable.getDataset())) {
                error(variable.getLocation(), "'%s' must be populated, but it is empty", "Dataset");
            }
        }
    }
    
    private void checkOrderIsNumeric(ParsedStudy study) {
        // As in checkReferences, rows lacking dataset or variable are left out, so an incomplete
        // row never receives an Order warning.
        List<ParsedVariable> variablesWithBadOrder = study.getVariables().stream()
        .filter(c -> StringUtils.isNotBlank(c.getDataset()))
        .filter(c -> StringUtils.isNotBlank(c.getVariable()))
        .filter(c -> StringUtils.isNotBlank(c.getOrder()))
        .filter(c -> !StringUtils.isNumeric(c.getOrder()) )
        .collect(Collectors.toList());
        for (ParsedVariable variable : variablesWithBadOrder) {
            warn(variable.getLocation(), NONNUMERIC_VARIABLE_ERROR, "Order", variable.getOrder());
        }
    }
}
