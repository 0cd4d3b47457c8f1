/*
 * Extracts the LOINC_NUM column from a comma-separated, double-quoted LOINC table into a
 * one-column output file that starts with a LOINC_NUM header line. The constructor only stores the
 * two paths. process opens the output and the BOM-stripped UTF-8 input, finds the column from the
 * header row, then copies that field from each later row. Any exception is logged rather than
 * thrown, so callers get no failure signal.
 */
package net.sollatro.ctconverter.delimited;

import au.com.bytecode.opencsv.CSVReader;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

import org.apache.commons.io.input.BOMInputStream;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LOINCParser {

  private static final Logger LOGGER = LoggerFactory.getLogger(LOINCParser.class);

  private static final String LOINC_NUM = "LOINC_NUM";
  private final Path inputFilePath;
  private final Path outputFilePath;

  public LOINCParser(Path inputFilePath, Path outputFilePath) {
    this.inputFilePath = inputFilePath;
    this.outputFilePath = outputFilePath;
  }

  public void process() {
    // Resources close in reverse order, so the writer closes last and keeps the rows written
    // before any failure.
    try (
        BufferedWriter writer = Files.newBufferedWriter(outputFilePath, StandardCharsets.UTF_8);
        InputStream is = BOMInputStream.builder().setPath(inputFilePath).get();
        InputStreamReader inputStreamReader = new InputStreamReader(is, StandardCharsets.UTF_8);
        CSVReader reader = new CSVReader(inputStreamReader, ',', '\"')) {

      // Read the first line of the CSV file.
      String[] row = reader.readNext();

      if (row == null) {
        throw new IOException("Unable to read headers from input file");
      }

      final List<String> headers = Arrays.asList(row);
      // Stripping the BOM matters here: a leading byte-order mark would otherwise stick to the
      // first header name, and a LOINC_NUM in the first column would not match.
      int loincNumColumn = headers.indexOf(LOINC_NUM);

      if (loincNumColumn == -1) {
        throw new IOException("Input file does not contain LOINC_NUM column");
      }

      writer.write(LOINC_NUM + "\n");

      while ((row = reader.readNext()) != null) {
        writer.write(row[loincNumColumn]);
        writer.write("\n");
      }

    } catch (Exception e) {
      LOGGER.error("Failed to convert the LOINC file.", e);
    }
  }
}
