package net.sollatro.parsing.excel;

import java.util.Set;

/**
 * Per sheet, parse() runs once per data row, then onEmptySheet() if no row was parsed, then
 * complete() exactly once.
 */
public interface ExcelSheetParser<T> {

    /**
     * Gets the {@link Set} of column headers to parse
     * 
     * @return set of column headers to parse
     */
    public Set<String> getColumns();

    /**
     * Gets the {@link Set} of required column headers. These
     * by definition must also be listed in {@link #getColumns()}
     * @return set of required column headers. These
     *     by definition must also be listed in {@link #getColumns()}
     */
    public Set<String> getRequiredColumns();

    /**
     * Parse a row with the provided context
     * 
     * @param row row to be parsed
     * @param context callback context to be used to build information
     */
    public void parse(NamedRow row, T context);

    /**
     * Callback that is invoked when the sheet has been visited once.
     * 
     * @param context callback context that can be used to build the parsing information
     */
    public void complete(T context);

    /**
     * Callback that is invoked when the sheet was seen but no data was parsed
     * @param context callback context that can be used to build the parsing information
     */
    default public void onEmptySheet(T context) {
        // no additional action
    }

    /**
     * Indicates if the columns should be accepted even if not set by {@link #getColumns()}
     * @return if the columns should be accepted even if not set by {@link #getColumns()}
     */
    default public boolean isDynamicHeader() {
        // When true, header columns not in getColumns() are still mapped, under their lower-cased
        // name.
        return false;
    }

    /**
     * Indicates if the header record has data that should be parsed. Most of the time
     * the header is tossed out as it's just headers. Sub-classes can indicate override
     * this method to indicate the first row is actually parseable information if row
     * order is really important
     * @return if the header record has data that should be parsed
     */
    default public boolean isHeaderData() {
        // When false, the first non-blank row is dropped as the header; when true, it is passed to
        // parse() like any other row.
        return false;
    }
}
