/*
 * Writes a parsed spec or an Excel template out as a workbook, either to a caller's stream or to a
 * timestamped .xlsx file in a directory. The ParsedSpec paths wrap the spec in a
 * SpecDefaultTemplate and turn its sheets into a workbook through the inherited writeToWorkbook.
 * The template path reaches the same step through generateWorkbook.
 */
package net.sollatro.define;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.time.LocalDate;
import java.time.LocalTime;
import java.util.Collection;

import net.sollatro.define.generator.excel.sheets.ExcelSheet;
import net.sollatro.define.generator.excel.templates.ExcelTemplate;
import net.sollatro.define.generator.excel.templates.SpecDefaultTemplate;
import net.sollatro.define.parsers.excel.models.ParsedSpec;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.Workbook;

public class SpecExcelGenerator extends ExcelGenerator
{
  @Deprecated
  public static void writeToStream(ParsedSpec spec, OutputStream outputStream) throws IOException
  {
    writeToStream(spec, outputStream, null);
  }

  @Deprecated
  public static void writeToStream(ParsedSpec spec, OutputStream outputStream, ExcelGeneratorOptions options)
    throws IOException
  {
    Workbook workbook = writeToWorkbook(spec, options);

    workbook.write(outputStream);

    // Closes both the caller's stream and the workbook after writing, so the stream cannot be
    // reused by the caller.
    outputStream.close();
    workbook.close();
  }

  @Deprecated
  public static File writeToDirectory(ParsedSpec spec, File directory) throws IOException
  {
    return writeToDirectory(spec, directory, null);
  }

  public static File writeToDirectory(ParsedSpec spec, File directory, ExcelGeneratorOptions options)
    throws IOException
  {
    // Appends hours and minutes to the ISO date, with the colon replaced by a dash; a time of
    // 09:41:12.3 becomes T09-41.
    String date = LocalDate.now() + "T" + LocalTime.now().toString().substring(0,5).replace(":", "-");
    // Strip characters that are not allowed in file names
    String name = StringUtils.defaultString(spec.getName()).replaceAll("[/\\\\:*?\"<>|]", "");
    String fileName = name + "-" + date + ".xlsx";

    // Uses a fixed prefix when the stripped name is blank or the full file name exceeds 255
    // characters.
    if (StringUtils.isBlank(name) || fileName.length() > 255)
      fileName = "define-" + date + ".xlsx";

    File defineExcel = new File(directory, fileName);
    FileOutputStream outputStream = new FileOutputStream(defineExcel);

    // The stream opened above is closed inside writeToStream.
    writeToStream(spec, outputStream, options);

    return defineExcel;
  }

  public static void writeToStream(ExcelTemplate template, ExcelGeneratorOptions options, OutputStream outputStream) throws IOException {
    // Try-with-resources closes the workbook, but the caller's stream stays open.
    try (Workbook workbook = generateWorkbook(template.getSheets(), options)) {
      workbook.write(outputStream);
    }
  }

  public static Workbook generateWorkbook(Collection<ExcelSheet> sheets, ExcelGeneratorOptions options) {
    return writeToWorkbook(sheets, options);
  }

  @Deprecated
  private static Workbook writeToWorkbook(ParsedSpec spec, ExcelGeneratorOptions options)
  {
    // Null options become an all-default set, so the template never receives null.
    if (options == null)
      options = ExcelGeneratorOptions.builder().build();

    ExcelTemplate template = new SpecDefaultTemplate(spec, options);

    return writeToWorkbook(template.getSheets(), options);
  }
}
