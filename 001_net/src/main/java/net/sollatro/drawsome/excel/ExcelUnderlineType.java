package net.sollatro.drawsome.excel;

/**
 * A value indicating how a given cell should be underlined.
 * 
 * <p>{@link #SINGLE} and {@link #DOUBLE} specify the use of either a single or double underline (respectively);
 * {@link #NONE} as the name suggests specifies that there is no underline.</p>
 */
public enum ExcelUnderlineType {
	/**
	 * NONE lets a style state "no underline" explicitly rather than leaving it unset.
	 */
	NONE,
	SINGLE,
	DOUBLE
}
