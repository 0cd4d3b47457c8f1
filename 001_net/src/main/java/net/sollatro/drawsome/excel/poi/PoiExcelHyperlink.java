/*
 * Presents an existing POI hyperlink through the library's read interface and translates POI's
 * link type into ExcelHyperlinkType.
 */
package net.sollatro.drawsome.excel.poi;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.excel.ExcelHyperlink;
import net.sollatro.drawsome.excel.ExcelHyperlinkType;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.usermodel.Hyperlink;

@SuppressWarnings("Duplicates")
final class PoiExcelHyperlink implements ExcelHyperlink {

	@Nonnull private final Hyperlink hyperlink;

	PoiExcelHyperlink(@Nonnull Hyperlink hyperlink) {
		this.hyperlink = hyperlink;
	}

	@Nonnull
	public String getAddress() {
		return hyperlink.getAddress();
	}

	@Nullable
	public String getLabel() {
		return hyperlink.getLabel();
	}

	@Nonnull
	public ExcelHyperlinkType getType() {
		HyperlinkType type = hyperlink.getType();
		// A missing type, and any POI type without a counterpart, map to NONE.
		if (type == null) {
			return ExcelHyperlinkType.NONE;
		}
		switch (type) {
			case DOCUMENT:
				return ExcelHyperlinkType.DOCUMENT;
			case EMAIL:
				return ExcelHyperlinkType.EMAIL;
			case FILE:
				return ExcelHyperlinkType.FILE;
			case URL:
				return ExcelHyperlinkType.URL;
		}
		return ExcelHyperlinkType.NONE;
	}
}
