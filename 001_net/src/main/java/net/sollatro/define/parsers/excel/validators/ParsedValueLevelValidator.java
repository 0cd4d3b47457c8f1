/*
 * Checks value-level rows in four independent passes. First, the dataset, variable and where
 * clause columns must be filled. Second, references to datasets, variables, where clauses,
 * comments, methods and codelists must resolve. Third, rows with equal identifier keys are
 * flagged. Fourth, a filled Order must be all digits. Missing columns and duplicates are errors,
 * while unresolved references and bad Order values are warnings. One row can collect messages from
 * several passes.
 */
package net.sollatro.define.parsers.excel.validators;

import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import net.sollatro.define.parsers.excel.models.ParsedStudy;
import net.sollatro.define.parsers.excel.models.ParsedValueLevel;
import net.sollatro.define.parsers.excel.models.ParsedValueLevelIdentifier;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Triple;

public class ParsedValueLevelValidator extends ParsedObjectValidator {
    final static String DATASET_REF_ERROR = "'%s' references the dataset '%s', but that dataset was not found";
    final static String VARIABLE_REF_ERROR = "'%s' references the variable '%s', but that variable was not found";
    final static String WHERE_CLAUSE_REF_ERROR = "'%s' references the where clause '%s', but that where clause was not found";
    final static String COMMENT_REF_ERROR = "'%s' references the comment '%s', but that comment was not found";
    final static String METHOD_REF_ERROR = "'%s' references the method '%s', but that method was not found";
    final static String CODELIST_REF_ERROR = "'%s' references the codelist or dictionary '%s', but that codelist/dictionary was not found";
    final static String DUPLICATE_ENTRY_WARNING = "Duplicate Dataset, Variable, Where Clause.";
    final static String NONNUMERIC_VLM_ERROR = "'%s' specifies a non-numeric Order value, %s";
    
    @Override
    public void validate(ParsedStudy study) {
        // checks for required Value Level Metadata (VLM) attributes
        checkRequiredColumns(study);
        checkReferences(study);
        checkDuplicates(study);
        checkOrderIsNumeric(study);
    }

    private void checkDuplicates(ParsedStudy study) {
        // Only rows blank in all three of dataset, variable and where clause are dropped. A row
        // with even one of them filled is grouped by the ParsedValueLevelIdentifier key built from
        // it.
        Map<Triple<String, String, String>, List<ParsedValueLevel>> valueLevelPairs = study.getValueLevel().stream()
                .filter(v -> !StringUtils.isAllBlank(v.getDataset(), v.getVariable(), v.getWhereClause())).collect(Collectors.groupingBy(ParsedValueLevelIdentifier::new));
        for (Map.Entry<Triple<String, String, String>, List<ParsedValueLevel>> entry : valueLevelPairs.entrySet()) {
            if (CollectionUtils.size(entry.getValue()) <= 1) {
                continue;
            }
            for (ParsedValueLevel duplicate : entry.getValue()) {
                // Each row in a group of two or more gets an error whose text has no placeholders.
                // Only the location tells the duplicate rows apart.
                error(duplicate.getLocation(), DUPLICATE_ENTRY_WARNING);
            }
        }
    }

    private void checkReferences(ParsedStudy study) {
        for (ParsedValueLevel valueLevel : study.getValueLevel()) {

            // Each reference is checked only when its column is filled, since blank required
            // columns are reported elsewhere. The first message argument is the column label, not
            // a row identifier.
            if (StringUtils.isNotBlank(valueLevel.getDataset()) && ParsedObjectValidatorUtils.datasetNotExists(valueLevel.getDataset(), study)) {
                warn(valueLevel.getLocation(), DATASET_REF_ERROR, "Dataset", valueLevel.getDataset());
            }

            // The variable is looked up across all datasets, not just the row's own. A row for AE
            // with variable AESEV passes if AESEV is defined under any dataset.
            if (StringUtils.isNotBlank(valueLevel.getVariable()) && ParsedObjectValidatorUtils.variableNotExists(valueLevel.getVariable(), study)) {
                warn(valueLevel.getLocation(), VARIABLE_REF_ERROR, "Variable", valueLevel.getVariable());
            }

            // The where clause reference is looked up only when the study reports separate where
            // clauses. Otherwise a row's where clause is never checked against the list.
            boolean hasWhereClauses = study.containsSeparateWhereClauses();
            if (hasWhereClauses && StringUtils.isNotBlank(valueLevel.getWhereClause()) && ParsedObjectValidatorUtils.whereClauseNotExists(valueLevel.getWhereClause(), study)) {
                warn(valueLevel.getLocation(), WHERE_CLAUSE_REF_ERROR, "WhereClause", valueLevel.getWhereClause());
            }

            if (StringUtils.isNotBlank(valueLevel.getComment()) && ParsedObjectValidatorUtils.commentNotExists(valueLevel.getComment(), study)) {
                warn(valueLevel.getLocation(), COMMENT_REF_ERROR, "Comment", valueLevel.getComment());
            }

            if (StringUtils.isNotBlank(valueLevel.getMethod()) && ParsedObjectValidatorUtils.methodNotExists(valueLevel.getMethod(), study)) {
                warn(valueLevel.getLocation(), METHOD_REF_ERROR, "Method", valueLevel.getMethod());
            }

            // The reference passes if it names either a codelist or a dictionary, compared
            // case-sensitively.
            if (StringUtils.isNotBlank(valueLevel.getCodelist()) && ParsedObjectValidatorUtils.codelistNotExists(valueLevel.getCodelist(), study)) {
                warn(valueLevel.getLocation(), CODELIST_REF_ERROR, "Codelist", valueLevel.getCodelist());
            }
        }
    }

    private void checkRequiredColumns(ParsedStudy study) {
        // Each blank column adds its own error. A fully empty row therefore gets three errors, in
        // the order dataset, variable, where clause.
        for (ParsedValueLevel valueLevel : study.getValueLevel()) {
            if (StringUtils.isBlank(valueLevel.getDataset())) {
                error(valueLevel.getLocation(), "'%s' must be populated, but it is empty", "Dataset");
            }
            if (StringUtils.isBlank(valueLevel.getVariable())) {
                error(valueLevel.getLocation(), "'%s' must be populated, but it is empty", "Variable");
            }
            if (StringUtils.isBlank(valueLevel.getWhereClause())) {
                error(valueLevel.getLocation(), "'%s' must be populated, but it is empty", "Where Clause");
            }
        }
    }
    
    private void checkOrderIsNumeric(ParsedStudy study) {
        // Only rows with all three key columns filled and a non-blank Order are tested. Rows
        // already flagged as incomplete get no Order warning.
        List<ParsedValueLevel> vlmWithBadOrder = study.getValueLevel().stream()
        .filter(c -> StringUtils.isNotBlank(c.getDataset()))
        .filter(c -> StringUtils.isNotBlank(c.getVariable()))
        .filter(c -> StringUtils.isNotBlank(c.getWhereClause())).filter(c -> StringUtils.isNotBlank(c.getOrder()))
        .filter(c -> !StringUtils.isNumeric(c.getOrder()) )
        .collect(Collectors.toList());
        for (ParsedValueLevel vlm : vlmWithBadOrder) {
            warn(vlm.getLocation(), NONNUMERIC_VLM_ERROR, "Order", vlm.getOrder());
        }
    }

}
