/*
 * Checks the report's dataset summary and issue summary for two cases: a validation whose rules
 * found nothing, and no result at all. It also checks how DatasetWriter heads the
 * unprocessed-datasets section of the workbook. RuleMetrics comes from a dynamic proxy, so no
 * validation has to run. The writer test builds its metrics from a DiagnosticContext and fills
 * that context first, so the metrics and the writer both see the same unprocessed row.
 */
package net.belvelor.api.validator;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.google.common.collect.ImmutableList;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Table;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.belvelor.api.iq.report.DatasetWriter;
import net.belvelor.api.iq.report.ExcelStyles;
import net.belvelor.api.model.StandardDef;
import net.belvelor.api.validator.report.ReportUtils;
import net.belvelor.api.validator.report.ReportUtils.DatasetSummaryHeaders;
import net.belvelor.api.validator.report.ReportUtils.DatasetSummaryUnprocessedHeaders;
import net.sollatro.validator.api.model.RuleMetrics;
import net.sollatro.validator.api.model.SourceDetails;
import net.sollatro.validator.api.model.ValidationResult;
import net.sollatro.validator.data.InternalEntityDetails;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;

/**
 * The dataset and issue summaries of the report when the engine found nothing, or gave no result.
 */
class ValidationReportUtilsTest {

    /** Rule metrics of a validation that ran no failing rule: zero counts, no rules. */
    private static RuleMetrics noFailures(Set<String> domains) {
        // Every RuleMetrics method is answered from its return type alone, except getDomains,
        // which returns the passed set. Any getter added later with another return type gets null
        // here.
        return (RuleMetrics) Proxy.newProxyInstance(RuleMetrics.class.getClassLoader(), new Class<?>[]{RuleMetrics.class},
                (proxy, method, args) -> {
                    Class<?> type = method.getReturnType();
                    if (method.getName().equals("getDomains")) {
                        return domains;
                    }
                    // Primitive returns must be non-null boxed values, because a proxy that
                    // returns null for a long or int method throws NullPointerException when the
                    // result is unboxed.
                    return type == Map.class ? ImmutableMap.of() : type == Set.class ? ImmutableSet.of()
                            : type == long.class ? 0L : type == int.class ? 0 : null;
                });
    }

    @Test
    void summarisesEachDatasetAndTheTotalWithoutIssues() {
        // One DM dataset with 3 records; the two domains GLOBAL and DM reach the summary only
        // through the proxy.
        InternalEntityDetails dm = new InternalEntityDetails("DM", "dm.xpt");
        dm.setProperty(SourceDetails.Property.Records, 3);
        ValidationResult result = new ValidationResult(ImmutableList.of(dm), noFailures(ImmutableSet.of("GLOBAL", "DM")), null);

        Table<String, ReportUtils.Header, Object> summary = ReportUtils.summary(result);

        // The table has exactly two rows, DM then the total, in insertion order. GLOBAL, though it
        // is among the domains, gets no row of its own.
        assertEquals(ImmutableList.of("DM", ReportUtils.TOTAL_KEY), ImmutableList.copyOf(summary.rowKeySet()));
        assertEquals("DM", summary.get("DM", DatasetSummaryHeaders.NAME));
        // With one dataset the total row equals the DM row: 3 records and zero for every issue
        // type. All counts come back as Long, so the expected values need the L suffix.
        for (String row : summary.rowKeySet()) {
            assertEquals(3L, summary.get(row, DatasetSummaryHeaders.RECORDS));
            assertEquals(0L, summary.get(row, DatasetSummaryHeaders.REJECTS));
            assertEquals(0L, summary.get(row, DatasetSummaryHeaders.ERRORS));
            assertEquals(0L, summary.get(row, DatasetSummaryHeaders.WARNINGS));
            assertEquals(0L, summary.get(row, DatasetSummaryHeaders.NOTICE));
        }
        assertTrue(ReportUtils.issueSummary(result, "FDA").isEmpty());
    }

    @Test
    void withoutAResultOnlyTheZeroTotalRemains() {
        // A null result still yields a table, holding only the total row.
        Table<String, ReportUtils.Header, Object> summary = ReportUtils.summary(null);

        assertEquals(ImmutableSet.of(ReportUtils.TOTAL_KEY), summary.rowKeySet());
        // Every header in TYPE_HEADERS must be present in the total row as 0L, not merely absent.
        for (DatasetSummaryHeaders header : ReportUtils.TYPE_HEADERS) {
            assertEquals(0L, summary.get(ReportUtils.TOTAL_KEY, header));
        }
        assertTrue(ReportUtils.issueSummary(null, "FDA").isEmpty());
    }

    @Test
    void theUnprocessedDatasetsAreHeadedByTheirOwnColumns() {
        ValidatorOptions options = ValidatorOptions.builder().withStandard(StandardDef.builder().withFilter("FDA").build()).build();
        ValidatorUtils.DiagnosticContext context = new ValidatorUtils.DiagnosticContext(options, null);
        // doWithLock hands the context's tables to the lambda. Only the name and reason of LB are
        // set, so the writer still has to produce the Records and Rejects columns.
        context.doWithLock((details, unprocessed, keys, ignored) -> {
            unprocessed.put("LB", DatasetSummaryUnprocessedHeaders.NAME, "LB");
            unprocessed.put("LB", DatasetSummaryUnprocessedHeaders.REASON, "The source cannot be read");
        });
        // The metrics are built after the unprocessed table is filled, so the writer reads the LB
        // row through them.
        ValidatorMetrics metrics = ValidatorMetrics.builder().setContext(context).build();
        XSSFWorkbook workbook = new XSSFWorkbook();
        new DatasetWriter.Builder().withAgency("FDA").withExcelStyles(new ExcelStyles(workbook, metrics)).withMetrics(metrics)
                .withSheet(workbook.createSheet()).build().write();

        List<String> headers = new ArrayList<>();
        Row title = null;
        // Each row is checked against the row before it. The cells of the row that directly
        // follows a row whose first cell reads "Unprocessed Datasets" are collected as the
        // section's header row.
        for (Row row : workbook.getSheetAt(0)) {
            if (title != null && "Unprocessed Datasets".equals(String.valueOf(title.getCell(0)))) {
                row.forEach(cell -> headers.add(cell.toString()));
            }
            title = row;
        }
        // The four headers come back in order, including the two count columns that the context
        // never set.
        assertEquals(ImmutableList.of("Dataset", "Records", "Rejects", "Reason"), headers);
    }
}
