/*
 * Attaches a hyperlink to a POI cell, using the inherited type, address and label. The link is
 * made through the workbook's CreationHelper so that it matches the workbook's file format.
 * Exporter-specific post-processors receive the link after it has been set on the cell.
 */
package net.sollatro.drawsome.excel.poi;

import java.util.function.Consumer;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.excel.ExcelHyperlinkBuilder;
import net.sollatro.drawsome.excel.ExcelHyperlinkType;

import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CreationHelper;
import org.apache.poi.ss.usermodel.Hyperlink;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.Workbook;

@SuppressWarnings("Duplicates")
final class PoiExcelHyperlinkBuilder extends ExcelHyperlinkBuilder {

	PoiExcelHyperlinkBuilder(@Nonnull ExcelHyperlinkType type) {
		super(type);
	}

	void addTo(@Nonnull Cell cell) {

		// If the cell has no row, sheet or workbook, the method returns without adding a link and
		// without running the post-processors.
		Row row = cell.getRow();
		if (row == null) {
			return;
		}
		Sheet sheet = row.getSheet();
		if (sheet == null) {
			return;
		}
		Workbook workbook = sheet.getWorkbook();
		if (workbook == null) {
			return;
		}

		CreationHelper creationHelper = workbook.getCreationHelper();

		// generate the hyperlink

		HyperlinkType hyperlinkType = getHyperlinkType(type);
		Hyperlink hyperlink = creationHelper.createHyperlink(hyperlinkType);
		hyperlink.setAddress(address);
		hyperlink.setLabel(label);
		cell.setHyperlink(hyperlink);

		// set exporter-specific properties

		for (Consumer<Object> processor : postProcessors) {
			processor.accept(hyperlink);
		}
	}

	@Nonnull
	private static HyperlinkType getHyperlinkType(@Nonnull ExcelHyperlinkType type) {
		switch (type) {
			case URL:
				return HyperlinkType.URL;
			case EMAIL:
				return HyperlinkType.EMAIL;
			case DOCUMENT:
				return HyperlinkType.DOCUMENT;
			case FILE:
				return HyperlinkType.FILE;
		}
		// NONE covers any type not listed above.
		return HyperlinkType.NONE;
	}
}
