/*
 * Wraps one Apache POI cell as an ExcelCell, building new row, column, hyperlink and style
 * wrappers on each call instead of caching them. Reading a value resolves a formula to its cached
 * result and turns the POI cell type into a plain Java object.
 */
package net.sollatro.drawsome.excel.poi;

import java.time.ZoneId;
import java.util.Date;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.excel.ExcelCell;
import net.sollatro.drawsome.excel.ExcelColumn;
import net.sollatro.drawsome.excel.ExcelHyperlink;
import net.sollatro.drawsome.excel.ExcelRow;
import net.sollatro.drawsome.excel.ExcelStyle;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.CellType;
import org.apache.poi.ss.usermodel.DateUtil;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

@SuppressWarnings("Duplicates")
final class PoiExcelCell implements ExcelCell {

	@Nonnull private final Cell cell;

	PoiExcelCell(@Nonnull Cell cell) {
		this.cell = cell;
	}

	@Nonnull
	public ExcelRow getRow() {
		return new PoiExcelRow(cell.getRow());
	}

	@Nonnull
	public ExcelColumn getColumn() {
		Sheet sheet = cell.getSheet();
		return new PoiExcelColumn(sheet, cell.getColumnIndex());
	}

	@Nullable
	public String getFormula() {
		// Only formula cells give their formula text; any other cell type yields null.
		return cell.getCellType() == CellType.FORMULA ? cell.getCellFormula() : null;
	}

	@Nullable
	public ExcelHyperlink getHyperlink() {
		Hyperlink hyperlink = cell.getHyperlink();
		return hyperlink == null ? null : new PoiExcelHyperlink(hyperlink);
	}

	@Nullable
	public Object getValue() {
		// Any exception POI throws while reading is caught and turned into null, so a failed read
		// and a blank cell both come back as null.
		try {
			CellType cellType = cell.getCellType();
			if (cellType == CellType.FORMULA) {
				// For a formula, the last computed result decides the type, so a cell holding =1>0
				// with a cached BOOLEAN result returns true rather than its formula.
				cellType = cell.getCachedFormulaResultType();
			}

			switch (cellType) {
				case BLANK:
					return null;
				case BOOLEAN:
					return cell.getBooleanCellValue();
				case NUMERIC:
					// Date-formatted numbers become a LocalDateTime in the JVM's default time
					// zone; other numbers come back as a Double.
					return DateUtil.isCellDateFormatted(cell) ?
							cell.getDateCellValue().toInstant()
									.atZone(ZoneId.systemDefault())
									.toLocalDateTime():
							cell.getNumericCellValue();
				case ERROR:
					// Error cells return POI's byte error code.
					return cell.getErrorCellValue();
				default:
					// STRING and any remaining type are read as text.
					return cell.getStringCellValue();
			}
		}
		catch (Exception ignored) {
			return null;
		}
	}

	@Nullable
	public ExcelStyle getStyle() {
		Sheet sheet = cell.getSheet();
		Workbook workbook = (sheet == null) ? null : sheet.getWorkbook();
		CellStyle cellStyle = cell.getCellStyle();
		// Null when the cell has no sheet, the sheet has no workbook, or the cell has no style.
		return ((workbook != null) && (cellStyle != null)) ?
				new PoiExcelStyle(workbook, cellStyle) :
				null;
	}
}
