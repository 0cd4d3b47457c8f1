/*
 * Writes a dataset to an .xlsx workbook using the streaming workbook from Apache POI. The
 * workbook, the cell styles and the data sheet with its header row are created on the first
 * writeRecord call, or in close for an empty dataset. Each record becomes one row, and the first
 * cell of that row holds a running order number. close then adds a dataset metadata sheet and a
 * variable metadata sheet, moves them in front of the data sheet and saves. On truncation it still
 * saves before throwing.
 */
package net.sollatro.dataconverter.destinations;

import java.awt.Color;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

import net.sollatro.validator.data.DataRecord;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.streaming.SXSSFSheet;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.DefaultIndexedColorMap;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExcelDestinationFormat extends AbstractDestinationFormat {
	private final static Logger LOGGER = LoggerFactory.getLogger( ExcelDestinationFormat.class );

	/**
	 * Passed to SXSSFWorkbook, -1 turns off the automatic row window, so rows stay in memory until
	 * writeRecord calls flushRows.
	 */
	private final static int ROW_ACCESS_SIZE = -1;
	
	private SXSSFWorkbook	workBook;
	
	/**
	 * Odd rows get a solid fill with thin top and bottom borders, while even rows get only the
	 * plain font, which gives the striped look.
	 */
	private XSSFCellStyle styleOddRow;
	private XSSFCellStyle styleEvenRow;
	private XSSFCellStyle styleHeader;
	
	/**
	 * Counts the writeRecord calls that returned true; it becomes the Records value on the Dataset
	 * Metadata sheet.
	 */
	private int recordNumber;
	/**
	 * Value for the Order column, starting at 1 and raised once per written record, whatever that
	 * record's ID is.
	 */
	private int order = 1;
	
	public ExcelDestinationFormat(String outputPath) {
		super(outputPath);
	}

	@Override
	public boolean writeRecord(DataRecord record) {
		openWorkbook();

		// The record ID is used directly as the sheet row index, and row 0 already holds the
		// header written by createDataSheet.
		int rowNumber = record.getID();
		int columnNumber = 0;
		
		SXSSFSheet sheet = workBook.getSheet( name );
		Row row = sheet.createRow( rowNumber );
		Cell cell = row.createCell( columnNumber );
		
		cell.setCellValue( order );
		// Odd row indexes take styleOddRow: row 1 is filled and bordered, and row 2 is plain.
		cell.setCellStyle( (rowNumber % 2) > 0 ? styleOddRow : styleEvenRow );
		
		++order;
		++columnNumber;

		for(VariableMetadata variable : variableMetadata) {
			cell = row.createCell( columnNumber );
			// Every value is stored as text through toString, so numbers land as strings; getValue
			// must not return null here or toString throws.
			cell.setCellValue( record.getValue( variable.getName() ).toString() );
			cell.setCellStyle( (rowNumber % 2) > 0 ? styleOddRow : styleEvenRow );
			// Width is given in 1/256ths of a character, so 3750 gives about 14.6 characters; it
			// is set again for every row.
			sheet.setColumnWidth( columnNumber, 3750 );
			++columnNumber;
		}

		// Flushing on every 1000th row index moves buffered rows to the temporary file; with the
		// -1 window nothing else would release them. A flush failure is only logged.
		if( (rowNumber % 1000) == 0 ) { 
			try { sheet.flushRows(); }
			catch( IOException io ) { LOGGER.error( 
					"Failed to write the rows to the Excel file.", io ); }
		}

		// 1048575 is the last row index an .xlsx sheet allows. Reaching it marks truncation, and
		// false tells the caller to stop; this last row is written but not added to recordNumber.
		if( rowNumber == 1048575 ) { truncated = true; return false; }
		else { ++recordNumber; return true; }
	}

	/**
	 * The workbook is built when the first record arrives, or on close for an empty dataset. Styles
	 * must exist before the data sheet is created, because its header cells use styleHeader.
	 */
	private void openWorkbook() {
		if( workBook == null ) {
			workBook = new SXSSFWorkbook( ROW_ACCESS_SIZE );
			
			createStyle();			
			createDataSheet();
		}
	}

	@Override
	public void close() throws IOException, TruncationException {
		// The metadata sheets are added last so the Records count is final. They are then moved in
		// front of the data sheet, with the first tab active and selected.
		openWorkbook();
		createDatasetMetadataSheet();
		createVariableMetadataSheet();
		
		// After the two createSheet calls the order is data, Dataset Metadata, Variable Metadata;
		// these moves give Dataset Metadata, Variable Metadata, then data.
		workBook.setSheetOrder( "Dataset Metadata", 0 ); workBook.setActiveSheet( 0 );
		workBook.setSelectedTab( 0 ); workBook.setSheetOrder( "Variable Metadata", 1 );
		workBook.setSheetOrder( name, 2 );

		// The file is saved before throwing, so the truncated workbook still reaches disk; the
		// exception carries the dataset name.
		if( truncated ) {
			save(); throw new TruncationException( String.format( "The file %s was" +
					" truncated to 1,048,575 records because the XPT file was too " +
					"large.", name + ".xlsx" ), name );
		} else { save(); }
	}

	private void createDataSheet() {
		int rowNumber = 0;
		int columnNumber = 0; Cell cell;
		Sheet sheet = workBook.createSheet(name);
		Row headerRow = sheet.createRow(rowNumber);
		
		cell = headerRow.createCell(columnNumber);
		cell.setCellValue("Order");
		cell.setCellStyle(styleHeader);
		
		++columnNumber;

		for(VariableMetadata variable : variableMetadata) {
			cell = headerRow.createCell(columnNumber);
			cell.setCellValue(variable.getName());
			cell.setCellStyle(styleHeader);
			
			++columnNumber;
		}

		// Freezes the first row so the header stays visible while scrolling.
		sheet.createFreezePane( 0, 1, 0, 1 );
	}

	private void createDatasetMetadataSheet() {
		// LinkedHashMap keeps insertion order, which fixes the columns as Dataset, Label,
		// Variables, Records.
		Map<String, Object> metadata = new LinkedHashMap<String, Object>();

		metadata.put( "Dataset", name );
		metadata.put( "Label", label );			
		metadata.put( "Variables", variableMetadata.size() );
		metadata.put( "Records", recordNumber );
		
		Cell cell; Row row, header;
		Sheet sheet = workBook.createSheet( "Dataset Metadata" );
		int columnNumber = 0; header = sheet.createRow( 0 );
		final Row data = sheet.createRow( 1 );

		for(Map.Entry<String, Object> column : metadata.entrySet()) {
			cell = header.createCell( columnNumber );
			cell.setCellValue( column.getKey() );
			cell.setCellStyle( styleHeader );
			
			cell = data.createCell( columnNumber );
			// A null value throws NullPointerException on toString, and the catch writes "--" in
			// its place.
			try { cell.setCellValue( column.getValue().toString() ); 
			cell.setCellStyle( styleEvenRow ); }
			catch( NullPointerException e ) {
				cell.setCellValue( "--" );
				cell.setCellStyle( styleEvenRow );
			}
			
			++columnNumber;
		}

		// Row 2 is left empty, and row 3 pairs a Source header with the input path.
		row = sheet.createRow( 3 );
		cell = row.createCell( 0 );
		cell.setCellValue( "Source" );
		cell.setCellStyle( styleHeader );

		cell = row.createCell( 1 );
		cell.setCellValue( path );
		cell.setCellStyle( styleEvenRow );
	}

	private void createVariableMetadataSheet() {
		int columnNumber; Cell cell; Row row;		
		Sheet sheet = workBook.createSheet( "Variable Metadata" );
		// One map is reused for every variable. Putting an existing key keeps its place, so
		// values() always follows the header order.
		final Map<String, Object> metadata = new LinkedHashMap<String, Object>();
		int rowNumber = 1; columnNumber = 0;

		// The order of these put statements is also the column order.
		
		metadata.put( "Order", null );
		metadata.put( "Variable", null );
		metadata.put( "Label", null );
		metadata.put( "Type", null );
		metadata.put( "Length", null );
		metadata.put( "Format", null );

		row = sheet.createRow( 0 );
		for( String column : metadata.keySet() ) {
			cell = row.createCell( columnNumber++ );
			cell.setCellValue( column );
			cell.setCellStyle( styleHeader );
		}
		
		sheet.createFreezePane( 0, 1, 0, 1 );
		
		for(final VariableMetadata variable : variableMetadata) {
			columnNumber = 0;
			
			metadata.put( "Order", rowNumber ); 
			metadata.put( "Variable", variable.getName() );
			metadata.put( "Label", variable.getLabel() );
			metadata.put( "Type", variable.getType() );
			metadata.put( "Length", variable.getLength() );
			metadata.put( "Format", variable.getFormat() );

			row = sheet.createRow( rowNumber++ );
			for( Object value : metadata.values() ) {
				cell = row.createCell( columnNumber++ );
				cell.setCellValue( getSafely( value ) );
				// rowNumber was already raised by createRow(rowNumber++), so here it is the row
				// index plus one. Row 1 sees 2, which is even, and takes styleOddRow, which
				// matches the striping on the data sheet.
				cell.setCellStyle( rowNumber % 2 > 0 ? styleEvenRow : styleOddRow );
			}
		}
	}	
	
	/**
	 * Turns a value into text and passes null through, so a missing attribute gives a null string
	 * instead of an exception.
	 */
	private static String getSafely( Object object ) {
		return object == null ? null : object.toString();
	}
	
	public void save() throws IOException {
		// Writes to name.xlsx inside outputPath and replaces any existing file of that name. close
		// calls this once, after every sheet exists.
		final File excelFile = new File( outputPath, name + ".xlsx" );
		final FileOutputStream output = new FileOutputStream( excelFile );
		
		workBook.write( output );
		output.close();
		
		// Removes the temporary files backing the streaming workbook.
		workBook.dispose();
	}
	
	/**
	 * The header style uses bold 11-point Arial on a solid fill, and both row styles use 10-point
	 * Arial.
	 */
	private void createStyle() {
		Font font = workBook.createFont();
		
		XSSFColor headerBackgroundColor = 
				new XSSFColor( new Color( 194, 214, 154 ), 
						new DefaultIndexedColorMap() );
		
		XSSFColor headerFontColor = 
				new XSSFColor( new Color( 79, 98, 40 ), 
						new DefaultIndexedColorMap() );
		
		XSSFColor oddRowColor = new XSSFColor(
				new Color( 233, 240, 220 ), 
						new DefaultIndexedColorMap() );

		font.setFontHeightInPoints((short) 11);
		font.setColor(headerFontColor.getIndexed());
		font.setFontName("Arial");
		font.setBold(true);

		styleHeader = (XSSFCellStyle) workBook.createCellStyle();
		styleHeader.setFont(font);
		styleHeader.setFillForegroundColor(headerBackgroundColor);
		styleHeader.setFillPattern(FillPatternType.SOLID_FOREGROUND);

		font = workBook.createFont();

		font.setFontHeightInPoints((short) 10);
		font.setFontName("Arial");

		font = workBook.createFont();
		font.setFontHeightInPoints((short) 10);
		font.setFontName("Arial");

		styleEvenRow = (XSSFCellStyle) workBook.createCellStyle();
		styleEvenRow.setFont(font);

		styleOddRow = (XSSFCellStyle) workBook.createCellStyle();
		styleOddRow.setFont(font);
		styleOddRow.setFillForegroundColor(oddRowColor);
		styleOddRow.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		styleOddRow.setBorderTop(BorderStyle.THIN);
		styleOddRow.setTopBorderColor(headerFontColor.getIndexed());
		styleOddRow.setBorderBottom(BorderStyle.THIN);
		styleOddRow.setBottomBorderColor(headerFontColor.getIndexed());
	}

	@Override
	public boolean isTruncated() {
		return truncated;
	}

	@Override
	public boolean isPreprocessRequired() {
		// Rows are written directly, so the two preprocessing methods below only throw.
		return false;
	}

	@Override
	public boolean preprocess(DataRecord record) {
		throw new UnsupportedOperationException( "Excel files do not require " +
				"preprocessing." );
	}

	@Override
	public void preprocessingComplete() {
		throw new UnsupportedOperationException( "Excel files do not require " +
				"preprocessing." );
	}
	
}
