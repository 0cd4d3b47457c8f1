/*
 * Writes a rules worksheet: column widths and a frozen, styled title row from the agency's rule
 * headers, then one banded row per rule from the metrics' rules table. While writing, it stores
 * each rule key's row number in ruleMap, so getRuleMap returns an empty map until write has run.
 */
package net.belvelor.api.iq.report;

import com.google.common.collect.Maps;
import com.google.common.collect.Table;

import java.util.Map;
import java.util.Objects;

import net.belvelor.api.model.Agency;
import net.belvelor.api.validator.report.ReportUtils;
import net.sollatro.validator.api.model.Diagnostic;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

public class RulesWriter extends AbstractSheetWriter {

    public static class Builder extends AbstractSheetWriter.Builder<RulesWriter.Builder, RulesWriter> {
        @Override
        protected RulesWriter.Builder getThis() {
            return this;
        }

        @Override
        public RulesWriter build() {
            return new RulesWriter(this);
        }
    }

    private RulesWriter(RulesWriter.Builder builder) {
        super(builder);
    }

    /**
     * Maps a rule key to its zero-based sheet row; keys are unique because they are the table's
     * row keys.
     */
    private final Map<String, Integer> ruleMap = Maps.newHashMap();

    public Map<String, Integer> getRuleMap() {
        return ruleMap;
    }
    
    @Override
    public void write() {
        final ReportUtils.ReportRuleHeaders[] headers = ReportUtils.getReportRuleHeaders(getAgency());

        for (int i = 0; i < headers.length; i++) {
            final ReportUtils.ReportRuleHeaders col = headers[i];
            getSheet().setColumnWidth(i, col.getWidth());

        }
        
        Row row = getSheet().createRow(0);
        int c = 0;
        for (ReportUtils.ReportRuleHeaders h : ReportUtils.getReportRuleHeaders(getAgency())) {
            row.createCell(c).setCellValue(h.getHeader());
            c++;
        }

        for (Cell cell : row) {
            cell.setCellStyle(getExcelStyles().styleTableTitle());
        }

        // Freezes row 0 so the titles stay visible, and the lower pane scrolls from row 1.
        getSheet().createFreezePane(0, 1, 0, 1);

        Table<String, ReportUtils.RuleHeaders, String> rules = getMetrics().getRules();

        rules.rowMap().forEach((key, cols) -> {
            // Row 0 holds the titles, so the first rule lands on row 1 and each later rule goes
            // just below the last written row.
            int currentRowNumber = getSheet().getLastRowNum() + 1;
            Row r = getSheet().createRow(currentRowNumber);
            ruleMap.put(key, currentRowNumber);
            int col = 0;
            for (ReportUtils.ReportRuleHeaders colName : ReportUtils.getReportRuleHeaders(getAgency())) {
                Cell cell = r.createCell(col);
                final String cellValue = cols.get(colName);

                // don't report non-reject types for FDA
                String displayValue = cellValue;
                // Types are compared as text here: for FDA only text equal to Reject's toString is
                // kept, and anything else, null included, becomes empty.
                if (Agency.FDA.name().equals(getAgency()) && (colName == ReportUtils.ReportRuleHeaders.TYPE) && !Objects.equals(cellValue, Diagnostic.Type.Reject.toString())) {
                    displayValue = "";
                }

                ReportUtils.setCellValue(cell, displayValue);
                // Bands follow the sheet row number: row 1 is light, row 2 dark, and so on.
                cell.setCellStyle(currentRowNumber % 2 > 0 ? getExcelStyles().styleLightRow() : getExcelStyles().styleDarkRow());
                col++;
            }
        });
    }

    
}
