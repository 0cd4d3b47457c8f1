/*
 * Writes a configured sheet into a POI workbook. addTo finds or creates the named sheet, then
 * applies sheet-wide settings, column styles and widths. It then writes the rows and tables in
 * order, recording for each one the end row index its addTo returns. Those recorded indices place
 * the freeze pane and the row-relative merges. Absolute merges, auto-filters, auto-sizing and
 * post-processors follow, and sheet protection comes last. The settings it reads (zoom, columns,
 * memberBuilders, the merge and filter lists, the password) are fields inherited from
 * ExcelSheetBuilder.
 */
package net.sollatro.drawsome.excel.poi;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.excel.ExcelRowBuilder;
import net.sollatro.drawsome.excel.ExcelSheetBuilder;
import net.sollatro.drawsome.excel.ExcelSheetMember;
import net.sollatro.drawsome.excel.ExcelStyleBuilder;
import net.sollatro.drawsome.excel.ExcelStyleBuilderFactory;
import net.sollatro.drawsome.excel.ExcelTableBuilder;
import net.sollatro.drawsome.utils.StringSupport;

import org.apache.poi.hssf.usermodel.HSSFSheet;
import org.apache.poi.poifs.crypt.HashAlgorithm;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFSheet;

final class PoiExcelSheetBuilder extends ExcelSheetBuilder {
	@Override
	@Nonnull
	public ExcelRowBuilder newRowBuilder() {
		return new PoiExcelRowBuilder();
	}

	@Override
	@Nonnull
	public <T> ExcelTableBuilder<T> newTableBuilder(@Nonnull Iterable<T> records) {
		return new PoiExcelTableBuilder<>(records);
	}

	/**
	 * Reuses a sheet that already has this name, so calling it twice with one name writes into the
	 * same sheet instead of failing on a duplicate name.
	 */
	void addTo(@Nonnull Workbook workbook, @Nonnull String sheetName) {
		Sheet sheet = workbook.getSheet(sheetName);
		if (sheet == null) {
			sheet = workbook.createSheet(sheetName);
		}

		setTabColor(sheet);

		if (zoom != null) {
			sheet.setZoom(zoom);
		}

		if (autoBreaks) {
			sheet.setAutobreaks(true);
		}

		if (fitToPage) {
			sheet.setFitToPage(true);
			// Only the width is limited to one page; the page height is left at whatever the print
			// setup already holds.
			sheet.getPrintSetup().setFitWidth((short) 1);
		}

		if (defaultRowHeightInPoints != null) {
			sheet.setDefaultRowHeightInPoints(defaultRowHeightInPoints);
		}

		if (defaultColumnWidth != null) {
			sheet.setDefaultColumnWidth(defaultColumnWidth);
		}

		configureColumns(workbook, sheet);
		// Must run before rows are written: a streaming sheet can only auto-size columns it was
		// told to track, and autoSizeColumn fails for untracked ones.
		trackColumnsForAutoSizing(sheet);

		// Rows and tables are written into the sheet here, so every later step can rely on their
		// end row indices.
		Map<ExcelSheetMember, Integer> memberCoordinates = determineMemberCoordinates(sheet);

		createFreezePane(sheet, memberCoordinates);
		createAbsoluteMergeRanges(sheet);
		createRelativeMergeRanges(sheet, memberCoordinates);
		enableAutoFiltering(sheet);
		enableAutoSizing(sheet);

		for (Consumer<Object> processor : postProcessors) {
			processor.accept(sheet);
		}

		// Protection runs after the post-processors, so they work on a sheet that is not yet
		// locked.
		passwordLockSheet(sheet);
	}

	private void setTabColor(@Nonnull Sheet sheet) {
		// Only XSSF and SXSSF sheets take a tab color; for an HSSF sheet the color is ignored.
		if (tabColor == null) {
			return;
		}
		else if (sheet instanceof SXSSFSheet) {
			((SXSSFSheet) sheet).setTabColor(PoiExcelColors.getXSSFColor(tabColor));
		}
		else if (sheet instanceof XSSFSheet) {
			((XSSFSheet) sheet).setTabColor(PoiExcelColors.getXSSFColor(tabColor));
		}
	}

	private void trackColumnsForAutoSizing(@Nonnull Sheet sheet) {
		if (!(sheet instanceof SXSSFSheet)) {
			return;
		}

		SXSSFSheet sxssfSheet = (SXSSFSheet) sheet;
		for (Map.Entry<Integer, ExcelColumn> entry : columns.entrySet()) {
			int columnIndex = entry.getKey();
			ExcelColumn column = entry.getValue();

			if (column.isAutoSized()) {
				sxssfSheet.trackColumnForAutoSizing(columnIndex);
			}
		}
	}

	private void configureColumns(@Nonnull Workbook workbook, @Nonnull Sheet sheet) {
		for (Map.Entry<Integer, ExcelColumn> entry : columns.entrySet()) {
			int columnIndex = entry.getKey();
			ExcelColumn column = entry.getValue();

			Function<ExcelStyleBuilderFactory, ExcelStyleBuilder> styleBuilder = column.getDefaultStyle();
			if (styleBuilder != null) {
				// The column's function receives PoiExcelStyleBuilder::new as its factory, so its
				// result is cast back to the POI builder; a null result leaves the column without
				// a default style.
				PoiExcelStyleBuilder builder = (PoiExcelStyleBuilder) styleBuilder.apply(PoiExcelStyleBuilder::new);
				if (builder != null) {
					sheet.setDefaultColumnStyle(columnIndex, builder.getOrAdd(workbook));
				}
			}

			if (column.getWidth() != null) {
				// The width goes straight to POI, which measures it in 1/256ths of a character
				// width.
				sheet.setColumnWidth(columnIndex, column.getWidth());
			}
		}
	}

	@Nonnull
	private Map<ExcelSheetMember, Integer> determineMemberCoordinates(@Nonnull Sheet sheet) {
		// Walks memberBuilders in the map's iteration order and calls each factory with this
		// builder. Each position is resolved against the indices recorded so far and the previous
		// member. A null member is skipped without becoming the previous member. A member that is
		// neither a row nor a POI table is not written and gets no coordinate, but it still
		// becomes the previous member.
		Map<ExcelSheetMember, Integer> memberCoordinates = new HashMap<>();

		ExcelSheetMember previousMember = null;

		for (Map.Entry<SheetPosition, Function<ExcelSheetBuilder, ExcelSheetMember>> entry : memberBuilders.entrySet()) {
			SheetPosition position = entry.getKey();
			Function<ExcelSheetBuilder, ExcelSheetMember> memberFactory = entry.getValue();

			ExcelSheetMember member = memberFactory.apply(this);
			if (member == null) {
				continue;
			}

			if (member instanceof ExcelRowBuilder) {
				// The cast relies on rows being created by newRowBuilder, which returns
				// PoiExcelRowBuilder.
				PoiExcelRowBuilder rowBuilder = (PoiExcelRowBuilder) member;
				int rowIndex = position.getRowIndex(memberCoordinates, previousMember);
				int endRowIndex = rowBuilder.addTo(sheet, rowIndex);
				memberCoordinates.put(member, endRowIndex);
			}
			else if (member instanceof PoiExcelTableBuilder) {
				PoiExcelTableBuilder<?> tableBuilder = (PoiExcelTableBuilder<?>) member;
				int rowIndex = position.getRowIndex(memberCoordinates, previousMember);
				int columnIndex = position.getColumnIndex(memberCoordinates, previousMember);
				int endRowIndex = tableBuilder.addTo(sheet, rowIndex, columnIndex);
				memberCoordinates.put(member, endRowIndex);
			}

			previousMember = member;
		}

		return memberCoordinates;
	}

	private void createFreezePane(@Nonnull Sheet sheet, @Nonnull Map<ExcelSheetMember, Integer> memberCoordinates) {
		if (frozenMember == null && frozenRowCount == null && frozenColumnCount == null) {
			return;
		}

		int frozenOffset = (frozenRowCount == null) ? 0 : frozenRowCount;
		// If the frozen member was never written, the pane falls back to row 0, so only
		// frozenRowCount rows freeze.
		int frozenRow = (frozenMember != null && memberCoordinates.containsKey(frozenMember)) ? memberCoordinates.get(frozenMember) : 0;
		int frozenColumn = (frozenColumnCount == null) ? 0 : frozenColumnCount;

		// Example: frozenMember recorded at 3, frozenRowCount 2, frozenColumnCount 1 gives
		// createFreezePane(1, 5), keeping rows 0 to 4 and column 0 fixed.
		sheet.createFreezePane(frozenColumn, frozenRow + frozenOffset);
	}

	private void createAbsoluteMergeRanges(@Nonnull Sheet sheet) {
		for (CellRange mergedRange : mergedRanges) {
			sheet.addMergedRegion(
				new CellRangeAddress(
					mergedRange.getStartRow(), mergedRange.getEndRow(),
					mergedRange.getStartColumn(), mergedRange.getEndColumn()
				)
			);
		}
	}

	/**
	 * Each relative merge spans a single row, placed on the row just before that row's recorded
	 * coordinate. Ranges whose row was not written are skipped.
	 */
	private void createRelativeMergeRanges(@Nonnull Sheet sheet, @Nonnull Map<ExcelSheetMember, Integer> memberCoordinates) {
		for (RelativeCellRange mergedRange : relativeMergedRanges) {
			ExcelRowBuilder row = mergedRange.getRow();

			Integer rowIndex = memberCoordinates.get(row);
			if (rowIndex == null) {
				continue;
			}

			// Example: a row recorded at 4 with columns 2 to 5 merges cells C4 to F4, which is row
			// index 3.
			sheet.addMergedRegion(
				new CellRangeAddress(rowIndex - 1, rowIndex - 1, mergedRange.getStartColumn(), mergedRange.getEndColumn())
			);
		}
	}

	private void enableAutoFiltering(@Nonnull Sheet sheet) {
		for (CellRange autoFilterRange : autoFilterRanges) {
			sheet.setAutoFilter(
				new CellRangeAddress(autoFilterRange.getStartRow(), autoFilterRange.getEndRow(), autoFilterRange.getStartColumn(), autoFilterRange.getEndColumn())
			);
		}
	}

	/**
	 * Runs after all rows are written so widths measure the real content; for auto-sized columns
	 * it replaces any width set in configureColumns.
	 */
	private void enableAutoSizing(@Nonnull Sheet sheet) {
		for (Map.Entry<Integer, ExcelColumn> entry : columns.entrySet()) {
			int columnIndex = entry.getKey();
			ExcelColumn column = entry.getValue();

			if (column.isAutoSized()) {
				sheet.autoSizeColumn(columnIndex);
			}
		}
	}

	private void passwordLockSheet(@Nonnull Sheet sheet) {
		// A blank password leaves the sheet unprotected.
		if (StringSupport.isBlank(protectionPassword)) {
			return;
		}

		if (sheet instanceof SXSSFSheet) {
			SXSSFSheet sSheet = (SXSSFSheet) sheet;
			// Unlocking filter and sort before enabling protection lets users still filter and
			// sort the locked sheet.
			sSheet.lockAutoFilter(false);
			sSheet.lockSort(false);
			sSheet.enableLocking();
			sSheet.protectSheet(protectionPassword);
		}
		else if (sheet instanceof XSSFSheet) {
			XSSFSheet xSheet = (XSSFSheet) sheet;
			xSheet.lockAutoFilter(false);
			xSheet.lockSort(false);
			xSheet.enableLocking();
			// The password is stored as an MD5 hash.
			xSheet.setSheetPassword(protectionPassword, HashAlgorithm.md5);
		}
		else if (sheet instanceof HSSFSheet) {
			HSSFSheet hSheet = (HSSFSheet) sheet;
			// HSSF sheets get plain protection, without the filter and sort exceptions.
			hSheet.protectSheet(protectionPassword);
		}
	}
}
