/*
 * Checks the where clause rows parsed from the spreadsheet and reports each problem through the
 * inherited error method, tagged with the row's location. validate first reports empty required
 * cells for every clause, and only then checks that each named variable exists in the study.
 * Because of that order, all missing-cell errors come before any reference errors.
 */
package net.sollatro.define.parsers.excel.validators;

import java.util.List;

import net.sollatro.define.parsers.excel.models.ParsedStudy;
import net.sollatro.define.parsers.excel.models.ParsedWhereClause;

import org.apache.commons.lang3.StringUtils;

/**
 * This validator is responsible for ensuring that valid where clause data has been provided by
 * the user. This is done by ensuring both that all necessary cells have been filled in and
 * checking to ensure that all appropriate values have been referenced by the rules.
 */
public class ParsedWhereClauseValidator extends ParsedObjectValidator
{
    final static String VARIABLE_REF_ERROR =
        "'%s' references the variable '%s', but that variable was not found";
    
    @Override
    public void validate(ParsedStudy study)
    {
        final List<ParsedWhereClause> whereClauses = study.getWhereClauses();
        
        // A study without a where clause list has nothing to check; an empty list simply makes
        // both loops do nothing.
        if(whereClauses == null) return;
        
        checkRequiredColumns(study);
        checkReferences(study);
    }
    
    private void checkReferences(ParsedStudy study)
    {
        final List<ParsedWhereClause> whereClauses = study.getWhereClauses();
        
        for(final ParsedWhereClause whereClause : whereClauses)
        {
            // A blank variable is skipped here because checkRequiredColumns has already reported
            // it as empty.
            if(!StringUtils.isNotBlank(whereClause.getVariable())) continue;

            if(ParsedObjectValidatorUtils.variableNotExists(whereClause.getVariable(), study))
            {
                // The first format argument fills the leading quoted name, so a missing variable X
                // reads as 'Variable' references the variable 'X', but that variable was not
                // found.
                error(whereClause.getLocation(), VARIABLE_REF_ERROR, "Variable",
                        whereClause.getVariable());
            }
        }
    }

    private void checkRequiredColumns(ParsedStudy study)
    {
        final List<ParsedWhereClause> whereClauses = study.getWhereClauses();
        
        for(final ParsedWhereClause whereClause : whereClauses)
        {
            if(StringUtils.isBlank(whereClause.getId()))
            {
                error(whereClause.getLocation(), "'%s' must be populated, but it is empty", "ID");
            }
            if(StringUtils.isBlank(whereClause.getDataset()))
            {
                error(whereClause.getLocation(), "'%s' must be populated, but it is empty", "Dataset");
            }
            if(StringUtils.isBlank(whereClause.getVariable()))
            {
                error(whereClause.getLocation(), "'%s' must be populated, but it is empty", "Variable");
            }
            if(StringUtils.isBlank(whereClause.getComparator()))
            {
                error(whereClause.getLocation(), "'%s' must be populated, but it is empty", "Comparator");
            }
            // Value is tested only for null, not with isBlank like the fields above, so a present
            // but empty value is not reported here.
            if(whereClause.getValue() == null)
            {
                error(whereClause.getLocation(), "'%s' must be populated, but it is empty", "Value");
            }
        }
    }
}
