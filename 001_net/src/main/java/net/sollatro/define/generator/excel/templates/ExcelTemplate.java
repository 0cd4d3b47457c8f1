/*
 * Contract for a named recipe that supplies the ordered sheets of a generated workbook.
 */
package net.sollatro.define.generator.excel.templates;

import java.util.Collection;

import net.sollatro.define.generator.excel.sheets.ExcelSheet;

public interface ExcelTemplate {
    Collection<ExcelSheet> getSheets();
    String getName();
}
