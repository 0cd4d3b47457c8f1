/*
 * Runs each per-object validator over one study and gathers their errors and warnings into this
 * instance's own lists. Messages appear in the order of the validateWith calls. Each sub-validator
 * is created fresh for the run, and its getErrors and getWarnings already drop repeated messages
 * while keeping first-seen order.
 */
package net.sollatro.define.parsers.excel.validators;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.sollatro.define.parsers.excel.models.ParsedStudy;

public class ParsedStudyValidator extends ParsedObjectValidator {
    /**
     * These lists are only ever added to. Calling validate twice on the same instance appends
     * every message a second time.
     */
    private final List<String> groupedErrors = new ArrayList<>();
    private final List<String> groupedWarnings = new ArrayList<>();

    @Override
    public void validate(ParsedStudy study) {
        validateWith(new ParsedDictionaryValidator(), study);
        validateWith(new ParsedDocumentValidator(), study);
        validateWith(new ParsedCommentValidator(), study);
        validateWith(new ParsedCodelistValidator(), study);
        validateWith(new ParsedMethodValidator(), study);
        validateWith(new ParsedDatasetValidator(), study);
        validateWith(new ParsedVariableValidator(), study);
        validateWith(new ParsedValueLevelValidator(), study);
        validateWith(new ParsedWhereClauseValidator(), study);
        validateWith(new ParsedAnalysisDisplayValidator(), study);
        validateWith(new ParsedAnalysisResultValidator(), study);
        validateWith(new ParsedAnalysisCriteriaValidator(), study);
    }

    private void validateWith(ParsedObjectValidator validator, ParsedStudy study) {
        // validate must run before the messages are read, since each fresh sub-validator starts
        // with nothing recorded.
        validator.validate(study);
        groupedErrors.addAll(validator.getErrors());
        groupedWarnings.addAll(validator.getWarnings());
    }

    @Override
    public boolean hasErrors() {
        return !groupedErrors.isEmpty();
    }

    @Override
    public boolean hasWarnings() {
        return !groupedWarnings.isEmpty();
    }

    @Override
    public List<String> getErrors() {
        // The view reads through to the live list, so messages added by a later validate call show
        // up in it. Callers cannot modify it.
        return Collections.unmodifiableList(groupedErrors);
    }

    @Override
    public List<String> getWarnings() {
        return Collections.unmodifiableList(groupedWarnings);
    }
}
