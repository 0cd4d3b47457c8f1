/*
 * Turns a parsed terminology Study into Excel workbooks with Apache POI. The constructor builds
 * two in-memory workbooks right away, one with Terminology and Codelists sheets and one with
 * ValueLevel and WhereClauses sheets, and fills in only their headers and styling. convertOld
 * appends one row per code list term, value list item and range check. writeFile then saves the
 * sheets under an excel folder beside the converted directory, changing the Terminology header
 * between two saves of the same workbook. convert takes a separate route: it hands the Study to
 * TerminologyTemplate and ExcelGenerator and does not use the workbooks built in the constructor.
 */
package net.sollatro.ctconverter.xml;

import java.awt.Color;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;

import net.sollatro.ctconverter.excel.TerminologyTemplate;
import net.sollatro.define.ExcelGenerator;
import net.sollatro.define.models.CodeList;
import net.sollatro.define.models.CodeListItem;
import net.sollatro.define.models.Item;
import net.sollatro.define.models.RangeCheck;
import net.sollatro.define.models.Study;
import net.sollatro.define.models.ValueList;
import net.sollatro.define.models.WhereClause;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class ExcelConverter {

	/**
	 * find() returns the first run of the form dddd-dd-dd anywhere in the text, since the pattern
	 * is not anchored.
	 */
	public static final Pattern VERSION_DATE_PATTERN = Pattern.compile("[0-9]{4}-[0-9]{2}-[0-9]{2}");
	public static final String DEFINE_XML_TYPE = "Define-XML";
	/**
	 * Read only by convertOld, where it rewrites each code list OID before that list's rows are
	 * written.
	 */
	private final boolean removeNciCodes;

	private final String convertedDirectory;
	/**
	 * Holds the Terminology and Codelists sheets. writeFile writes it twice, before and after
	 * rollbackVersion changes its Terminology sheet.
	 */
	private final Workbook ctFile;
	private final Workbook valueListFile;
	private final Study source;
	private final String fileName;

	/**
	 * The fields are assigned before initializeFiles runs because it reads source's description
	 * and publisher and may fall back to fileName for the version. A null description fails there
	 * with NullPointerException.
	 */
	public ExcelConverter(String convertedDirectory, String fileName, Study source, boolean removeNciCodes) {
		this.removeNciCodes = removeNciCodes;
		this.convertedDirectory = convertedDirectory;
		this.source = source;
		this.fileName = fileName;
		ctFile = new XSSFWorkbook(); //CT File
		valueListFile = new XSSFWorkbook(); //Valuelevel File
		initializeFiles();
	}

	/**
	 * Writes the template layout to excel/<ctVersion>.xlsx, creating the folder, and wraps
	 * IOException as unchecked.
	 */
	public void convert() {
		// removeNciCodes is not applied on this path; the template is built from source as it
		// stands.
		var terminologyTemplate = new TerminologyTemplate(source);
		try {
			// createDirectories also succeeds when the folder exists, and the stream from
			// getOutputStream replaces any existing file of the same name.
			Files.createDirectories(getExcelDirectory());
			try (OutputStream output = getOutputStream(getExcelDirectory())) {
				ExcelGenerator.writeToStream(terminologyTemplate, null, output);
			}
		} catch (IOException e) {
			throw new UncheckedIOException(e);
		}
	}

	public void convertOld() {
		Row row;

		//Populate the Code List File
		Sheet sheet = ctFile.getSheet("Codelists");

		// Only the header row exists at this point, so getLastRowNum is 0 and data starts at row
		// 1.
		int rowNum = sheet.getLastRowNum() + 1;
		// Fill Code Lists sheet with CT terms.
		for (CodeList codeList : source.getCodeLists()) {
			// With removeNciCodes set, an OID such as "CL.C123.AGEU" becomes "CL.AGEU" before it
			// is written, and the changed code list is passed back to source through setCodeList.
			if (removeNciCodes) {
				codeList.setOid(removeNCICodeFrom(codeList.getOid()));
				source.setCodeList(codeList);
			}

			// Order restarts at 1 for each code list, numbering its terms in the order
			// getCodelistItems returns them.
			int order = 1;
			for (CodeListItem item : codeList.getCodelistItems()) {
				row = sheet.createRow(rowNum);
				row.createCell(0).setCellValue(codeList.getOid());
				row.createCell(1).setCellValue(codeList.getName());
				row.createCell(2).setCellValue((codeList.isExtensible()) ? "Yes" : "No");
				row.createCell(3).setCellValue(codeList.getCode());
				row.createCell(4).setCellValue(order);
				row.createCell(5).setCellValue(item.getCodedValue());
				row.createCell(6).setCellValue(item.getCode());
				row.createCell(7).setCellValue(item.getPreferredTerm());
				row.createCell(8).setCellValue(item.getDecodedValue());

				// Null synonyms give an empty cell; synonyms A and B give "A, B".
				String synonymsString = ((item.getSynonyms() != null) ? String.join(", ", item.getSynonyms()) : "");

				row.createCell(9).setCellValue(synonymsString);
				row.createCell(10).setCellValue(item.getDefinition());

				order++;
				rowNum++;
			}
		}

		// The filter spans the header and every data row over columns 0 to 10, which are the
		// eleven header columns.
		sheet.setAutoFilter(new CellRangeAddress(sheet.getFirstRowNum(), sheet.getLastRowNum(), 0, 10)); //Filter

		sheet = valueListFile.getSheet("ValueLevel");

		rowNum = sheet.getLastRowNum() + 1;
		//Fill "ValueLevel" sheet with CT terms
		for (ValueList valueList : source.getValueLists()) {
			int order = 1;

			for (Item valueListItem : valueList.getItems()) {
				row = sheet.createRow(rowNum);
				row.createCell(0).setCellValue(order);
				// The value list OID is split on dots: the first part is the dataset and the
				// second the variable, so "QS.QSORRES" gives QS and QSORRES. An OID with no dot
				// throws ArrayIndexOutOfBoundsException here.
				row.createCell(1).setCellValue(valueList.getOid().split("\\.")[0]);
				row.createCell(2).setCellValue(valueList.getOid().split("\\.")[1]);
				row.createCell(3).setCellValue(valueListItem.getWhereClauseOid());

				try{ //Needs handling for when CLI references a missing code list on the input
					// The code list is looked up by the upper-cased OID. If the lookup yields
					// null, or the item has no code list OID, the NullPointerException is caught
					// and a message goes to standard error. Column 4 then gets no cell, but the
					// rest of the row is still written.
					row.createCell(4).setCellValue(source.getCodeList(valueListItem.getCodeListOid().toUpperCase()).getName());
				}
				catch (NullPointerException exception){
					System.err.println(String.format("ValueListItem '%s' references a CodeList that doesn't exist in the CT file '%s'", valueList.getOid(), valueListItem.getCodeListOid()));
				}

				// Data type and length are fixed at text and 200 for every row. Columns 7, 8 and
				// 11 to 17 get empty strings so that each header column has a cell.
				row.createCell(5).setCellValue("text");
				row.createCell(6).setCellValue("200");
				row.createCell(7).setCellValue("");
				row.createCell(8).setCellValue("");
				row.createCell(9).setCellValue(valueListItem.getMandatory());
				row.createCell(10).setCellValue(valueListItem.getCodeListOid());
				row.createCell(11).setCellValue("");
				row.createCell(12).setCellValue("");
				row.createCell(13).setCellValue("");
				row.createCell(14).setCellValue("");
				row.createCell(15).setCellValue("");
				row.createCell(16).setCellValue("");
				row.createCell(17).setCellValue("");

				order++;
				rowNum++;
			}
		}

		sheet.setAutoFilter(new CellRangeAddress(sheet.getFirstRowNum(), sheet.getLastRowNum(), 0, 17));
		sheet = valueListFile.getSheet("WhereClauses");

		rowNum = sheet.getLastRowNum() + 1;
		for (WhereClause whereClause : source.getWhereClauses()) {
			int order = 1;
			for (RangeCheck check : whereClause.getRangeChecks()) {
				// Arrays.toString gives "[A, B]", and the substring below drops the brackets to
				// leave "A, B"; an empty list gives "[]" and so an empty cell.
				final String values = Arrays.toString(check.getValues().toArray());
				row = sheet.createRow(rowNum);
				row.createCell(0).setCellValue(whereClause.getOid());
				row.createCell(1).setCellValue(check.getItemGroupOid());
				row.createCell(2).setCellValue(check.getItemOid());
				row.createCell(3).setCellValue(check.getComparator());
				row.createCell(4).setCellValue(values.substring(1, values.length() - 1));
				order++;
				rowNum++;
			}
		}
		sheet.setAutoFilter(new CellRangeAddress(sheet.getFirstRowNum(), sheet.getLastRowNum(), 0, 4)); //Filter

		// writeFile saves both workbooks and alters the Terminology sheet, so it runs last.
		writeFile();

	}

	private void writeFile() {
		try {
			final String standard;

			// The first match wins, so a name containing both SDTM and QS is filed as SDTM. QS
			// maps to the QRS folder, and a name matching none of these lands under ADaM.
			if (fileName.contains("SDTM"))
				standard = "SDTM";
			else if (fileName.contains("SEND"))
				standard = "SEND";
			else if (fileName.contains("QS"))
				standard = "QRS";
			else if (fileName.contains("Define-XML"))
				standard = "Define-XML";
			else
				standard = "ADaM";

			final Path excelDirectory = getExcelDirectory();
			final Path valuelevelDirectory = excelDirectory.resolve("valuelevel");
			Files.createDirectories(valuelevelDirectory.resolve(standard));
			final Path twoFiveDirectory = excelDirectory.resolve("2.5");
			Files.createDirectories(twoFiveDirectory.resolve(standard));

			// Everything before the first ".odm.xml" becomes the version stem, so "abc.odm.xml"
			// gives "abc"; a name without that suffix is used whole.
			final String ctVersion = fileName.split("\\.odm\\.xml")[0];
			// This first save keeps the Terminology header as initializeFiles built it and writes
			// it to excel/<ctVersion>.xlsx.
			try (OutputStream output = getOutputStream(excelDirectory)) {
				ctFile.write(output);
			}

			final Path valueLevelFile = valuelevelDirectory.resolve(standard).resolve(ctVersion + "-ValueLevel.xlsx");
			try (OutputStream output = Files.newOutputStream(valueLevelFile.toFile().toPath())) {
				valueListFile.write(output);
			}

			//Roll back CT changes
			rollbackVersion();

			// This second save follows rollbackVersion, so the 2.5 copy carries the shorter
			// Terminology header. Moving rollbackVersion before the first save would give both
			// files the short header.
			final Path twoFiveFile = twoFiveDirectory.resolve(standard).resolve(ctVersion + ".xlsx");
			try (OutputStream output = Files.newOutputStream(twoFiveFile.toFile().toPath())) {
				ctFile.write(output);
			}
		} catch (IOException e) {
			// IOException is printed, not thrown, so the caller is not told, and no file after the
			// failing one is written.
			e.printStackTrace();
		}
	}

	/**
	 * Overwrites rows 1 to 4 of the Terminology sheet with name, description, publisher and
	 * version, then deletes rows 5 to 7, leaving five rows.
	 */
	private void rollbackVersion() {
		final Sheet sheet = ctFile.getSheet("Terminology");
		final Matcher matcher = VERSION_DATE_PATTERN.matcher(source.getDescription());
		String type = null;

		// Candidates are tried in list order, and the loop breaks at the first one found in the
		// description. COA, QRS, QS and QS-FT all yield QS-FT. If none match, type stays null and
		// the name cell reads "null-CT".
		for (String string : Arrays.asList("SDTM", "ADaM", "SEND", "QRS", "QS-FT", "QS", "COA")) { //Stops at first match
			if (!source.getDescription().contains(string))
				continue;

			if (Arrays.asList("COA", "QRS", "QS").contains(string))
				type = "QS-FT";
			else
				type = string;

			break;
		}

		Row row = sheet.createRow(1);
		row.createCell(0).setCellValue("TerminologyName");
		row.createCell(1).setCellValue(type + "-CT");
		row = sheet.createRow(2);
		row.createCell(0).setCellValue("TerminologyDescription");
		row.createCell(1).setCellValue(source.getDescription());
		row = sheet.createRow(3);
		row.createCell(0).setCellValue("Publisher");
		row.createCell(1).setCellValue("CDISC");
		row = sheet.createRow(4);
		row.createCell(0).setCellValue("Version");
		// Uses the first date found in the description. Otherwise it takes the ten characters
		// before the last eight of fileName, which is the part just ahead of a trailing
		// ".odm.xml". A file name shorter than 18 characters throws
		// StringIndexOutOfBoundsException.
		row.createCell(1).setCellValue(matcher.find() ? matcher.group(0) : fileName.substring(fileName.length() - 18, fileName.length() - 8));
		sheet.removeRow(sheet.getRow(5)); //Delete remaining header rows
		sheet.removeRow(sheet.getRow(6));
		sheet.removeRow(sheet.getRow(7));
	}

	private void initializeFiles() {
		final String description = source.getDescription();
		String type = null;

		// The checks run in order, so a description containing both SDTM and QS is SDTM. The
		// Define check ignores case, and a description matching nothing leaves type null, which
		// gives the name "null-CT".
		if (description.contains("SDTM"))
			type = "SDTM";
		else if (description.contains("ADaM"))
			type = "ADaM";
		else if (description.contains("SEND"))
			type = "SEND";
		else if (StringUtils.containsIgnoreCase(description, "Def-XML") || StringUtils.containsIgnoreCase(description, "DEFINE-XML"))
			type = "Define-XML";
		else if (Stream.of("QS", "QRS", "QS-FT", "COA").anyMatch(description::contains))
			type = "QRS";

		//Create CT File Header
		Sheet sheet = ctFile.createSheet("Terminology");

		Row row = sheet.createRow(0);
		row.createCell(0).setCellValue("Attribute");
		row.createCell(1).setCellValue("Value");
		row = sheet.createRow(1);
		row.createCell(0).setCellValue("Name");
		row.createCell(1).setCellValue(type + "-CT");
		row = sheet.createRow(2);
		row.createCell(0).setCellValue("Version");
		// The type is passed along because Define-XML takes source's standard version instead of a
		// date.
		final String versionValue = getVersion(type, description);
		row.createCell(1).setCellValue(versionValue);
		row = sheet.createRow(3);
		row.createCell(0).setCellValue("Type");
		row.createCell(1).setCellValue(type);
		row = sheet.createRow(4);
		row.createCell(0).setCellValue("Description");
		row.createCell(1).setCellValue(source.getDescription());
		row = sheet.createRow(5);
		row.createCell(0).setCellValue("Publisher");
		// A blank or missing publisher falls back to the default shown.
		row.createCell(1).setCellValue(StringUtils.defaultIfBlank(source.getPublisher(), "CDISC"));
		// Rows 6 and 7 get labels only. rollbackVersion later deletes rows 5 to 7 for the second
		// save.
		row = sheet.createRow(6);
		row.createCell(0).setCellValue("Base Terminology Name");
		row = sheet.createRow(7);
		row.createCell(0).setCellValue("Base Terminology Version");

		sheet = ctFile.createSheet("Codelists"); //Codelists Sheet
		row = sheet.createRow(0); //Header
		row.createCell(0).setCellValue("ID");
		row.createCell(1).setCellValue("Name");
		row.createCell(2).setCellValue("Extensible");
		row.createCell(3).setCellValue("NCI Codelist Code");
		row.createCell(4).setCellValue("Order");
		row.createCell(5).setCellValue("Term");
		row.createCell(6).setCellValue("NCI Term Code");
		row.createCell(7).setCellValue("NCI Preferred Term");
		row.createCell(8).setCellValue("Decoded Value");
		row.createCell(9).setCellValue("Synonyms");
		row.createCell(10).setCellValue("Definition");

		//Now Editing Column Widths
		sheet.setColumnWidth(0, 2100);
		// Widths are in 1/256ths of a character, so 5100 is about twenty characters.
		sheet.setColumnWidth(1, 5100);
		sheet.setColumnWidth(2, 2858);
		sheet.setColumnWidth(3, 4358);
		sheet.setColumnWidth(4, 1750);
		sheet.setColumnWidth(5, 2323);
		sheet.setColumnWidth(6, 4000);
		sheet.setColumnWidth(7, 3893);
		sheet.setColumnWidth(8, 5000);
		sheet.setColumnWidth(9, 3000);
		sheet.setColumnWidth(10, 2893);

		sheet = valueListFile.createSheet("ValueLevel"); //ValueLevel Sheet

		row = sheet.createRow(0);
		row.createCell(0).setCellValue("Order");
		row.createCell(1).setCellValue("Dataset");
		row.createCell(2).setCellValue("Variable");
		row.createCell(3).setCellValue("Where Clause");
		row.createCell(4).setCellValue("Description");
		row.createCell(5).setCellValue("Data Type");
		row.createCell(6).setCellValue("Length");
		row.createCell(7).setCellValue("Significant Digits");
		row.createCell(8).setCellValue("Format");
		row.createCell(9).setCellValue("Mandatory");
		row.createCell(10).setCellValue("Codelist");
		row.createCell(11).setCellValue("Codelist Expected");
		row.createCell(12).setCellValue("Expected Codelist ID");
		row.createCell(13).setCellValue("Expected Codelist Name");
		row.createCell(14).setCellValue("Origin");
		row.createCell(15).setCellValue("Method");
		row.createCell(16).setCellValue("Predecessor");
		row.createCell(17).setCellValue("Comment");

		sheet = valueListFile.createSheet("WhereClauses"); //WhereClauses Sheet

		row = sheet.createRow(0);
		row.createCell(0).setCellValue("ID");
		row.createCell(1).setCellValue("Dataset");
		row.createCell(2).setCellValue("Variable");
		row.createCell(3).setCellValue("Comparator");
		row.createCell(4).setCellValue("Value");

		// setStyling reads row 0 of every sheet, so it must run after all four headers exist; a
		// sheet without row 0 would throw NullPointerException there.
		setStyling();
	}

	private String getVersion(final String type, final String description) {
		if (StringUtils.equals(type, DEFINE_XML_TYPE))
			return source.getStandardVersion();

		final Matcher matcher = VERSION_DATE_PATTERN.matcher(description);
		if (matcher.find()) {
			return matcher.group(0);
		} else {
			// Falls back to the ten characters before a trailing ".odm.xml", as rollbackVersion
			// does.
			return fileName.substring(fileName.length() - 18, fileName.length() - 8);
		}
	}

	/**
	 * Fonts and styles are created separately for each workbook because a POI cell style belongs
	 * to the workbook that made it.
	 */
	private void setStyling() {
		Font enterpriseFont = ctFile.createFont();
		enterpriseFont.setBold(true);
		enterpriseFont.setFontName("Calibri");

		XSSFCellStyle enterpriseStyle = (XSSFCellStyle) ctFile.createCellStyle();

		enterpriseStyle.setFillForegroundColor(new XSSFColor(new Color(255, 153, 0), null)); //XSSFColor = orange
		enterpriseStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		enterpriseStyle.setFont(enterpriseFont);

		for (int i = 0; i < ctFile.getNumberOfSheets(); i++) {
			final Sheet sheet = ctFile.getSheetAt(i);
			// Freezes the header row so it stays visible while scrolling.
			sheet.createFreezePane(0, 1, 0, 1);
			sheet.setZoom(125);
			final Row row = sheet.getRow(0); //First Row

			// getLastCellNum is one past the last cell index, so the loop styles each header cell,
			// eleven of them on Codelists.
			for (short cellNum = 0; cellNum < row.getLastCellNum(); cellNum++) {
				row.getCell(cellNum).setCellStyle(enterpriseStyle);
			}
		}

		enterpriseFont = valueListFile.createFont();
		enterpriseFont.setBold(true);
		enterpriseFont.setFontName("Calibri");

		final Font blackCellFont = valueListFile.createFont();
		blackCellFont.setBold(true);
		blackCellFont.setFontName("Calibri");
		blackCellFont.setColor(IndexedColors.WHITE.index);

		enterpriseStyle = (XSSFCellStyle) valueListFile.createCellStyle();
		enterpriseStyle.setFillForegroundColor(new XSSFColor(new Color(255, 153, 0), null));
		enterpriseStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		enterpriseStyle.setFont(enterpriseFont);

		final XSSFCellStyle blackCells = (XSSFCellStyle) valueListFile.createCellStyle();
		blackCells.setFillForegroundColor(new XSSFColor(new Color(0, 0, 0), null));
		blackCells.setFillPattern(FillPatternType.SOLID_FOREGROUND);
		blackCells.setFont(blackCellFont);

		for (int i = 0; i < valueListFile.getNumberOfSheets(); i++) {
			final Sheet sheet = valueListFile.getSheetAt(i);
			sheet.createFreezePane(0, 1, 0, 1);
			sheet.setZoom(125);
			final Row row = sheet.getRow(0);

			for (short cellNum = 0; cellNum < row.getLastCellNum(); cellNum++) {
				// On ValueLevel, columns 11 to 13 (Codelist Expected, Expected Codelist ID,
				// Expected Codelist Name) get a black fill with white text. WhereClauses has only
				// five header cells, so all of its headers are orange.
				if (cellNum != 11 && cellNum != 12 && cellNum != 13) {
					row.getCell(cellNum).setCellStyle(enterpriseStyle);
				} else {
					row.getCell(cellNum).setCellStyle(blackCells);
				}
			}
		}
	}

	private String removeNCICodeFrom(String string) {
		// The first pass deletes each dot-prefixed code such as ".C123". The second deletes any
		// remaining C-plus-digits followed by a dot, so "C123.AGEU" becomes "AGEU". Neither
		// pattern is anchored, so matches inside longer names are removed too.
		return string.replaceAll("(\\.C\\d+)", "").replaceAll("C\\d+\\.", "");
	}


	/**
	 * The stream targets <ctVersion>.xlsx in the given folder, and the caller must close it, as
	 * both callers do with try-with-resources. An I/O failure surfaces as a RuntimeException.
	 */
	private OutputStream getOutputStream(Path Excel) {
		OutputStream output;
		final String ctVersion = fileName.split("\\.odm\\.xml")[0];
		final Path codeListFile = Excel.resolve(ctVersion + ".xlsx");
		try {
			output = Files.newOutputStream(codeListFile.toFile().toPath());
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return output;
	}

	private Path getExcelDirectory() {
		// Resolves "excel" next to convertedDirectory, so "out/converted" gives "out/excel". A
		// path with no parent, such as "converted", makes getParent return null and throws
		// NullPointerException.
		return Paths.get(convertedDirectory).getParent().resolve("excel");
	}
}
