/*
 * Writes one row, described by the inherited ExcelRowBuilder state, into a POI sheet. addTo
 * creates the row, applies the row style and height, and builds each cell through this class
 * acting as its own cell builder factory. It then adds single-row merged regions and runs the
 * post-processors on the finished POI row. It returns the index of the next row so callers can
 * chain rows.
 */
package net.sollatro.drawsome.excel.poi;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.excel.ColumnRange;
import net.sollatro.drawsome.excel.ExcelCellBuilder;
import net.sollatro.drawsome.excel.ExcelCellBuilderFactory;
import net.sollatro.drawsome.excel.ExcelRowBuilder;
import net.sollatro.drawsome.excel.ExcelStyleBuilderFactory;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;

final class PoiExcelRowBuilder extends ExcelRowBuilder {
	
	@Override
	@Nonnull
	public ExcelCellBuilder newCellBuilder() {
		// Returning the POI cell builder is what lets addTo cast the builders produced by the
		// cellBuilders functions.
		return new PoiExcelCellBuilder();
	}
	
	int addTo(@Nonnull final Sheet sheet, final int rowIndex) {
		final Row row = sheet.createRow(rowIndex);
		
		if (this.rowStyle != null) {
			// The style function gets PoiExcelStyleBuilder's constructor as its factory, so the
			// builder it returns is expected to be the POI type; a null result leaves the row
			// unstyled.
			final PoiExcelStyleBuilder builder = (PoiExcelStyleBuilder) this.rowStyle.apply((ExcelStyleBuilderFactory) PoiExcelStyleBuilder::new);
			final Workbook workbook = getWorkbook(row);
			
			if (builder != null && workbook != null) {
				row.setRowStyle(builder.getOrAdd(workbook));
			}
		}
		if (this.heightInPoints != null) {
			row.setHeightInPoints(this.heightInPoints);
		}
		
		for (final Map.Entry<Integer, Function<ExcelCellBuilderFactory, ExcelCellBuilder>> entry : this.cellBuilders.entrySet()) {
			final int columnIndex = entry.getKey();
			final Function<ExcelCellBuilderFactory, ExcelCellBuilder> cellBuilderFactory = entry.getValue();
			
			// Passing this row builder as the factory makes newCellBuilder supply
			// PoiExcelCellBuilder instances; a null builder leaves that column without a cell.
			final PoiExcelCellBuilder cellBuilder = (PoiExcelCellBuilder) cellBuilderFactory.apply(this);
			if (cellBuilder != null) {
				cellBuilder.addTo(row, columnIndex);
			}
		}
		
		for (final ColumnRange mergedRange : this.mergedRanges) {
			// Each region spans only this row, from the range's start column to its end column.
			sheet.addMergedRegion(
				new CellRangeAddress(rowIndex, rowIndex, mergedRange.getStartColumn(), mergedRange.getEndColumn()));
		}
		
		// Post-processors run last and receive the POI Row as an Object, so they see the row with
		// its style, height, cells and merges already in place.
		for (final Consumer<Object> processor : this.postProcessors) {
			processor.accept(row);
		}
		
		return rowIndex + 1;
	}
	
	@Nullable
	private static Workbook getWorkbook(@Nonnull final Row row) {
		final Sheet sheet = row.getSheet();
		if (sheet == null) {
			return null;
		}
		
		return sheet.getWorkbook();
	}
	
}
