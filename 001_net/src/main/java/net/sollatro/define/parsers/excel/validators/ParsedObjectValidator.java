package net.sollatro.define.parsers.excel.validators;

import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;

import net.sollatro.define.parsers.excel.models.ParsedStudy;
import net.sollatro.parsing.excel.BaseValidatedExcelParse;

/**
 * Super class that provides error and warning methods to all object validation classes
 * as well as consolidating their respective validation messages.
 *
 */
public abstract class ParsedObjectValidator extends BaseValidatedExcelParse {

    public boolean hasErrors() {
        return !super.getErrors().isEmpty();
    }

    public boolean hasWarnings() {
        return !super.getWarnings().isEmpty();
    }

    /**
     * Repeated messages are collapsed to their first occurrence, keeping order, so a row reported
     * twice with identical text appears once. hasErrors reads the raw list, so its result is
     * unaffected.
     */
    @Override
    public List<String> getErrors() {
        return new ArrayList<>(new LinkedHashSet(super.getErrors()));
    }

    @Override
    public List<String> getWarnings() {
        return new ArrayList<>(new LinkedHashSet(super.getWarnings()));
    }

    protected abstract void validate(ParsedStudy study);
}
