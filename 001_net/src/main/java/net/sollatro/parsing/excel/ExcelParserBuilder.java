/*
 * Collects sheet requirements fluently and passes them to ExcelParser. An optional initializing
 * sheet is fixed when the builder is created. It is required, and a built-in parser reads its
 * Attribute and Value columns into StateBuilder.setAttribute. Other sheets are added as required
 * or optional by name, or as optional by predicate, and the order of adding decides both matching
 * precedence and parse order.
 */
package net.sollatro.parsing.excel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BiPredicate;

import org.apache.poi.ss.usermodel.Sheet;

/**
 * This fluid builder is the API to create an {@link ExcelParser}
 *
 * @param <T> object that will eventually be returned once parsing is complete
 */
public final class ExcelParserBuilder<T> {

    private final SheetRequirements<StateBuilder<T>> initializingSheet;
    /**
     * This list itself is passed to each parser that is built, so requirements added after build
     * also reach that parser.
     */
    private final List<SheetRequirements<T>> sheets = new ArrayList<>();

    private ExcelParserBuilder(SheetRequirements<StateBuilder<T>> initializingSheet) {
        this.initializingSheet = initializingSheet;
    }

    public static <T> ExcelParserBuilder<T> newBuilder() {
        // No initializing sheet: verify skips that check and parse calls build directly.
        return new ExcelParserBuilder<>(null);
    }

    public static <T> ExcelParserBuilder<T> newBuilder(String initializingSheet) {
        return newBuilder(Collections.singleton(initializingSheet));
    }

    public static <T> ExcelParserBuilder<T> newBuilder(String... alternateNames) {
        // Duplicate names collapse, and the set's iteration order decides which name is tried
        // first when several sheets match.
        return newBuilder(new HashSet<>(Arrays.asList(alternateNames)));
    }

    public static <T> ExcelParserBuilder<T> newBuilder(Set<String> alternateNames) {
        return new ExcelParserBuilder<T>(new SheetRequirements<StateBuilder<T>>(alternateNames,
                true, new AttributeSheetParser<>()));
    }

    public ExcelParserBuilder<T> addOptional(Set<String> alternateNames, ExcelSheetParser<T> parser) {
        sheets.add(new SheetRequirements<>(alternateNames, false, parser));
        return this;
    }

    public ExcelParserBuilder<T> addOptional(String name, ExcelSheetParser<T> parser) {
        return addOptional(Collections.singleton(name), parser);
    }

    public ExcelParserBuilder<T> addOptional(BiPredicate<Sheet, T> test, ExcelSheetParser<T> parser) {
        // Predicate requirements can only be optional and are tried only on sheets that no named
        // requirement claimed.
        sheets.add(new SheetRequirements<>(test, false, parser));
        return this;
    }

    public ExcelParserBuilder<T> addRequired(Set<String> alternateNames, ExcelSheetParser<T> parser) {
        sheets.add(new SheetRequirements<>(alternateNames, true, parser));
        return this;
    }

    public ExcelParserBuilder<T> addRequired(String name, ExcelSheetParser<T> parser) {
        return addRequired(Collections.singleton(name), parser);
    }

    public ExcelParser<T> build(File source) throws IOException {
        return new ExcelParser<>(null, source, initializingSheet, sheets);
    }

    public ExcelParser<T> build(InputStream source) throws IOException {
        return new ExcelParser<>(source, null, initializingSheet, sheets);
    }

    private static class AttributeSheetParser<T> extends BaseExcelSheetParser<StateBuilder<T>> {

        private static final String ATTRIBUTE_COLUMN = "Attribute";
        private static final String VALUE_COLUMN = "Value";

        AttributeSheetParser() {
            this.addRequiredColumn(ATTRIBUTE_COLUMN);
            this.addRequiredColumn(VALUE_COLUMN);
        }

        @Override
        public void parse(NamedRow row, StateBuilder<T> state) {
            // Rows for which has reports no Attribute are skipped; every other row sets one
            // attribute, using its Value cell as the value.
            if (row.has(ATTRIBUTE_COLUMN)) {
                state.setAttribute(row.get(ATTRIBUTE_COLUMN), row.get(VALUE_COLUMN));
            }
        }
    }
}
