/*
 * Base for sheet writers whose cells refer to rules listed on the Rules sheet. It keeps a
 * RulesWriter, set through the builder's withRuleWriter, whose rule map gives the 0-based row of
 * each rule id; makeHyperlink turns that row into an in-workbook link. The static compare orders
 * rule-detail row maps by a sequence of headers, and subclasses use it to sort rows before writing
 * them.
 */
package net.belvelor.api.iq.report;

import java.util.Map;

import net.belvelor.api.validator.report.ReportUtils;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Hyperlink;

public abstract class AbstractRuleRefWriter extends AbstractSheetWriter {
	protected final RulesWriter ruleWriter;
	
	@SuppressWarnings("rawtypes")
	protected AbstractRuleRefWriter(Builder builder) {
		super(builder);
		ruleWriter = builder.ruleWriter;
	}
	
	/**
	 * Returns false and leaves the cell untouched when the id has no row in the rule map; useAlt
	 * picks the alternate hyperlink style instead of the normal one.
	 */
	protected boolean makeHyperlink(Cell cell, String id, boolean useAlt) {
		Integer rowNum = ruleWriter.getRuleMap().get(id);
		if(rowNum != null) {
			CreationHelper helper = getExcelStyles().getWorkbook().getCreationHelper();
	
			Hyperlink link = helper.createHyperlink(HyperlinkType.DOCUMENT);
			// rowNum is 0-based while Excel row references are 1-based
			link.setAddress(String.format("'Rules'!A%d", rowNum + 1));
			cell.setHyperlink(link);
			
			cell.setCellStyle(useAlt ? getExcelStyles().styleHyperlinkAlt() : getExcelStyles().styleHyperlink());
			return true;
		}
		return false;
	}
	
	/**
	 * Headers are compared in the given order and the loop stops at the first non-zero result, so
	 * earlier headers take priority; with no headers every pair compares as equal.
	 */
	static int compare(Map<ReportUtils.RuleHeaders,Object> o1, Map<ReportUtils.RuleHeaders,Object> o2, ReportUtils.RuleHeaders... headers) {
		int result = 0;
		int headerIndex = 0;
	    while(result == 0 && headerIndex != headers.length) {
	    	result = compare(o1,o2,headers[headerIndex]);
	    	headerIndex++;
	    }
	    return result;
	}
	
	private static int compare(Map<ReportUtils.RuleHeaders,Object> o1, Map<ReportUtils.RuleHeaders,Object> o2, ReportUtils.RuleHeaders header) {
		Object value1 = o1.get(header);
		Object value2 = o2.get(header);
		if(value1 == null && value2 == null) {
			return 0;
		}
		
		// A header's own comparator gets the raw values, and either one may be null when only one
		// row has that header.
		if(header.getComparator() != null) {
			return header.getComparator().compare(value1,value2);
		}
		
		// Simple check for ints
		if(value1 instanceof Integer) {
			// Only value1's type is checked here; value2 is cast to Integer as well.
			return ((Integer)value1).compareTo((Integer)value2);
		}
		
		// Compare as strings, keeping GLOBAL at the top
		String string1 = ObjectUtils.getIfNull(value1,"").toString();
		String string2 = ObjectUtils.getIfNull(value2,"").toString();
	    int result = string1.compareTo(string2);
	    
	    // Only bother to do the hack if they do not match
	    if(result == 0) {
	    	return result;
	    }
	    
	    // GLOBAL is forced first: comparing "AE" with "GLOBAL" gives the plain string result -6,
	    // but this branch returns 1 so GLOBAL comes first.
	    if(string1.equals("GLOBAL")) {
	    	return -1;
	    } else if(string2.equals("GLOBAL")) {
	    	return 1;
	    } else {
	    	return result;
	    }
	}
	
	public static abstract class Builder<T extends Builder, O extends AbstractRuleRefWriter> extends AbstractSheetWriter.Builder<T,O> {
		private RulesWriter ruleWriter;
		public T withRuleWriter(RulesWriter ruleWriter) {
			this.ruleWriter = ruleWriter;
			return getThis();
		}
	}
}
