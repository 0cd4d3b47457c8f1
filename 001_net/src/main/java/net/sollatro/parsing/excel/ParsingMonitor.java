package net.sollatro.parsing.excel;

/**
 * The primary interface that will be the callback for
 * when parsing starts, happens, and completes
 */
public interface ParsingMonitor {

    /**
     * Callback invoked when parsing begins
     */
    public void onStart();

    /**
     * Callback invoked when parsing a sheet
     * 
     * @param sheetName the name of the sheet currently being processed
     */
    public void onParse(String sheetName);

    /**
     * Callback invoked when parsing completes
     */
    public void onComplete();
}
