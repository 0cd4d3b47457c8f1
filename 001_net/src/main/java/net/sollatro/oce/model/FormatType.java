/*
 * Each constant maps to the engine's FileType; SPEC and EXCEL share FileType.EXCEL, so only the
 * constant, not getFileType, tells a define spec from a dataset workbook.
 */
package net.sollatro.oce.model;

import net.belvelor.core.model.FileType;

/**
 * The formats of sources and outputs, named as the CLI takes them.
 */
public enum FormatType {
	XPT(FileType.XPORT),
	DATASET_XML(FileType.DATASET_XML),
	DATASET_JSON(FileType.DATASET_JSON),
	CSV(FileType.CSV),
	DELIMITED(FileType.DELIMITED),
	EXCEL(FileType.EXCEL),
	DEFINE(FileType.DEFINE),
	/**
	 * An Excel define spec (as opposed to EXCEL, datasets as workbooks).
	 */
	SPEC(FileType.EXCEL),
	JSON(FileType.JSON);

	private final FileType fileType;

	FormatType(FileType fileType) {
		this.fileType = fileType;
	}

	public FileType getFileType() {
		return fileType;
	}
}
