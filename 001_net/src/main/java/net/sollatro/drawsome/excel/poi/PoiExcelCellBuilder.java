/*
 * Turns a configured cell description into a real POI cell on a given row. addTo creates the cell,
 * then applies the style, the hyperlink and the value, and runs exporter-specific post-processors
 * last, so they see the finished cell and can override anything set before them. Style and
 * hyperlink builders are obtained through factories that hand out POI-specific builders, which is
 * what lets addTo cast their results.
 */
package net.sollatro.drawsome.excel.poi;

import java.time.Instant;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.OffsetDateTime;
import java.time.ZonedDateTime;
import java.util.Date;
import java.util.function.Consumer;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.excel.ExcelCellBuilder;
import net.sollatro.drawsome.excel.ExcelHyperlinkBuilder;
import net.sollatro.drawsome.excel.ExcelHyperlinkType;
import net.sollatro.drawsome.excel.ExcelStyleBuilderFactory;

import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

@SuppressWarnings("Duplicates")
final class PoiExcelCellBuilder extends ExcelCellBuilder {

	@Nonnull
	public ExcelHyperlinkBuilder newHyperlinkBuilder(@Nonnull ExcelHyperlinkType type) {
		// Because this factory hands out the POI hyperlink builder, the cast in addTo succeeds
		// when the hyperlink function builds its result from it.
		return new PoiExcelHyperlinkBuilder(type);
	}

	@Nullable
	Object getValue() {
		return value;
	}

	void addTo(@Nonnull Row row, int columnIndex) {

		Cell cell = row.createCell(columnIndex);

		// set styles

		if (styleBuilder != null) {
			// The style function receives a factory that creates PoiExcelStyleBuilder instances,
			// and getOrAdd then attaches a matching style from the cell's own workbook.
			PoiExcelStyleBuilder builder = (PoiExcelStyleBuilder)styleBuilder.apply((ExcelStyleBuilderFactory)PoiExcelStyleBuilder::new);
			Workbook workbook = getWorkbook(cell);
			if ((builder != null) && (workbook != null)) {
				cell.setCellStyle(builder.getOrAdd(workbook));
			}
		}

		// set hyperlinks

		if (hyperlinkBuilder != null) {
			PoiExcelHyperlinkBuilder builder = (PoiExcelHyperlinkBuilder)hyperlinkBuilder.apply(this);
			if (builder != null) {
				builder.addTo(cell);
			}
		}

		// set values

		setCellValue(cell, formula, value);

		// set exporter-specific properties

		for (Consumer<Object> processor : postProcessors) {
			processor.accept(cell);
		}
	}

	@Nullable
	private static Workbook getWorkbook(@Nonnull Cell cell) {
		// Walks from cell to row to sheet to workbook and returns null if any link is missing, in
		// which case addTo leaves the default style.
		Row row = cell.getRow();
		if (row == null) {
			return null;
		}
		Sheet sheet = row.getSheet();
		return (sheet == null) ? null : sheet.getWorkbook();
	}

	static void setCellValue(@Nonnull Cell cell, @Nullable String formula, @Nullable Object value) {

		// A formula takes priority, and when one is set the value is ignored.
		if (formula != null) {
			cell.setCellFormula(formula);
			return;
		}

		if (value == null) {
			cell.setBlank();
			return;
		}

		if (value instanceof String) {
			cell.setCellValue((String)value);
			return;
		}

		if (value instanceof Number) {
			// Every Number subtype is stored as a double, so an Integer 42 is written as 42.0.
			cell.setCellValue(((Number)value).doubleValue());
			return;
		}

		if (value instanceof Boolean) {
			cell.setCellValue((Boolean)value);
			return;
		}

		if (value instanceof Date) {
			cell.setCellValue((Date)value);
			return;
		}

		// java.time values are converted to Date through toDate before they are written.
		if (value instanceof Instant) {
			cell.setCellValue(toDate((Instant)value));
			return;
		}

		if (value instanceof LocalDate) {
			cell.setCellValue(toDate((LocalDate)value));
			return;
		}

		if (value instanceof LocalDateTime) {
			cell.setCellValue(toDate((LocalDateTime)value));
			return;
		}

		if (value instanceof OffsetDateTime) {
			cell.setCellValue(toDate((OffsetDateTime)value));
			return;
		}

		if (value instanceof ZonedDateTime) {
			cell.setCellValue(toDate((ZonedDateTime)value));
			return;
		}

		// A value of any other type, such as a Character, leaves the cell blank instead of
		// throwing.
		cell.setBlank();
	}
}
