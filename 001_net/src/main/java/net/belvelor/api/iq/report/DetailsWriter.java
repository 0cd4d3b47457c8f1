/*
 * Writes the details sheet: one row per entry of the metrics detail table, sorted by domain, rule
 * id, record, variables, values and count, under a frozen title row of agency-specific headers.
 * Each rule id cell links to that rule's row on the Rules sheet through makeHyperlink, but only
 * when the HyperlinkStrategy built from the row count allows it. Some values are changed before
 * writing: a record of -1 is shown blank, and for FDA only Reject types are shown in the TYPE
 * column.
 */
package net.belvelor.api.iq.report;

import com.google.common.collect.Table;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import net.belvelor.api.model.Agency;
import net.belvelor.api.validator.ValidatorMetrics;
import net.belvelor.api.validator.report.ReportUtils;
import net.belvelor.api.validator.report.ReportUtils.ReportDetailsHeaders;
import net.belvelor.api.validator.report.ReportUtils.RuleHeaders;
import net.sollatro.validator.api.model.Diagnostic;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;

public class DetailsWriter extends AbstractRuleRefWriter {
	public static class Builder extends AbstractRuleRefWriter.Builder<Builder, DetailsWriter> {
		@Override protected Builder getThis() { return this; }
		@Override public DetailsWriter build() { return new DetailsWriter(this); }
	}
	
	private DetailsWriter(Builder builder) {
		super(builder);
	}

	@Override
	public void write() {
		ReportUtils.ReportDetailsHeaders[] headers = ReportUtils.getReportDetailsHeaders(getAgency());
		
		setColWidths(headers);
		// Freezes the first row, so the title row written at row 0 below stays visible while
		// scrolling.
		getSheet().createFreezePane(0, 1, 0, 1);
		
		int currentRowNumber = 0;
		writeHeader(headers, currentRowNumber++, getExcelStyles().styleTableTitle());

		ValidatorMetrics metrics = getMetrics();
		Table<String, RuleHeaders, Object> detailsTable = metrics.getDetailTable();

		List<Map<RuleHeaders, Object>> sortedDetails = new ArrayList<>(detailsTable.rowMap().values());
		// The rule id key depends on the agency: CDISC sorts by CDISC_RULE_ID and any other agency
		// by RULE_ID. Through compare, a GLOBAL domain sorts ahead of named domains.
		final RuleHeaders[] sortHeaders = {
				ReportUtils.ReportDetailsHeaders.DOMAIN,
				Agency.CDISC.name().equals(getAgency()) ? ReportUtils.ReportDetailsHeaders.CDISC_RULE_ID : ReportUtils.ReportDetailsHeaders.RULE_ID,
				ReportUtils.ReportDetailsHeaders.RECORD,
				ReportUtils.ReportDetailsHeaders.VARIABLES,
				ReportUtils.ReportDetailsHeaders.VALUES,
				ReportUtils.ReportDetailsHeaders.COUNT
        };
        
		// Sort the data
		sortedDetails.sort((o1, o2) -> compare(o1,o2,sortHeaders));
	    
	    // Decides which rule IDs get hyperlinked to the Rules sheet
		HyperlinkStrategy hyperlinkStrategey = HyperlinkStrategy.newInstance(sortedDetails.size());
		// Rows follow the sorted order, starting on row 1 just under the title.
		for (Map<RuleHeaders, Object> rowWithCells : sortedDetails) {
			Row row = getSheet().createRow(currentRowNumber++);
			writeRow(rowWithCells, row, hyperlinkStrategey);
		}
	}
	
    @SuppressWarnings("unchecked")
	private void writeRow(Map<RuleHeaders, Object> rowWithCells, final Row row, HyperlinkStrategy hyperlinkStrategy) {
		// The Row already exists, so an empty map leaves it with no cells.
		if (rowWithCells.isEmpty()) {
			return; // not much here to print
		}

		int cellNum = 0;
		// Headers are fetched again for each row in the same order as the title row, so the cells
		// line up with their column titles.
		for (RuleHeaders headerName : ReportUtils.getReportDetailsHeaders(getAgency())) {
			Cell cell = row.createCell(cellNum++);
			cell.setCellStyle(getExcelStyles().styleDarkRow());
			
			Object cellValue = rowWithCells.get(headerName);
			if(ReportDetailsHeaders.RECORD.equals(headerName)) {
				// Comparing through toString blanks -1 whether it is stored as a number or as a
				// string.
				if(cellValue != null && cellValue.toString().equals("-1")) {
					cellValue = "";
				}
			} else if (Agency.FDA.name().equals(getAgency()) && headerName == ReportUtils.ReportDetailsHeaders.TYPE && cellValue != Diagnostic.Type.Reject) {
				cellValue = "";
			}
			
			ReportUtils.setCellValue(cell, cellValue);
			
		    // Hyperlink to Rules sheet if the Rule ID
			if(headerName == ReportUtils.ReportDetailsHeaders.RULE_ID || headerName == ReportUtils.ReportDetailsHeaders.CDISC_RULE_ID) {
			    // String.valueOf turns a missing domain or rule id into the text "null" rather
			    // than throwing.
			    String domain = String.valueOf(rowWithCells.get(ReportUtils.ReportDetailsHeaders.DOMAIN));
			    String ruleId = String.valueOf(rowWithCells.get(headerName));
	
			    // The row associated with the label ruleId exists, so create the hyperlink
			    boolean hyperlinkMade = hyperlinkStrategy.isHyperlinkAllowed(domain,ruleId) && makeHyperlink(cell, ruleId, false);
			    if(!hyperlinkMade) {
			    	// Do not allow excessive rule report entries.  Set the cell style to match the row style
			    	cell.setCellStyle(getExcelStyles().styleDarkRow());
			    }
			}
		}
	}
}
