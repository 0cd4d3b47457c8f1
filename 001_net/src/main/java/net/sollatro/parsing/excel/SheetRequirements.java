/*
 * Pairs a sheet parser with the way its sheet is found, either a set of alternate names or a
 * predicate over the sheet, and with whether that sheet must exist. Each constructor sets exactly
 * one way: the predicate constructor leaves names empty, and the names constructor leaves test
 * null.
 */
package net.sollatro.parsing.excel;

import java.util.Collections;
import java.util.Set;
import java.util.function.BiPredicate;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.poi.ss.usermodel.Sheet;

/**
 * For test and named parsers, answers for what sheet names will be used and if
 * the sheet is required
 *
 * @param <T> the parsing state type
 */
class SheetRequirements<T> {

    private final BiPredicate<Sheet, T> test;
    private final Set<String> names;
    private final boolean isRequired;
    private final ExcelSheetParser<T> parser;

    public SheetRequirements(BiPredicate<Sheet, T> test, boolean isRequired, ExcelSheetParser<T> parser) {
        this.test = test;
        this.names = Collections.emptySet();
        this.isRequired = isRequired;
        this.parser = parser;
    }

    /**
     * Passing an empty names set gives a requirement with neither names nor a test, which
     * ExcelParser never matches to any sheet.
     */
    public SheetRequirements(Set<String> possibleNames, boolean isRequired, ExcelSheetParser<T> parser) {
        this.test = null;
        this.names = possibleNames;
        this.isRequired = isRequired;
        this.parser = parser;
    }

    public boolean hasTest() {
        return test != null;
    }

    public boolean test(Sheet sheet, T context) {
        return test.test(sheet, context);
    }

    public boolean isRequired() {
        return isRequired;
    }
    
    public boolean hasNames() {
        return CollectionUtils.isNotEmpty(names);
    }
    
    public boolean hasName(String name) {
        // The comparison ignores case but does not trim surrounding spaces.
        return names.stream().anyMatch(name::equalsIgnoreCase);
    }

    public Set<String> getNames() {
        return names;
    }

    public ExcelSheetParser<T> getParser() {
        return parser;
    }
}
