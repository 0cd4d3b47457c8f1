/*
 * Presents a POI CellStyle through the library's ExcelStyle interface. Each getter reads the
 * wrapped style and translates POI enums, colors and fonts into the library's own types. XSSF
 * styles give fonts and border colors as objects, while other styles give them as indices, which
 * is why a workbook may be kept next to the style. Values that cannot be mapped fall back to
 * defaults: a NONE border, GENERAL horizontal alignment, BOTTOM vertical alignment, and an empty
 * ExcelColor for a missing border color.
 */
package net.sollatro.drawsome.excel.poi;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.excel.BorderLocation;
import net.sollatro.drawsome.excel.BorderType;
import net.sollatro.drawsome.excel.ExcelBorder;
import net.sollatro.drawsome.excel.ExcelColor;
import net.sollatro.drawsome.excel.ExcelFont;
import net.sollatro.drawsome.excel.ExcelHorizontalAlignment;
import net.sollatro.drawsome.excel.ExcelStyle;
import net.sollatro.drawsome.excel.ExcelVerticalAlignment;

import org.apache.poi.hssf.util.HSSFColor;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.Color;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFColor;

final class PoiExcelStyle implements ExcelStyle {
	/**
	 * Needed only to resolve a font index for non-XSSF styles.
	 */
	@Nullable private final Workbook workbook;
	@Nonnull private final CellStyle style;

	PoiExcelStyle(@Nullable Workbook workbook, @Nonnull CellStyle style) {
		this.workbook = workbook;
		this.style = style;
	}

	@Nonnull
	CellStyle getStyle() {
		return style;
	}

	@Nullable
	@Override
	public ExcelFont getFont() {
		// An XSSF style returns its font directly; other styles only hold a font index, which is
		// looked up through the workbook.
		if (style instanceof XSSFCellStyle) {
			XSSFCellStyle xStyle = (XSSFCellStyle) style;
			return PoiExcelFontFactory.newInstance(xStyle.getFont());
		}
		else {
			return PoiExcelFontFactory.newInstance(workbook, style.getFontIndexAsInt());
		}
	}

	@Nullable
	@Override
	public ExcelColor getFillBackgroundColor() {
		Color color = style.getFillBackgroundColorColor();
		return PoiExcelColors.toExcelColor(color);
	}

	@Nullable
	@Override
	public ExcelColor getFillForegroundColor() {
		Color color = style.getFillForegroundColorColor();
		return PoiExcelColors.toExcelColor(color);
	}

	@Nonnull
	@Override
	public ExcelBorder getBorder(@Nonnull BorderLocation location) {
		BorderStyle borderStyle = getBorderStyle(location);
		BorderType borderType = getBorderType(borderStyle);
		ExcelColor borderColor = getBorderColor(location);

		return new ExcelBorder(borderType, borderColor);
	}

	@Nonnull
	private BorderStyle getBorderStyle(@Nonnull BorderLocation location) {
		switch (location) {
			case TOP:
				return style.getBorderTop();
			case RIGHT:
				return style.getBorderRight();
			case BOTTOM:
				return style.getBorderBottom();
			case LEFT:
				return style.getBorderLeft();
			default:
				// Covers any location other than the four sides.
				return BorderStyle.NONE;
		}
	}

	@Nonnull
	private static BorderType getBorderType(@Nonnull BorderStyle style) {
		switch (style) {
			case THIN: return BorderType.THIN;
			case MEDIUM: return BorderType.MEDIUM;
			case DASHED: return BorderType.DASHED;
			case DOTTED: return BorderType.DOTTED;
			case THICK: return BorderType.THICK;
			case DOUBLE: return BorderType.DOUBLE;
			case HAIR: return BorderType.HAIR;
			case MEDIUM_DASHED: return BorderType.MEDIUM_DASHED;
			case DASH_DOT: return BorderType.DASH_DOT;
			case MEDIUM_DASH_DOT: return BorderType.MEDIUM_DASH_DOT;
			case DASH_DOT_DOT: return BorderType.DASH_DOT_DOT;
			case MEDIUM_DASH_DOT_DOT: return BorderType.MEDIUM_DASH_DOT_DOT;
			case SLANTED_DASH_DOT: return BorderType.SLANTED_DASH_DOT;
			// Covers NONE and any POI style not listed above.
			default: return BorderType.NONE;
		}
	}

	@Nullable
	private ExcelColor getBorderColor(@Nonnull BorderLocation location) {
		if (style instanceof XSSFCellStyle) {
			XSSFCellStyle xStyle = (XSSFCellStyle) style;

			XSSFColor xColor = getXssfColor(xStyle, location);
			// A missing color becomes an empty ExcelColor, not null.
			return (xColor == null) ? new ExcelColor() : PoiExcelColors.toExcelColor(xColor);
		}
		else {
			int index = getHssfColorIndex(style, location);
			// Example: a location that is not a side gives -1 and so no color; an index missing
			// from HSSFColor's index table also gives null. Either way an empty ExcelColor is
			// returned.
			HSSFColor color = (index == -1) ? null : HSSFColor.getIndexHash().get(index);
			return (color == null) ? new ExcelColor() : PoiExcelColors.toExcelColor(color);
		}
	}

	@Nullable
	private XSSFColor getXssfColor(@Nonnull XSSFCellStyle style, @Nonnull BorderLocation location) {
		switch (location) {
			case TOP:
				return style.getTopBorderXSSFColor();
			case RIGHT:
				return style.getRightBorderXSSFColor();
			case BOTTOM:
				return style.getBottomBorderXSSFColor();
			case LEFT:
				return style.getLeftBorderXSSFColor();
			default:
				return null;
		}
	}

	private int getHssfColorIndex(@Nonnull CellStyle style, @Nonnull BorderLocation location) {
		switch (location) {
			case TOP:
				// POI returns these indices as short, which widens to int here.
				return style.getTopBorderColor();
			case RIGHT:
				return style.getRightBorderColor();
			case BOTTOM:
				return style.getBottomBorderColor();
			case LEFT:
				return style.getLeftBorderColor();
			default:
				return -1;
		}
	}

	@Override
	public boolean isTextWrapped() {
		return style.getWrapText();
	}

	@Override
	public boolean isHidden() {
		return style.getHidden();
	}

	@Nonnull
	@Override
	public ExcelHorizontalAlignment getHorizontalAlignment() {
		HorizontalAlignment alignment = style.getAlignment();
		if (alignment == null) {
			// A style with no alignment set reads as GENERAL.
			return ExcelHorizontalAlignment.GENERAL;
		}

		switch (alignment) {
			case LEFT: return ExcelHorizontalAlignment.LEFT;
			case CENTER: return ExcelHorizontalAlignment.CENTER;
			case RIGHT: return ExcelHorizontalAlignment.RIGHT;
			case FILL: return ExcelHorizontalAlignment.FILL;
			case JUSTIFY: return ExcelHorizontalAlignment.JUSTIFY;
			// POI's CENTER_SELECTION is the library's CENTER_ACROSS_SELECTION.
			case CENTER_SELECTION: return ExcelHorizontalAlignment.CENTER_ACROSS_SELECTION;
			case DISTRIBUTED: return ExcelHorizontalAlignment.DISTRIBUTED;
			// GENERAL and any value not listed above fall through to here.
			default: return ExcelHorizontalAlignment.GENERAL;
		}
	}

	@Nonnull
	@Override
	public ExcelVerticalAlignment getVerticalAlignment() {
		VerticalAlignment alignment = style.getVerticalAlignment();
		if (alignment == null) {
			return ExcelVerticalAlignment.BOTTOM;
		}

		switch (alignment) {
			case TOP: return ExcelVerticalAlignment.TOP;
			case CENTER: return ExcelVerticalAlignment.CENTER;
			case JUSTIFY: return ExcelVerticalAlignment.JUSTIFY;
			case DISTRIBUTED: return ExcelVerticalAlignment.DISTRIBUTED;
			// POI's BOTTOM and any value not listed above map to BOTTOM.
			default: return ExcelVerticalAlignment.BOTTOM;
		}
	}
}
