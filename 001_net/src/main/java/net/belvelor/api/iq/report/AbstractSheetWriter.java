/*
 * Base for writers that fill one Apache POI sheet, set through the builder's withSheet. The
 * constructor maps the four diagnostic types Reject, Error, Warning and Notice to their header
 * styles, so the ExcelStyles must already be set on the builder when it runs. setColWidths and
 * writeHeader lay out columns from a Header array, where the position in the array is the column
 * index.
 */
package net.belvelor.api.iq.report;

import com.google.common.collect.ImmutableMap;

import java.util.Map;

import net.belvelor.api.validator.report.ReportUtils.ColumnType;
import net.belvelor.api.validator.report.ReportUtils.Header;
import net.sollatro.validator.api.model.Diagnostic;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.util.CellRangeAddress;

public abstract class AbstractSheetWriter extends AbstractWriter {
	private final Sheet sheet;
	/**
	 * Header style for each diagnostic type, used for header cells whose column type carries a
	 * type.
	 */
	private final Map<Diagnostic.Type,CellStyle> colStyles;

	@SuppressWarnings("rawtypes")
	protected AbstractSheetWriter(Builder builder) {
		super(builder);
		sheet = builder.sheet;
		colStyles = ImmutableMap.of(
				Diagnostic.Type.Reject,  getExcelStyles().styleRejectHeader(),
				Diagnostic.Type.Error,   getExcelStyles().styleErrorHeader(),
				Diagnostic.Type.Warning, getExcelStyles().styleWarnHeader(),
				Diagnostic.Type.Notice,  getExcelStyles().styleInfoHeader()
				);
	}
	
	public Sheet getSheet() {
		return sheet;
	}
	
	protected void setColWidths(final Header[] headers) {
		int colNum = 0;
		for(Header col : headers) {
			getSheet().setColumnWidth(colNum++, col.getWidth());
		}
	}

	protected Cell writeHeader(Header[] headers, int rowNum) {
		return writeHeader(headers, rowNum, null);
	}
	
	/**
	 * An explicit style overrides per-column styling; otherwise a column with a diagnostic type
	 * gets that type's header style and every other column gets the normal header style.
	 */
	protected Cell writeHeader(Header[] headers, int rowNum, CellStyle style) {
		Row row = getSheet().createRow(rowNum);
		Cell cell = null;
		
		int celNum = 0;
		for(Header col : headers) {
			cell = row.createCell(celNum);
			cell.setCellValue(col.getHeader());
			ColumnType type = col.getColType();
			if (style != null) {
				cell.setCellStyle(style);
			} else {
				if (type.hasType()) {
					cell.setCellStyle(colStyles.get(col.getColType().getType()));
				} else {
					cell.setCellStyle(getExcelStyles().styleNormalHeader());
				}
			}

			// A merging column spans its own cell and the next one in this row, for example a
			// merge at column 3 covers columns 3 and 4.
			if(type.isMerge()) {
				sheet.addMergedRegion(new CellRangeAddress(rowNum, rowNum, celNum, celNum+1));
			}
			celNum++;
		}
		
		// Returns the last header cell written, or null when headers is empty.
		return cell;
	}
	
	public static abstract class Builder<T extends Builder, O extends AbstractSheetWriter> extends AbstractWriter.Builder<T,O> {
		private Sheet sheet;
		public T withSheet(Sheet sheet) {
			this.sheet = sheet;
			return getThis();
		}
	}
}
