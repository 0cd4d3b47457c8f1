package net.sollatro.drawsome.excel;

/**
 * This enum has no fields, so a value is identified only by its name and declaration order.
 */
public enum ExcelVerticalAlignment {
	/**
	 * Aligns cell contents to the top of the cell.
	 */
	TOP,
	
	/**
	 * Centers cell contents vertically within the cell.
	 */
	CENTER,
	
	/**
	 * Aligns cell contents to the bottom of the cell.
	 */
	BOTTOM,
	
	/**
	 * Justifies cell contents vertically within the cell.
	 */
	JUSTIFY,
	
	/**
	 * Distributes cell contents vertically within the cell.
	 */
	DISTRIBUTED
}
