/*
 * Builds an Excel workbook from a template's sheets and writes it to a stream. writeToStream asks
 * writeToWorkbook for a filled workbook, which picks the workbook kind from the options, wraps it
 * in one WorkbookContext and lets each sheet render itself in collection order.
 */
package net.sollatro.define;

import java.io.IOException;
import java.io.OutputStream;
import java.util.Collection;

import net.sollatro.define.generator.excel.WorkbookContext;
import net.sollatro.define.generator.excel.sheets.ExcelSheet;
import net.sollatro.define.generator.excel.templates.ExcelTemplate;

import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.streaming.SXSSFWorkbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

/**
 * Writes the sheets of an Excel template into a workbook, each sheet rendering itself.
 */
public class ExcelGenerator
{
  /**
   * Closes the workbook but leaves the caller's stream open. Null options mean all defaults.
   */
  public static void writeToStream(ExcelTemplate template, ExcelGeneratorOptions options, OutputStream outputStream)
    throws IOException
  {
    // Try-with-resources closes the workbook even when write throws.
    try (Workbook workbook = writeToWorkbook(template.getSheets(), options)) {
      workbook.write(outputStream);
    }
  }

  /**
   * Renders the sheets in order into a new workbook: a streaming one when the options ask for the
   * streaming API.
   */
  protected static Workbook writeToWorkbook(Collection<ExcelSheet> sheets, ExcelGeneratorOptions options)
  {
    // Null options are replaced by a default-built object, so getUseStreamingAPI below never runs
    // on null.
    if (options == null)
      options = ExcelGeneratorOptions.builder().build();

    Workbook workbook = options.getUseStreamingAPI() ? new SXSSFWorkbook() : new XSSFWorkbook();
    // The same context instance is handed to every sheet in turn.
    WorkbookContext context = WorkbookContext.newInstance(workbook);
    for (ExcelSheet sheet : sheets)
      sheet.render(context);
    return workbook;
  }
}
