/*
 * ParsingMonitor whose callbacks do nothing; ExcelParser substitutes it when no monitor is passed.
 */
package net.sollatro.parsing.excel;

public class BlankParsingMonitor implements ParsingMonitor {
    @Override
    public void onComplete() {
    }

    @Override
    public void onStart() {
    }

    @Override
    public void onParse(String sheetName) {
    }
}
