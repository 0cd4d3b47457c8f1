/*
 * Creates POI fonts from the library's font settings, starting from Calibri at 11 points. Each
 * builder makes at most one Font per workbook and returns that same instance on later calls,
 * because every createFont call adds a new font to the workbook. Colour is written in the form
 * each format supports: exact ARGB for XLSX fonts and the nearest palette index for XLS.
 */
package net.sollatro.drawsome.excel.poi;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.excel.ExcelFontBuilder;
import net.sollatro.drawsome.excel.ExcelUnderlineType;

import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;

@SuppressWarnings("Duplicates")
final class PoiExcelFontBuilder extends ExcelFontBuilder {

	// fonts already generated, cached per workbook

	@Nonnull private final Map<Workbook, Font> generatedFonts = new HashMap<>();

	PoiExcelFontBuilder() {
		this.fontName = "Calibri";
		this.heightInPoints = 11;
	}

	@Nonnull
	Font getOrAdd(@Nonnull Workbook workbook) {
		// The first call for a workbook creates and caches the font, and later calls for that
		// workbook return the cached instance.
		return generatedFonts.computeIfAbsent(workbook, this::generateFont);
	}

	// generate a new font instance for a specific workbook

	@Nonnull
	private Font generateFont(@Nonnull Workbook workbook) {
		Font font = workbook.createFont();
		font.setFontName(fontName);
		setFontColor(workbook, font);
		font.setFontHeightInPoints((short)heightInPoints);
		font.setBold(bold);
		font.setItalic(italic);
		font.setUnderline(getUnderlineType(underline));

		// set exporter-specific properties

		for (Consumer<Object> processor : postProcessors) {
			// Post-processors run after every standard property is set, so they can override any
			// of them.
			processor.accept(font);
		}

		return font;
	}

	private void setFontColor(@Nonnull Workbook workbook, @Nonnull Font font) {
		// A font that is not an XSSFFont, in a workbook that is not an HSSFWorkbook, keeps POI's
		// default colour.
		if (font instanceof XSSFFont) {
			XSSFColor color = PoiExcelColors.getXSSFColor(fontColor);
			((XSSFFont)font).setColor(color);
		}
		else if (workbook instanceof HSSFWorkbook) {
			HSSFWorkbook hWorkbook = (HSSFWorkbook)workbook;
			HSSFColor color = PoiExcelColors.getHSSFColor(hWorkbook, fontColor);
			font.setColor(color.getIndex());
		}
	}

	private byte getUnderlineType(@Nonnull ExcelUnderlineType type) {
		switch (type) {
			case SINGLE:
				return Font.U_SINGLE;
			case DOUBLE:
				return Font.U_DOUBLE;
		}
		// Any underline type other than SINGLE or DOUBLE maps to no underline.
		return Font.U_NONE;
	}
}
