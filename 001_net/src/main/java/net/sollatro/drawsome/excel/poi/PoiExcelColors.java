/*
 * Converts colours between the library's ExcelColor and POI's two colour models. ExtendedColor
 * carries ARGB bytes directly and is used by XLSX, while HSSFColor is an entry in an XLS palette.
 * Reading returns null for anything it cannot interpret, and writing an XLS colour picks the
 * nearest palette entry.
 */
package net.sollatro.drawsome.excel.poi;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.excel.ExcelColor;

import org.apache.poi.hssf.usermodel.HSSFPalette;
import org.apache.poi.hssf.usermodel.HSSFWorkbook;
import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.Color;
import org.apache.poi.ss.usermodel.ExtendedColor;
import org.apache.poi.xssf.usermodel.DefaultIndexedColorMap;
import org.apache.poi.xssf.usermodel.XSSFColor;

final class PoiExcelColors {

	private PoiExcelColors() {
	}

	@Nullable
	static ExcelColor toExcelColor(@Nonnull Color color) {
		// Any other Color implementation gives null.
		if (color instanceof ExtendedColor) {
			return toExcelColor((ExtendedColor)color);
		}
		if (color instanceof HSSFColor) {
			return toExcelColor((HSSFColor)color);
		}
		return null;
	}

	@Nullable
	static ExcelColor toExcelColor(@Nullable ExtendedColor color) {
		byte[] argb = (color == null) ? null : color.getARGB();
		if ((argb != null) && (argb.length == 4)) {
			// getARGB puts alpha first, so bytes 1 to 3 are red, green and blue, and byte 0, the
			// alpha, is passed last.
			return new ExcelColor(argb[1], argb[2], argb[3], argb[0]);
		}
		return null;
	}

	@Nullable
	static ExcelColor toExcelColor(@Nullable HSSFColor color) {
		short[] rgb = (color == null) ? null : color.getTriplet();
		if ((rgb != null) && (rgb.length == 3)) {
			// Triplet parts are shorts from 0 to 255, and the byte cast keeps the low 8 bits, so
			// 200 becomes -56 with the same bit pattern.
			return new ExcelColor((byte)rgb[0], (byte)rgb[1], (byte)rgb[2]);
		}
		return null;
	}

	@Nonnull
	static XSSFColor getXSSFColor(@Nonnull ExcelColor color) {
		byte[] argb = {color.getAlpha(), color.getRed(), color.getGreen(), color.getBlue()};
		return new XSSFColor(argb, new DefaultIndexedColorMap());
	}

	@Nonnull
	static HSSFColor getHSSFColor(@Nonnull HSSFWorkbook workbook, @Nonnull ExcelColor color) {
		HSSFPalette palette = workbook.getCustomPalette();
		// XLS can only use palette colours, so the closest existing entry is used, and the
		// automatic colour is used when none is found.
		HSSFColor hColor = palette.findSimilarColor(color.getRed(), color.getGreen(), color.getBlue());
		if (hColor == null) {
			hColor = HSSFColor.HSSFColorPredefined.AUTOMATIC.getColor();
		}
		return hColor;
	}
}
