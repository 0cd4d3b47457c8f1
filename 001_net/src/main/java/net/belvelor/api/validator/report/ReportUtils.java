/*
 * Defines the column sets of the validation report sheets and fills the row tables they are
 * written from. Each header enum carries a title, a width already scaled to sheet units, and
 * either a column type for the dataset summaries or a comparator for the rule sheets. The
 * get...Headers methods choose, per agency, which rule id column is shown. summary, issueSummary
 * and rules build fresh tables from a finished result or rule set. detailsTable is called again
 * and again with batches of diagnostics, adds to tables held by a DiagnosticContext inside its
 * doWithLock, and merges repeated rows by key. The tables use linked maps, so rows and columns
 * keep the order they were first put in, except in rules, whose rows are sorted by id.
 */
package net.belvelor.api.validator.report;

import com.google.common.base.Strings;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Maps;
import com.google.common.collect.Table;
import com.google.common.collect.Tables;

import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;
import java.util.TreeSet;
import java.util.stream.Collectors;

import net.belvelor.api.model.Agency;
import net.belvelor.api.validator.ValidatorUtils;
import net.sollatro.validator.api.model.DataDetails;
import net.sollatro.validator.api.model.Diagnostic;
import net.sollatro.validator.api.model.RuleMetrics;
import net.sollatro.validator.api.model.RuleTemplate;
import net.sollatro.validator.api.model.SourceDetails;
import net.sollatro.validator.api.model.ValidationResult;

import org.apache.poi.ss.usermodel.Cell;

/**
 * Columns of the report sheets and the tables they are written from: the dataset summary and the
 * issue summary from a validation result, the rules from the rule templates, and the details from
 * the diagnostics as they arrive.
 */
public final class ReportUtils {
    /** Row key (and name) of the total rows of the dataset summary tables. */
    public static final String TOTAL_KEY = "Total";
    /** The counted columns of the dataset summary, summed in the total rows. */
    public static final List<DatasetSummaryHeaders> TYPE_HEADERS = ImmutableList.of(DatasetSummaryHeaders.RECORDS,
            DatasetSummaryHeaders.REJECTS, DatasetSummaryHeaders.ERRORS, DatasetSummaryHeaders.WARNINGS,
            DatasetSummaryHeaders.NOTICE);
    /** The unprocessed column that counts each diagnostic type, where there is one. */
    public static final Map<Diagnostic.Type, Header> TYPE_UNPROCESSED_HEADER_MAP = ImmutableMap.of(
            Diagnostic.Type.Reject, DatasetSummaryUnprocessedHeaders.REJECTS);
    /** At most this many distinct detail rows are kept; later ones set the overflow flag. */
    static final int MAX_DETAIL_ROWS = 1_000_000;

    /**
     * Sheet column widths count in 256ths of a character, so each width given in characters is
     * multiplied by this. For example, 30 becomes 7680.
     */
    private static final int CHAR = 256;

    private ReportUtils() {
    }

    /**
     * A report column: its title, its width in sheet units, and what kind of column it is.
     */
    public interface Header {
        String getHeader();

        int getWidth();

        ColumnType getColType();
    }

    /**
     * hasType tells whether the column counts one diagnostic type, which getType gives. isMerge
     * marks the column that spans two cells.
     */
    public interface ColumnType {
        boolean hasType();

        Diagnostic.Type getType();

        boolean isMerge();
    }

    /**
     * Columns of the rule sheets. Each carries a comparator for its values where one is set,
     * otherwise null.
     */
    public interface RuleHeaders extends Header {
        Comparator<Object> getComparator();
    }

    /**
     * NONE and MERGE count no diagnostic type, so their getType gives null. Each other constant
     * counts exactly one type.
     */
    enum ColumnTypes implements ColumnType {
        NONE(null, false),
        MERGE(null, true),
        REJECT(Diagnostic.Type.Reject, false),
        ERROR(Diagnostic.Type.Error, false),
        WARNING(Diagnostic.Type.Warning, false),
        NOTICE(Diagnostic.Type.Notice, false);

        private final Diagnostic.Type type;
        private final boolean merge;

        ColumnTypes(Diagnostic.Type type, boolean merge) {
            this.type = type;
            this.merge = merge;
        }

        @Override
        public boolean hasType() {
            return type != null;
        }

        @Override
        public Diagnostic.Type getType() {
            return type;
        }

        @Override
        public boolean isMerge() {
            return merge;
        }
    }

    /** Diagnostic types in order of severity, Reject first. */
    private static final Comparator<Object> SEVERITY = Comparator.nullsLast(
            Comparator.comparing(value -> ((Diagnostic.Type) value).ordinal()));

    /**
     * Declaration order is column order, because getReportHeaders returns values(). TYPE_HEADERS
     * lists every constant except NAME.
     */
    public enum DatasetSummaryHeaders implements Header {
        NAME("Dataset", 30, ColumnTypes.NONE),
        RECORDS("Records", 12, ColumnTypes.NONE),
        REJECTS("Rejects", 12, ColumnTypes.REJECT),
        ERRORS("Errors", 12, ColumnTypes.ERROR),
        WARNINGS("Warnings", 12, ColumnTypes.WARNING),
        NOTICE("Notices", 12, ColumnTypes.NOTICE);

        private final String header;
        private final int width;
        private final ColumnTypes colType;

        DatasetSummaryHeaders(String header, int width, ColumnTypes colType) {
            this.header = header;
            // Stored already scaled by CHAR, so 12 characters become 3072.
            this.width = width * CHAR;
            this.colType = colType;
        }

        @Override
        public String getHeader() {
            return header;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public ColumnType getColType() {
            return colType;
        }

        /** The diagnostic type this column counts, or null. */
        public Diagnostic.Type getType() {
            return colType.getType();
        }
    }

    /**
     * Columns of a dataset that was not processed. Each stands in the column of its ordinal; the
     * reason spans two columns.
     */
    public enum DatasetSummaryUnprocessedHeaders implements Header {
        NAME("Dataset", 30, ColumnTypes.NONE),
        RECORDS("Records", 12, ColumnTypes.NONE),
        REJECTS("Rejects", 12, ColumnTypes.REJECT),
        /**
         * The only MERGE column. The rejects count stands just before it.
         */
        REASON("Reason", 12, ColumnTypes.MERGE);

        private final String header;
        private final int width;
        private final ColumnTypes colType;

        DatasetSummaryUnprocessedHeaders(String header, int width, ColumnTypes colType) {
            this.header = header;
            this.width = width * CHAR;
            this.colType = colType;
        }

        @Override
        public String getHeader() {
            return header;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public ColumnType getColType() {
            return colType;
        }
    }

    /**
     * Both id columns exist, but the header choice keeps only one of them per agency. The tables
     * fill both with the same id, so either column finds its value. Severity sorts through
     * SEVERITY, which casts its values to Diagnostic.Type.
     */
    public enum ReportIssueSummaryHeaders implements RuleHeaders {
        SOURCE("Source", 4, null),
        RULE_ID("Rule ID", 14, null),
        CDISC_RULE_ID("CDISC Rule ID", 14, null),
        MESSAGE("Message", 80, null),
        TYPE("Severity", 12, SEVERITY),
        COUNT("Found", 10, null);

        private final String header;
        private final int width;
        private final Comparator<Object> comparator;

        ReportIssueSummaryHeaders(String header, int width, Comparator<Object> comparator) {
            this.header = header;
            this.width = width * CHAR;
            this.comparator = comparator;
        }

        @Override
        public String getHeader() {
            return header;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public ColumnType getColType() {
            return ColumnTypes.NONE;
        }

        @Override
        public Comparator<Object> getComparator() {
            return comparator;
        }
    }

    /**
     * Uses the same id-column arrangement as the issue summary. DOMAIN is titled "Source".
     */
    public enum ReportDetailsHeaders implements RuleHeaders {
        DOMAIN("Source", 12, null),
        RECORD("Record", 10, null),
        RULE_ID("Rule ID", 14, null),
        CDISC_RULE_ID("CDISC Rule ID", 14, null),
        MESSAGE("Message", 60, null),
        VARIABLES("Variables", 24, null),
        VALUES("Values", 24, null),
        TYPE("Severity", 12, SEVERITY),
        COUNT("Count", 10, null);

        private final String header;
        private final int width;
        private final Comparator<Object> comparator;

        ReportDetailsHeaders(String header, int width, Comparator<Object> comparator) {
            this.header = header;
            this.width = width * CHAR;
            this.comparator = comparator;
        }

        @Override
        public String getHeader() {
            return header;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public ColumnType getColType() {
            return ColumnTypes.NONE;
        }

        @Override
        public Comparator<Object> getComparator() {
            return comparator;
        }
    }

    /**
     * No column of the rules sheet has a comparator.
     */
    public enum ReportRuleHeaders implements RuleHeaders {
        RULE_ID("Rule ID", 14),
        CDISC_RULE_ID("CDISC Rule ID", 14),
        PUBLISHER_ID("Publisher ID", 14),
        MESSAGE("Message", 60),
        DESCRIPTION("Description", 80),
        CATEGORY("Category", 16),
        TYPE("Severity", 12);

        private final String header;
        private final int width;

        ReportRuleHeaders(String header, int width) {
            this.header = header;
            this.width = width * CHAR;
        }

        @Override
        public String getHeader() {
            return header;
        }

        @Override
        public int getWidth() {
            return width;
        }

        @Override
        public ColumnType getColType() {
            return ColumnTypes.NONE;
        }

        @Override
        public Comparator<Object> getComparator() {
            return null;
        }
    }

    /**
     * A null or unknown agency is not CDISC, so the engine's own rule id column is used.
     */
    private static boolean isCdisc(String agency) {
        return Agency.CDISC.name().equals(agency);
    }

    /**
     * Every agency gets the same columns. values() returns a new array on each call, so a caller
     * may change it.
     */
    public static Header[] getReportHeaders(String agency) {
        return DatasetSummaryHeaders.values();
    }

    public static Header[] getUnprocessedReportHeaders(String agency) {
        return DatasetSummaryUnprocessedHeaders.values();
    }

    /** The CDISC engines name their rules by the CDISC rule id; the others by their own id. */
    public static ReportIssueSummaryHeaders[] getReportIssueSummaryHeaders(String agency) {
        // Column order: source, one id column, message, severity, count.
        return new ReportIssueSummaryHeaders[]{ReportIssueSummaryHeaders.SOURCE,
                isCdisc(agency) ? ReportIssueSummaryHeaders.CDISC_RULE_ID : ReportIssueSummaryHeaders.RULE_ID,
                ReportIssueSummaryHeaders.MESSAGE, ReportIssueSummaryHeaders.TYPE, ReportIssueSummaryHeaders.COUNT};
    }

    public static ReportDetailsHeaders[] getReportDetailsHeaders(String agency) {
        return new ReportDetailsHeaders[]{ReportDetailsHeaders.DOMAIN, ReportDetailsHeaders.RECORD,
                isCdisc(agency) ? ReportDetailsHeaders.CDISC_RULE_ID : ReportDetailsHeaders.RULE_ID,
                ReportDetailsHeaders.MESSAGE, ReportDetailsHeaders.VARIABLES, ReportDetailsHeaders.VALUES,
                ReportDetailsHeaders.TYPE, ReportDetailsHeaders.COUNT};
    }

    public static ReportRuleHeaders[] getReportRuleHeaders(String agency) {
        return new ReportRuleHeaders[]{
                isCdisc(agency) ? ReportRuleHeaders.CDISC_RULE_ID : ReportRuleHeaders.RULE_ID,
                ReportRuleHeaders.PUBLISHER_ID, ReportRuleHeaders.MESSAGE, ReportRuleHeaders.DESCRIPTION,
                ReportRuleHeaders.CATEGORY, ReportRuleHeaders.TYPE};
    }

    /** Numbers are written as numbers, a null leaves the cell blank, anything else as its text. */
    public static void setCellValue(Cell cell, Object value) {
        if (value == null) {
            return;
        }
        if (value instanceof Number) {
            cell.setCellValue(((Number) value).doubleValue());
        } else if (value instanceof Boolean) {
            cell.setCellValue((Boolean) value);
        } else {
            cell.setCellValue(value.toString());
        }
    }

    /**
     * One row per source that was read, by name, with its records and the issues of each type
     * found in it, then the total row. Without a result only the total row, all zero.
     */
    public static Table<String, Header, Object> summary(ValidationResult result) {
        // Linked maps keep put order: the sorted source rows come first and the total row last.
        // Columns run NAME first, then in TYPE_HEADERS order.
        Table<String, Header, Object> table = Tables.newCustomTable(Maps.newLinkedHashMap(), Maps::newLinkedHashMap);
        Map<Header, Long> totals = Maps.newLinkedHashMap();
        // Every counted column starts at zero, so the total row is complete even with no result or
        // no sources.
        TYPE_HEADERS.forEach(header -> totals.put(header, 0L));
        if (result != null) {
            RuleMetrics metrics = result.getRuleMetrics();
            // The TreeMap sorts sources by name. A second source with the same name replaces the
            // first.
            Map<String, SourceDetails> sources = new TreeMap<>();
            for (SourceDetails details : result.getSources()) {
                sources.put(details.getString(SourceDetails.Property.Name), details);
            }
            sources.forEach((name, details) -> {
                table.put(name, DatasetSummaryHeaders.NAME, name);
                for (DatasetSummaryHeaders header : TYPE_HEADERS) {
                    long count;
                    if (header == DatasetSummaryHeaders.RECORDS) {
                        // A source without a records property counts 0 records.
                        count = details.hasProperty(SourceDetails.Property.Records)
                                ? details.getInteger(SourceDetails.Property.Records) : 0L;
                    } else {
                        // Failures of this column's diagnostic type are counted only for domains
                        // the metrics know. A source absent from getDomains gets 0 in Rejects
                        // through Notices.
                        count = metrics.getDomains().contains(name) ? metrics.getDomainFailureCount(name, header.getType()) : 0L;
                    }
                    table.put(name, header, count);
                    // Adds into the running totals. For example, sources with 10 and 5 records
                    // give a total of 15.
                    totals.merge(header, count, Long::sum);
                }
            });
        }
        // Put after the sources, so the total is the last row.
        table.put(TOTAL_KEY, DatasetSummaryHeaders.NAME, TOTAL_KEY);
        totals.forEach((header, count) -> table.put(TOTAL_KEY, header, count));
        return table;
    }

    /**
     * One row per source, rule and context that failed, with the rule's message and type and how
     * often it failed there. Empty without a result.
     */
    public static Table<String, RuleHeaders, Object> issueSummary(ValidationResult result, String agency) {
        Table<String, RuleHeaders, Object> table = Tables.newCustomTable(Maps.newLinkedHashMap(), Maps::newLinkedHashMap);
        if (result == null) {
            return table;
        }
        RuleMetrics metrics = result.getRuleMetrics();
        // Domains and rule ids are sorted through TreeSets. Contexts come in the order of their
        // own set.
        for (String domain : new TreeSet<>(metrics.getDomains())) {
            Map<String, Set<String>> ruleContexts = metrics.getDomainContexts(domain);
            for (String rule : new TreeSet<>(ruleContexts.keySet())) {
                for (String context : ruleContexts.get(rule)) {
                    int failures = metrics.getRuleFailureCount(domain, context, rule);
                    // A rule with no failures in a context gets no row.
                    if (failures <= 0) {
                        continue;
                    }
                    // One row per domain, rule and context, e.g. "DM|R1|c". Distinct contexts keep
                    // separate rows even for the same rule.
                    String key = String.join("|", domain, rule, context);
                    table.put(key, ReportIssueSummaryHeaders.SOURCE, domain);
                    table.put(key, ReportIssueSummaryHeaders.RULE_ID, rule);
                    // Both id columns are filled, so the column picked for the agency is never
                    // blank.
                    table.put(key, ReportIssueSummaryHeaders.CDISC_RULE_ID, rule);
                    table.put(key, ReportIssueSummaryHeaders.MESSAGE, metrics.getRuleMessage(domain, context, rule));
                    table.put(key, ReportIssueSummaryHeaders.TYPE, metrics.getRuleType(domain, context, rule));
                    table.put(key, ReportIssueSummaryHeaders.COUNT, failures);
                }
            }
        }
        return table;
    }

    /** One row per rule template, keyed and sorted by rule id. */
    public static Table<String, RuleHeaders, String> rules(Set<RuleTemplate> templates, String agency) {
        // The TreeMap sorts rows by rule id. Templates sharing an id merge into one row: later
        // non-null values overwrite earlier ones, while a null leaves the earlier value.
        Table<String, RuleHeaders, String> table = Tables.newCustomTable(Maps.newTreeMap(), Maps::newLinkedHashMap);
        for (RuleTemplate template : templates) {
            String id = template.getId();
            table.put(id, ReportRuleHeaders.RULE_ID, id);
            table.put(id, ReportRuleHeaders.CDISC_RULE_ID, id);
            putIfPresent(table, id, ReportRuleHeaders.PUBLISHER_ID, template.getPublisherId());
            putIfPresent(table, id, ReportRuleHeaders.MESSAGE, template.getMessage());
            putIfPresent(table, id, ReportRuleHeaders.DESCRIPTION, template.getDescription());
            putIfPresent(table, id, ReportRuleHeaders.CATEGORY, template.getCategory());
            // The severity is stored as text here, unlike the Diagnostic.Type kept in the other
            // tables.
            if (template.getType() != null) {
                table.put(id, ReportRuleHeaders.TYPE, template.getType().toString());
            }
        }
        return table;
    }

    /**
     * The table rejects null values, so absent fields are skipped and their cells stay blank.
     */
    private static void putIfPresent(Table<String, RuleHeaders, String> table, String row, RuleHeaders column, String value) {
        if (value != null) {
            table.put(row, column, value);
        }
    }

    /**
     * Adds a batch of diagnostics to the context's tables. A diagnostic repeating the source,
     * record, rule, variables and values of an earlier one counts in that row. A Reject also marks
     * its source as unprocessed, with the reason. Past the row limit new rows are dropped and the
     * context is marked overflowed.
     */
    public static void detailsTable(ValidatorUtils.DiagnosticContext context, List<Diagnostic> diagnostics, String agency) {
        // The tables, the key counts and the options all come from the context and are used only
        // inside this callback. keyMap maps each row key to how often it has been seen so far.
        context.doWithLock((diagnosticTable, unprocessedTable, keyMap, options) -> {
            for (Diagnostic diagnostic : diagnostics) {
                SourceDetails source = diagnostic.getSourceDetails();
                // Without source details the domain is null, and it shows as "null" in the key.
                String domain = source != null ? source.getString(SourceDetails.Property.Name) : null;
                DataDetails data = diagnostic.getDataDetails();
                // -1 marks a diagnostic without data details.
                int record = data != null ? data.getId() : -1;
                // Sorting makes the key independent of the order the variables come in, and
                // sortedCopyOf throws on a null name. Values follow that same order, with a
                // missing value as "". For example, variables B and A holding 2 and 1 give "A, B"
                // and "1, 2".
                List<String> variables = ImmutableList.sortedCopyOf(diagnostic.getVariables());
                String values = variables.stream()
                        .map(variable -> Strings.nullToEmpty(diagnostic.getVariable(variable)))
                        .collect(Collectors.joining(", "));
                // For example, "DM|12|R1|A, B|1, 2". The same diagnostic in another record makes a
                // new row.
                String key = String.join("|", String.valueOf(domain), String.valueOf(record), diagnostic.getId(),
                        String.join(", ", variables), values);

                // Rejects are counted before the duplicate and overflow checks, so every reject
                // adds to the unprocessed counts even when its detail row is merged or dropped.
                // The reason holds the message of the latest reject for that source.
                if (diagnostic.getType() == Diagnostic.Type.Reject && domain != null) {
                    unprocessedTable.put(domain, DatasetSummaryUnprocessedHeaders.NAME, domain);
                    unprocessedTable.put(domain, DatasetSummaryUnprocessedHeaders.REASON, diagnostic.getMessage());
                    Object rejects = unprocessedTable.get(domain, DatasetSummaryUnprocessedHeaders.REJECTS);
                    // Only Long values are ever stored under REJECTS, so the cast holds. The first
                    // reject of a source gives 1.
                    unprocessedTable.put(domain, DatasetSummaryUnprocessedHeaders.REJECTS, rejects == null ? 1L : (Long) rejects + 1);
                    // The total adds up every reject across all sources.
                    Object total = unprocessedTable.get(TOTAL_KEY, DatasetSummaryUnprocessedHeaders.REJECTS);
                    unprocessedTable.put(TOTAL_KEY, DatasetSummaryUnprocessedHeaders.NAME, TOTAL_KEY);
                    unprocessedTable.put(TOTAL_KEY, DatasetSummaryUnprocessedHeaders.REJECTS, total == null ? 1L : (Long) total + 1);
                }

                Integer count = keyMap.get(key);
                // A repeated key only raises the count, both in keyMap and in the row's COUNT
                // cell, and the row limit does not apply to it.
                if (count != null) {
                    keyMap.put(key, count + 1);
                    diagnosticTable.put(key, ReportDetailsHeaders.COUNT, count + 1);
                    continue;
                }
                // New keys past MAX_DETAIL_ROWS are dropped and the context is flagged, while
                // repeats of kept rows still count. For example, with 1,000,000 keys a new key is
                // dropped, but a kept row can still go from 3 to 4.
                if (keyMap.size() >= MAX_DETAIL_ROWS) {
                    context.setOverflow(true);
                    continue;
                }
                keyMap.put(key, 1);
                // A null domain leaves the Source cell blank, since the table takes no null.
                if (domain != null) {
                    diagnosticTable.put(key, ReportDetailsHeaders.DOMAIN, domain);
                }
                diagnosticTable.put(key, ReportDetailsHeaders.RECORD, record);
                diagnosticTable.put(key, ReportDetailsHeaders.RULE_ID, diagnostic.getId());
                diagnosticTable.put(key, ReportDetailsHeaders.CDISC_RULE_ID, diagnostic.getId());
                if (diagnostic.getMessage() != null) {
                    diagnosticTable.put(key, ReportDetailsHeaders.MESSAGE, diagnostic.getMessage());
                }
                diagnosticTable.put(key, ReportDetailsHeaders.VARIABLES, String.join(", ", variables));
                diagnosticTable.put(key, ReportDetailsHeaders.VALUES, values);
                // Kept as the enum, so SEVERITY can compare it by ordinal.
                diagnosticTable.put(key, ReportDetailsHeaders.TYPE, diagnostic.getType());
                diagnosticTable.put(key, ReportDetailsHeaders.COUNT, 1);
            }
        });
    }
}
