package net.sollatro.drawsome.excel;

import javax.annotation.Nonnull;

public enum ExcelVersion {
	/**
	 * The document will use the Excel 97 format, such as "document.xls".
	 */
	EXCEL_97(ExcelVersion.EXCEL_97_VERSION_LITERAL),
	
	/**
	 * The document will use the Excel 2007 format, such as "document.xlsx"
	 */
	EXCEL_2007(ExcelVersion.EXCEL_2007_VERSION_LITERAL);
	
	/**
	 * These are compile-time constants, so the qualified references in the constant arguments
	 * above are inlined rather than read before assignment.
	 */
	private static final String EXCEL_97_VERSION_LITERAL = "1997";
	private static final String EXCEL_2007_VERSION_LITERAL = "2007";
	
	@Nonnull
	private final String literal;
	
	private ExcelVersion(@Nonnull String literal) {
		this.literal = literal;
	}
	
	@Nonnull
	public String getLiteral() {
		return literal;
	}
}
