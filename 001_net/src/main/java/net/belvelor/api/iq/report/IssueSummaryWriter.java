/*
 * Lays out one worksheet summarising validation issues. The sheet gets a report header, a merged
 * title row and a column header row, then one row per issue summary, grouped under merged source
 * heading rows. write drives that sequence and moves the row cursor itself. writeRow fills each
 * data row column by column, and formatTypeColumn recolours the type cell. The column set, widths,
 * sort comparison and hyperlink creation come from the inherited rule-reference writer, keyed by
 * the agency string.
 */
package net.belvelor.api.iq.report;

import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.belvelor.api.model.Agency;
import net.belvelor.api.validator.ValidatorMetrics;
import net.belvelor.api.validator.report.ReportUtils;
import net.belvelor.utils.Text;
import net.sollatro.validator.api.model.Diagnostic;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;

public class IssueSummaryWriter extends AbstractRuleRefWriter {

    public static class Builder extends AbstractRuleRefWriter.Builder<IssueSummaryWriter.Builder, IssueSummaryWriter> {
        @Override
        protected IssueSummaryWriter.Builder getThis() {
            return this;
        }

        @Override
        public IssueSummaryWriter build() {       
            return new IssueSummaryWriter(this);
        }
    }

    private IssueSummaryWriter(IssueSummaryWriter.Builder builder) {
        super(builder);
    }

    @Override
    public void write() {
        // Lets the sheet paginate on its own and scale to one printed page width.
        getSheet().setAutobreaks(true);
        getSheet().getPrintSetup().setFitWidth((short) 1);
        ReportUtils.ReportIssueSummaryHeaders[] reportIssueSummaryHeaders = ReportUtils.getReportIssueSummaryHeaders(getAgency());
        setColWidths(reportIssueSummaryHeaders);
        // withWidth takes the last column index, so a five-column table passes 4 and the header
        // spans columns 0 to 4.
        HeaderWriter headerWriter = (new HeaderWriter.Builder())
                .withExcelStyles(getExcelStyles())
                .withSheet(getSheet())
                .withWidth(reportIssueSummaryHeaders.length - 1)
                .build();
        headerWriter.write(false);

        // The header writer's rows are already in the sheet, so the title goes on the first free
        // row after them.
        int currentRowNumber = getSheet().getLastRowNum() + 1;

        Cell cell = getSheet().createRow(currentRowNumber).createCell(0);
        cell.setCellValue(Text.get("ExcelReport.GroupIssues"));
        cell.setCellStyle(getExcelStyles().styleTableTitle());
        getSheet().addMergedRegion(new CellRangeAddress(currentRowNumber, currentRowNumber, 0,
                reportIssueSummaryHeaders.length - 1));

        currentRowNumber++;
        // writeHeader fills the column header row, and the cell it returns is then given the
        // right-aligned header style.
        cell = writeHeader(reportIssueSummaryHeaders, currentRowNumber);
        cell.setCellStyle(getExcelStyles().styleNormalHeaderRight());

        ValidatorMetrics metrics = getMetrics();
        Table<String, ReportUtils.RuleHeaders, Object> issueSummary = metrics.getIssueSummary();
        // Copies the table's row maps into a list so they can be sorted; the table's row keys are
        // dropped and only the column-to-value maps are kept.
        ArrayList<Map<ReportUtils.RuleHeaders, Object>> sortedIssueSummaries = new ArrayList<>(issueSummary.rowMap().values());
        // Sort keys in order are source, type, rule id (the CDISC rule id column when the agency
        // is CDISC), then message.
        final ReportUtils.RuleHeaders[] headers = {
                ReportUtils.ReportIssueSummaryHeaders.SOURCE,
                ReportUtils.ReportIssueSummaryHeaders.TYPE,
                Agency.CDISC.name().equals(getAgency())?ReportUtils.ReportIssueSummaryHeaders.CDISC_RULE_ID:ReportUtils.ReportIssueSummaryHeaders.RULE_ID,
                ReportUtils.ReportIssueSummaryHeaders.MESSAGE
        };
        sortedIssueSummaries.sort((o1, o2) -> compare(o1,o2,headers));
        // Points the cursor at the column header row, so the pre-increment in the loop lands on
        // the next free row.
        currentRowNumber = getSheet().getLastRowNum();

        // Sources that already have a heading row, compared by string form, so a null source
        // becomes the text "null".
        Set<String> sources = new HashSet<>();

        int groupNum = 0;

        for (Map<ReportUtils.RuleHeaders, Object> rowWithCells : sortedIssueSummaries) {
            Row row = getSheet().createRow(++currentRowNumber);
            cell = row.createCell(0);
            final Object cellValue = rowWithCells.get(ReportUtils.ReportIssueSummaryHeaders.SOURCE);
            // The first time a source appears, the current row becomes a merged heading showing it
            // and the issue moves to a new row below. The band counter restarts, so each source's
            // first issue is light.
            if (!sources.contains(String.valueOf(cellValue))) {
                // reset for each source
                groupNum = 0;
                ReportUtils.setCellValue(cell, cellValue);
                cell.setCellStyle(getExcelStyles().styleSourceHeader());
                getSheet().addMergedRegion(new CellRangeAddress(currentRowNumber, currentRowNumber, 0, reportIssueSummaryHeaders.length - 1));
                row = getSheet().createRow(++currentRowNumber);
                sources.add(String.valueOf(cellValue));
            }
            // Numbers the issues within their source; odd gets the light style and even the dark,
            // so issues 1, 2, 3 come out light, dark, light.
            groupNum++;
            writeRow(rowWithCells, row, groupNum);
        }
    }

    private void writeRow(Map<ReportUtils.RuleHeaders, Object> rowWithCells, Row row, int groupNum) {
        // An empty map leaves the row that write created without data.
        if (rowWithCells.isEmpty()) return;

        int cellNum = 0;
        for (ReportUtils.ReportIssueSummaryHeaders headerName : ReportUtils.getReportIssueSummaryHeaders(getAgency())) {
            boolean isEven = groupNum % 2 == 0;
            Cell cell = row.createCell(cellNum++);
            cell.setCellStyle(isEven ? getExcelStyles().styleDarkRow() : getExcelStyles().styleLightRow());
            final Object cellValue;
            cellValue = rowWithCells.get(headerName);

            // don't report non-reject types for FDA
            Object displayValue = cellValue;
            // For the FDA agency the type is shown only when it is Reject. Any other type, null
            // included, becomes an empty string, which also keeps it out of the type colouring
            // below.
            if (Agency.FDA.name().equals(getAgency()) && (headerName == ReportUtils.ReportIssueSummaryHeaders.TYPE) && (cellValue != Diagnostic.Type.Reject)) {
                displayValue = "";
            }

            // cellNum has already been incremented, so this skips only the first column, which
            // keeps its band style but gets no value.
            if (cellNum > 1) {
                ReportUtils.setCellValue(cell, displayValue);
            }

            // Rule id cells go through the inherited makeHyperlink, which is told whether the row
            // is light; when it returns false the band style is set again.
            if (headerName == ReportUtils.ReportIssueSummaryHeaders.RULE_ID || headerName == ReportUtils.ReportIssueSummaryHeaders.CDISC_RULE_ID) {
                final String ruleId = String.valueOf(rowWithCells.get(headerName));
                if (!makeHyperlink(cell, ruleId, !isEven)) {
                    cell.setCellStyle(isEven ? getExcelStyles().styleDarkRow() : getExcelStyles().styleLightRow());
                }
            }

            // Runs after the band style so the type colour replaces it; only real Diagnostic.Type
            // values get here.
            if (headerName == ReportUtils.ReportIssueSummaryHeaders.TYPE && (displayValue instanceof Diagnostic.Type)) {
                final Diagnostic.Type type = (Diagnostic.Type) displayValue;
                formatTypeColumn(cell, type);
            }
        }
    }

    /**
     * Picks a style by type whatever the row band, and any type other than Reject, Error or
     * Warning falls through to the info style.
     */
    private void formatTypeColumn(Cell cell, Diagnostic.Type type) {
        switch (type) {
            case Reject:
                cell.setCellStyle(getExcelStyles().styleRejectOddRows());
                break;
            case Error:
                cell.setCellStyle(getExcelStyles().styleErrorOddRows());
                break;
            case Warning:
                cell.setCellStyle(getExcelStyles().styleWarnOddRows());
                break;
            default:
                cell.setCellStyle(getExcelStyles().styleInfoOddRows());
        }
    }

}
