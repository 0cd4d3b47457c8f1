package net.sollatro.drawsome.excel;

/**
 * Kinds of link target. NONE lets a type be given without describing a target.
 */
public enum ExcelHyperlinkType {
    /**
     * Used to indicate that the hyperlink is not a hyperlink.
     */
    NONE,

    /**
     * Used to indicate that the hyperlink links to a specific
     * location within the current workbook.
     */
    DOCUMENT,

    /**
     * Used to indicate that the hyperlink links to an email
     * address or mailto link.
     */
    EMAIL,

    /**
     * Used to indicate that the hyperlink links to a file on
     * the filesystem.
     */
    FILE,

    /**
     * Used to indicate that the hyperlink links to a resource via
     * a URL (e.g. HTTP)
     */
    URL,
}
