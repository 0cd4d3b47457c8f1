/*
 * Opens a workbook with Apache POI and serves it through the ExcelReader interface, handing out
 * PoiExcelSheet wrappers and running queries over them. Both factories turn an IOException into an
 * ExcelException. executeQuery accepts only sheets that wrap a POI sheet of this same workbook. It
 * returns results that hold this reader, so closing the results closes the workbook.
 */
package net.sollatro.drawsome.excel.poi;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Collections;
import java.util.Objects;
import java.util.stream.Collectors;
import java.util.stream.IntStream;

import javax.annotation.Nonnegative;
import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.excel.ExcelException;
import net.sollatro.drawsome.excel.ExcelQuery;
import net.sollatro.drawsome.excel.ExcelQueryResults;
import net.sollatro.drawsome.excel.ExcelReader;
import net.sollatro.drawsome.excel.ExcelSheet;
import net.sollatro.drawsome.excel.ExcelVersion;

import org.apache.poi.ss.SpreadsheetVersion;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.usermodel.WorkbookFactory;

public final class PoiExcelReader implements ExcelReader {
	
	@Nonnull
	private final Workbook workbook;
	
	private PoiExcelReader(@Nonnull final Workbook workbook) {
		this.workbook = workbook;
	}
	
	@Nonnull
	public static ExcelReader newInstance(@Nonnull final InputStream inputStream) throws ExcelException {
		Objects.requireNonNull(inputStream);
		
		try {
			// WorkbookFactory chooses the workbook type from the stream's contents.
			final Workbook workbook = WorkbookFactory.create(new BufferedInputStream(inputStream));
			return new PoiExcelReader(workbook);
		} catch (final IOException exception) {
			throw new ExcelException("Failed to open the Excel file.", exception);
		}
	}
	
	@Nonnull
	public static ExcelReader newInstance(@Nonnull final Path file) throws ExcelException {
		Objects.requireNonNull(file);
		
		try {
			// Opens the file read-only with no password.
			final Workbook workbook = WorkbookFactory.create(file.toFile(), null, true);
			return new PoiExcelReader(workbook);
		} catch (final IOException exception) {
			throw new ExcelException("Failed to open the Excel file.", exception);
		}
	}
	
	@Override
	@Nonnull
	public ExcelVersion getWorkbookVersion() {
		final SpreadsheetVersion version = this.workbook.getSpreadsheetVersion();
		// Formats other than the two mapped below raise UnsupportedOperationException instead of
		// returning a version.
		if (version == null) {
			throw new UnsupportedOperationException("Encountered an unknown Excel version.");
		}
		
		switch (version) {
			case EXCEL97:
				return ExcelVersion.EXCEL_97;
			case EXCEL2007:
				return ExcelVersion.EXCEL_2007;
			default:
				throw new UnsupportedOperationException("Encountered an unknown Excel version.");
		}
	}
	
	@Override
	@Nullable
	public ExcelSheet getSheet(@Nonnull final String sheetName) {
		final int index = this.workbook.getSheetIndex(sheetName);
		// POI reports an unknown name as -1, which maps to null rather than an exception.
		return index == -1 ? null : this.getSheet(index);
	}
	
	@Override
	@Nonnull
	public ExcelSheet getSheet(@Nonnegative final int index) {
		// Each call builds a new wrapper; the index is kept so the sheet can look up its
		// visibility later.
		final Sheet sheet = this.workbook.getSheetAt(index);
		return new PoiExcelSheet(sheet, index);
	}
	
	@Override
	@Nonnull
	public Collection<ExcelSheet> getSheets() {
		final int sheetCount = this.workbook.getNumberOfSheets();
		
		// One wrapper per sheet in workbook order, in a list callers cannot modify.
		return IntStream.range(0, sheetCount)
			.mapToObj(ix -> new PoiExcelSheet(this.workbook.getSheetAt(ix), ix))
			.collect(Collectors.collectingAndThen(Collectors.toList(), Collections::unmodifiableList));
	}
	
	@Override
	@Nonnull
	public ExcelQuery.Builder newQueryBuilder(@Nonnull final ExcelSheet sheet) {
		return ExcelQuery.builder(sheet);
	}
	
	@Override
	@Nonnull
	public ExcelQueryResults executeQuery(@Nonnull final ExcelQuery query) {
		Objects.requireNonNull(query);
		
		// Rejects sheets of other readers or other ExcelSheet implementations, since the results
		// read through the wrapped POI sheet.
		if (!this.isSheetInWorkbook(query.getSheet())) {
			throw new IllegalArgumentException("Attempting to query a sheet from another workbook.");
		}
		
		return new PoiExcelQueryResults(this, query);
	}
	
	private boolean isSheetInWorkbook(@Nonnull final ExcelSheet sheet) {
		if (!(sheet instanceof PoiExcelSheet)) {
			return false;
		}
		
		final PoiExcelSheet sheetImpl = (PoiExcelSheet) sheet;
		// Looks the wrapped POI sheet up in this workbook; -1 means it belongs to another one.
		return this.workbook.getSheetIndex(sheetImpl.getSheet()) != -1;
	}
	
	@Override
	public void close() throws ExcelException {
		try {
			// Releases the workbook; results from executeQuery share it and close it through this
			// method.
			this.workbook.close();
		} catch (final IOException exception) {
			throw new ExcelException("An error occurred while closing the Excel file.", exception);
		}
	}
	
}
