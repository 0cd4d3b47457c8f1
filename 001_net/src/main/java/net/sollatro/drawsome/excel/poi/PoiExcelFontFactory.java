/*
 * Exposes existing POI fonts as read-only ExcelFont views. A font is looked up by workbook and
 * index, and the workbook type picks the wrapper. XLSX fonts read their colour directly, while XLS
 * fonts store only a palette index, so their wrapper also keeps the workbook in order to resolve
 * it. Workbooks of other types and missing fonts give null.
 */
package net.sollatro.drawsome.excel.poi;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.excel.ExcelColor;
import net.sollatro.drawsome.excel.ExcelFont;
import net.sollatro.drawsome.excel.ExcelUnderlineType;

import org.apache.poi.hssf.usermodel.HSSFFont;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

@SuppressWarnings("Duplicates")
final class PoiExcelFontFactory {

	private PoiExcelFontFactory() {
	}

	@Nullable
	static ExcelFont newInstance(@Nullable Workbook workbook, int fontIndex) {
		if (workbook instanceof XSSFWorkbook) {
			XSSFWorkbook xWorkbook = (XSSFWorkbook)workbook;
			XSSFFont font = xWorkbook.getFontAt(fontIndex);
			return (font == null) ? null : new XssfFont(font);
		}
		if (workbook instanceof HSSFWorkbook) {
			HSSFWorkbook hWorkbook = (HSSFWorkbook)workbook;
			HSSFFont font = hWorkbook.getFontAt(fontIndex);
			return (font == null) ? null : new HssfFont(hWorkbook, font);
		}
		return null;
	}

	@Nullable
	static ExcelFont newInstance(@Nullable XSSFFont font) {
		return (font == null) ? null : new XssfFont(font);
	}

	/**
	 * The shared getters read straight through the POI Font interface, so only the colour lookup
	 * differs between formats.
	 */
	private abstract static class BaseExcelFont implements ExcelFont {

		@Nonnull private final Font font;

		private BaseExcelFont(@Nonnull Font font) {
			this.font = font;
		}

		@Nonnull
		public String getFontName() {
			return font.getFontName();
		}

		public int getHeightInPoints() {
			// POI returns the point height as a short, which is widened to int here.
			return font.getFontHeightInPoints();
		}

		public boolean isBold() {
			return font.getBold();
		}

		public boolean isItalic() {
			return font.getItalic();
		}

		@Nonnull
		public ExcelUnderlineType getUnderline() {
			byte value = font.getUnderline();
			// Any other POI underline kind, such as the accounting styles, maps to NONE.
			switch (value) {
				case Font.U_SINGLE:
					return ExcelUnderlineType.SINGLE;
				case Font.U_DOUBLE:
					return ExcelUnderlineType.DOUBLE;
			}
			return ExcelUnderlineType.NONE;
		}
	}

	private static final class XssfFont extends BaseExcelFont {
		/**
		 * Kept as an XSSFFont because getXSSFColor is not part of the Font interface.
		 */
		@Nonnull private final XSSFFont font;

		private XssfFont(@Nonnull XSSFFont font) {
			super(font);
			this.font = font;
		}

		@Nullable
		public ExcelColor getColor() {
			XSSFColor color = font.getXSSFColor();
			return PoiExcelColors.toExcelColor(color);
		}
	}

	private static final class HssfFont extends BaseExcelFont {
		@Nonnull private final HSSFWorkbook workbook;
		@Nonnull private final HSSFFont font;

		private HssfFont(@Nonnull HSSFWorkbook workbook, @Nonnull HSSFFont font) {
			super(font);
			this.workbook = workbook;
			this.font = font;
		}

		@Nullable
		public ExcelColor getColor() {
			// The workbook's palette turns the font's stored colour index into an RGB triplet.
			HSSFColor color = font.getHSSFColor(workbook);
			return PoiExcelColors.toExcelColor(color);
		}
	}
}
