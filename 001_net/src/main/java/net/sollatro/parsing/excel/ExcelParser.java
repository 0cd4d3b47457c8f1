/*
 * Loads a workbook through Apache POI and drives registered sheet parsers over it in two phases.
 * verify matches each requirement to a sheet, by case-insensitive name or, for sheets left over,
 * by its predicate. It maps each matched sheet's header cells to column indexes and collects
 * missing sheets and columns, filling the parser table that parse later walks. parse runs the
 * optional initializing sheet into the StateBuilder, builds the state and then feeds every other
 * matched sheet's non-blank rows to its parser, reporting to a ParsingMonitor and closing the
 * workbook afterwards. verify must therefore run before parse, and parse can run only once.
 */
package net.sollatro.parsing.excel;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.apache.commons.collections4.CollectionUtils;
import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.poi.EncryptedDocumentException;
import org.apache.poi.poifs.filesystem.NotOLE2FileException;
import org.apache.poi.ss.usermodel.FormulaEvaluator;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

/**
 * A {@link ExcelParser} instance will read in metadata from the passed document
 * to allow for more flexible sheet parser ordering and manage the POI library
 * behind the scenes.
 *
 * @param <T> object that will eventually be returned once parsing is complete
 */
@SuppressWarnings("unchecked")
public class ExcelParser<T> {

    /**
     * Optional requirement for the sheet whose rows populate the StateBuilder before the state
     * exists; null when the builder was created without one.
     */
    private final SheetRequirements<StateBuilder<T>> initializingSheet;
    /**
     * Requirements for the remaining sheets, in the order they were added to the builder; that
     * order decides which requirement wins a sheet.
     */
    private final List<SheetRequirements<T>> sheetRequirements;
    private final Workbook workbook;
    /**
     * Created once per workbook and handed to every column mapping and cell read.
     */
    private final FormulaEvaluator evaluator;

    /**
     * Sheet metadata keyed by the trimmed, lower-cased sheet name and kept in sheet index order;
     * every name lookup goes through these keys.
     */
    private final Map<String, SheetMetadata> metadata = new LinkedHashMap<>();
    /**
     * Initializing sheet matched by verify; null if none is configured, it was not found, or
     * verify has not run.
     */
    private Pair<SheetMetadata, SheetRequirements<StateBuilder<T>>> inializingParser;
    /**
     * Sheets matched by verify, mapped to their requirements; the insertion order (named matches
     * first, then predicate matches by sheet index) is the parse order.
     */
    private final Map<SheetMetadata, SheetRequirements<T>> parsers = new LinkedHashMap<>();

    /**
     * Creates a new instance. Ideally this will only ever be created via
     * the {@link ExcelParserBuilder} class.
     *
     * @param sourceStream stream of the document that needs to be read in
     * @param sourceFile   file of the document that needs to be read in
     * @param initializingSheet requirements of the initializing sheet
     * @param requirements sheet requirements
     * @throws IOException error if the actual Excel parsing fails
     */
    ExcelParser(InputStream sourceStream, File sourceFile,
            SheetRequirements<StateBuilder<T>> initializingSheet,
            List<SheetRequirements<T>> requirements) throws IOException {
        this.initializingSheet = initializingSheet;
        this.sheetRequirements = requirements;
        try {
            if (sourceFile != null) {
                // The file-based load opens the workbook read-only with no password.
                this.workbook = WorkbookFactory.create(sourceFile, null, true);
            } else {
                this.workbook = WorkbookFactory.create(sourceStream);
            }
        } catch (NotOLE2FileException | EncryptedDocumentException ex) {
            // These two POI exceptions are rethrown as IllegalArgumentException with the cause
            // kept; other load failures still surface as IOException.
            throw new IllegalArgumentException("The provided source is not a valid XSLX document", ex);
        }
        evaluator = workbook.getCreationHelper().createFormulaEvaluator();

        // Each sheet gets its own column mapping. Two names that are equal after trimming and
        // lower-casing share one key, so the later sheet's metadata replaces the earlier one.
        for (int i = 0; i < workbook.getNumberOfSheets(); i++) {
            metadata.put(workbook.getSheetName(i).trim().toLowerCase(),
                    new SheetMetadata(i, new ExcelColumnMapping(evaluator)));
        }
    }

    /**
     * Verifies the parser graph is valid. This includes verifying all required sheets
     * and required header columns are present
     *
     * @return verification result
     */
    public VerificationResult verify() {
        // Errors accumulate instead of stopping at the first, so one result lists every missing
        // sheet and column.
        VerificationResult result = new VerificationResult();

        // validate all sheets and map all the headers
        Set<String> actualRequiredSheetNames =
                checkForRequiredSheets(result, metadata.keySet(), initializingSheet, sheetRequirements);
        if (initializingSheet != null) {
            verifyInitializingSheet(result, actualRequiredSheetNames, initializingSheet);
        }
        // Runs after the initializing sheet is resolved, so that sheet's index is already claimed
        // and no predicate can take it.
        verifyOtherSheet(result, actualRequiredSheetNames);
        return result;
    }

    private void verifyInitializingSheet(VerificationResult result, Set<String> actualRequiredSheetNames,
            SheetRequirements<StateBuilder<T>> initializingSheet) {
        Pair<SheetMetadata, SheetRequirements<StateBuilder<T>>> parser =
                validateImpl(actualRequiredSheetNames, result, initializingSheet, initializingSheet.getNames());
        if (parser != null) {
            inializingParser = Pair.of(parser.getLeft(), parser.getRight());
        }
    }

    private void verifyOtherSheet(VerificationResult result, Set<String> actualRequiredSheetNames) {
        // Indexes of sheets that already have a parser; predicate requirements are tried only on
        // sheets outside this set.
        Set<Integer> handledIndexes = new HashSet<>();
        if (inializingParser != null) {
            handledIndexes.add(inializingParser.getLeft().getIndex());
        }

        // get the requirements with name first and verify their sheets
        Collection<SheetRequirements<T>> namedRequirements = sheetRequirements
                .stream().filter(SheetRequirements::hasNames).collect(Collectors.toList());
        Collection<SheetRequirements<T>> requirementsWithTests = sheetRequirements
                .stream().filter(SheetRequirements::hasTest).collect(Collectors.toList());
        // Named requirements claim sheets in declaration order without consulting handledIndexes.
        // If two requirements match the same sheet, the later one replaces the earlier in parsers,
        // because the map is keyed by the sheet's metadata.
        for (SheetRequirements<T> requirement : namedRequirements) {
            Pair<SheetMetadata, SheetRequirements<T>> parser =
                    validateImpl(actualRequiredSheetNames, result, requirement, requirement.getNames());
            if (parser != null) {
                parsers.put(parser.getLeft(), parser.getRight());
                handledIndexes.add(parser.getLeft().getIndex());
            }
        }

        // map out the requirements to discover all dynamic sheets
        for (SheetMetadata metadata : this.metadata.values()) { // ordered by sheet index
            if (handledIndexes.contains(metadata.getIndex())) {
                continue;
            }
            // Each unclaimed sheet goes to the first predicate requirement, in declaration order,
            // that accepts it; the predicate receives null as its state because no state exists
            // during verify.
            Sheet sheet = workbook.getSheetAt(metadata.index);
            requirementsWithTests.stream().filter(r -> r.test(sheet, null)).findFirst().ifPresent((requirement) -> {
                parsers.put(metadata, requirement);
                // Headers on this path come from the sheet's first physical row, not from row 0 as
                // with named sheets.
                mapHeaderColumns(sheet.getRow(sheet.getFirstRowNum()), requirement.getParser(), metadata, result);
                handledIndexes.add(metadata.getIndex());
            });
        }

    }

    private <U> Pair<ExcelParser.SheetMetadata, SheetRequirements<U>> validateImpl(
            Set<String> actualRequiredSheetNames, ExcelParser.VerificationResult result,
            SheetRequirements<U> requirement, Collection<String> names) {
        // Alternate names are lower-cased but not trimmed before lookup, and the first one in the
        // set's iteration order that names a sheet wins. For example, names {"Data"} match a sheet
        // called " DATA " through its key "data".
        SheetMetadata metadata =
                names.stream().map(String::toLowerCase).filter(this.metadata::containsKey)
                        .map(this.metadata::get).findFirst().orElse(null);
        if (metadata != null) {
            Sheet sheet = workbook.getSheetAt(metadata.getIndex());
            String sheetName = sheet.getSheetName();

            // map the headers
            Row header = sheet.getRow(0);
            // A missing row 0 is an error only when the sheet's own name equals, case included,
            // one of the names returned by checkForRequiredSheets; otherwise the sheet is still
            // returned with no columns mapped.
            if (header != null) {
                // Columns are mapped with the parser that getSheet resolves from the sheet's name.
                // When several requirements share a name, this can differ from the requirement
                // that is returned.
                mapHeaderColumns(header, getSheet(sheetName), metadata, result);
            } else if (actualRequiredSheetNames.contains(sheetName)) {
                result.raise("Sheet %s does not have a header record", sheetName);
            }
            return Pair.of(metadata, requirement);
        }
        // Null means no sheet carries any of the names, which verify treats as acceptable for an
        // optional sheet.
        return null;
    }

    private void mapHeaderColumns(Row header, ExcelSheetParser<?> parser,
            SheetMetadata metadata, VerificationResult result) {
        // Maps each lower-cased column name to the spelling the parser declared, so mappings are
        // stored under the declared spelling whatever case the header uses.
        Map<String, String> expectedColumnNamesMapping = new HashMap<>();
        Set<String> presentColumnNames = new HashSet<>();
        Set<String> requiredColumnNames = new HashSet<>();

        for (String columnName : parser.getColumns()) {
            expectedColumnNamesMapping.put(columnName.toLowerCase(), columnName);
        }
        Set<String> expectedColumnNames = expectedColumnNamesMapping.keySet();
        for (String columnName : parser.getRequiredColumns()) {
            requiredColumnNames.add(columnName.toLowerCase());
        }

        // getLastCellNum is one past the last cell index. For example, parser columns {Attribute,
        // Value} with header cells "attribute", "VALUE", "Notes" map Attribute to 0 and Value to
        // 1. Notes is dropped unless isDynamicHeader is true, in which case "notes" maps to 2.
        for (int i = 0; i < header.getLastCellNum(); i++) {
            String columnName = ExcelColumnMapping.get(header, i, evaluator).toLowerCase();
            // Blank header cells are neither recorded as present nor mapped.
            if (!columnName.isEmpty()) {
                presentColumnNames.add(columnName);
                if (expectedColumnNames.contains(columnName)) {
                    metadata.getColumnMapping().set(expectedColumnNamesMapping.get(columnName), i);
                } else if (parser.isDynamicHeader()) {
                    metadata.getColumnMapping().set(columnName, i);
                }
            }
        }

        // check for required columns
        for (String columnName : requiredColumnNames) {
            // Required columns are checked against the header text present, not against the
            // mapping, and are reported in lower case.
            if (!presentColumnNames.contains(columnName)) {
                result.raise("Required column %s is missing from sheet %s",
                        columnName, header.getSheet().getSheetName());
            }
        }
    }

    private Set<String> checkForRequiredSheets(VerificationResult result, Set<String> requiredSheetNames,
            SheetRequirements<StateBuilder<T>> initializingSheetParser,
            List<SheetRequirements<T>> sheets) {
        // The parameter holds the document's lower-cased sheet names. The initializing sheet is
        // checked here separately because it is not part of sheets.
        if (isInitializingSheetInvalid(initializingSheetParser, requiredSheetNames)) {
            result.raise("Required sheet %s is missing from the document",
                    String.join(" OR ", initializingSheetParser.getNames()));
        }

        Set<String> actualRequiredSheetNames = new HashSet<>();
        for (SheetRequirements<T> requirement : sheets) {
            if (!requirement.isRequired()) {
                continue;
            }
            Set<String> alternateNames = requirement.getNames();
            // The first alternate name present is kept in its declared spelling, not the sheet's
            // spelling. For example, names {"Data", "Records"} with only a sheet named "RECORDS "
            // add "Records".
            String actualName = alternateNames.stream().filter(name -> requiredSheetNames.contains(name.toLowerCase()))
                    .findFirst().orElse(null);
            if (StringUtils.isNotBlank(actualName)) {
                actualRequiredSheetNames.add(actualName);
            } else {
                // Names are joined with " OR " in the set's iteration order, so the message lists
                // every acceptable name.
                result.raise("Required sheet %s is missing from the document", String.join(" OR ", alternateNames));
            }
        }
        return actualRequiredSheetNames;
    }

    private boolean isInitializingSheetInvalid(
            SheetRequirements<StateBuilder<T>> initializingSheetParser,
            Set<String> requiredSheetNames) {
        // With no initializing sheet configured, there is nothing that can be missing.
        if (initializingSheetParser == null) {
            return false;
        }
        return !CollectionUtils.containsAny(requiredSheetNames,
                initializingSheetParser.getNames().stream().map(String::toLowerCase).collect(Collectors.toList()));
    }

    /**
     * Parses the using the passed state builder. Parsing order is specified
     * during the creation of the ExcelParser
     *
     * @param stateBuilder the lambda that needs to return back an instance of a state
     * @return the resulting state
     */
    public T parse(StateBuilder<T> stateBuilder) {
        return parse(stateBuilder, null);
    }

    /**
     * Parses the using the passed state builder. Parsing order is specified
     * during the creation of the ExcelParser
     *
     * @param stateBuilder the lambda that needs to return back an instance of a state
     * @param monitor parsing state monitor
     * @return the resulting state
     */
    public T parse(StateBuilder<T> stateBuilder, ParsingMonitor monitor) {
        try {
            // A null monitor is replaced so that the later callbacks need no null checks.
            if (monitor == null) {
                monitor = new BlankParsingMonitor();
            }

            monitor.onStart();
            // The initializing sheet is parsed into the builder before build, so any attributes it
            // sets are available when the state is created.
            if (inializingParser != null) {
                parse(inializingParser.getRight(), inializingParser.getLeft(), stateBuilder, monitor);
            }
            T state = stateBuilder.build();
            // Sheets run in the order verify inserted them; without a prior verify the map is
            // empty and only the freshly built state is returned.
            for (Map.Entry<SheetMetadata, SheetRequirements<T>> entry : parsers.entrySet()) {
                parse(entry.getValue(), entry.getKey(), state, monitor);
            }
            // Reached only when every sheet parsed without throwing; an exception skips onComplete
            // but still closes the workbook.
            monitor.onComplete();
            return state;
        } finally {
            // Because the workbook is closed here, the same instance cannot parse a second time.
            unloadWorkbook();
        }
    }

    private <U> void parse(SheetRequirements<U> requirement, SheetMetadata metadata, U state, ParsingMonitor monitor) {
        boolean foundData = false;
        ExcelSheetParser<U> parser = requirement.getParser();
        // When the parser does not treat its header as data, the first non-blank row is skipped,
        // and that row is not necessarily row 0.
        boolean isHeader = !parser.isHeaderData(); // is header so we skip it
        Sheet sheet = workbook.getSheetAt(metadata.getIndex());
        monitor.onParse(sheet.getSheetName());
        // The row iterator yields only rows that exist in the sheet, so gaps between rows produce
        // no calls.
        for (Row row : workbook.getSheetAt(metadata.getIndex())) {
            boolean rowActuallyHasData = false;
            // A row counts if any cell has non-whitespace text; all-blank rows are treated as
            // neither the header nor data.
            for (int i = 0; i < row.getLastCellNum(); i++) {
                String cellValue = ExcelColumnMapping.get(row, i, evaluator);
                if (cellValue != null && !cellValue.trim().isEmpty()) {
                    rowActuallyHasData = true;
                    break;
                }
            }

            if (rowActuallyHasData) {
                if (isHeader) {
                    isHeader = false;
                    continue;
                }
                // Each row is wrapped with the column mapping that verify built for this sheet, so
                // name lookups resolve to cell indexes.
                parser.parse(new ExcelNamedRow(row, metadata.getColumnMapping()), state);
                foundData = true;
            }
        }
        // For example, a sheet holding only its header row skips that row, finds no data, calls
        // onEmptySheet and then complete; complete is always called last.
        if (!foundData) {
            parser.onEmptySheet(state);
        }
        parser.complete(state);
    }

    /**
     * Closes the workbook; this is done at the end of every parse
     */
    private void unloadWorkbook() {
        if (workbook != null) {
            try {
                // Close failures are ignored so they cannot replace the parse result or an
                // exception already in flight.
                workbook.close();
            } catch (IOException ignored) {
            }
        }
    }

    /**
     * The name match is case-insensitive but untrimmed. A matching non-initializing requirement
     * wins over the initializing one, and null is returned when nothing matches.
     */
    private ExcelSheetParser<?> getSheet(String name) {
        ExcelSheetParser<?> initializingParser = null;
        boolean matchesInitializing = initializingSheet != null && initializingSheet.hasName(name);
        if (matchesInitializing) {
            initializingParser = initializingSheet.getParser();
        }

        ExcelSheetParser<?> parser = sheetRequirements.stream()
                .filter(entry -> entry.hasName(name))
                .map(SheetRequirements::getParser)
                .findFirst().orElse(null);
        return parser != null ? parser : initializingParser;
    }

    /**
     * The result of a {@link #verify() }
     */
    public static class VerificationResult {

        // error details
        private final List<String> errors = new LinkedList<>();

        /**
         * Only ExcelParser creates and fills results.
         */
        private VerificationResult() {
        }

        private void raise(String error, Object... variables) {
            // Messages use String.format placeholders and keep the order in which they were
            // raised.
            this.errors.add(String.format(error, variables));
        }

        public boolean isValid() {
            return errors.isEmpty();
        }

        public List<String> getErrors() {
            // Returns a read-only view of the live error list.
            return Collections.unmodifiableList(errors);
        }
    }

    /**
     * The sheet's position in the workbook plus the column mapping that verify fills and parse
     * reads.
     */
    private static class SheetMetadata {

        private final int index;
        private final ExcelColumnMapping mapping;

        private SheetMetadata(int index, ExcelColumnMapping mapping) {
            this.index = index;
            this.mapping = mapping;
        }

        public int getIndex() {
            return index;
        }

        public ExcelColumnMapping getColumnMapping() {
            return mapping;
        }
    }
}
