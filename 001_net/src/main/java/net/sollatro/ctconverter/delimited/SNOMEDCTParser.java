/*
 * Converts a SNOMED descriptions table into conceptId/term rows, dropping inactive descriptions
 * and the descriptions of inactive concepts. The first row given to parse is taken as the header
 * and fixes the active, conceptId and term columns that later rows are checked against. Concept
 * inactivity comes from a separate concepts file set through setSupplementalFile. That file is
 * read lazily, the first time an active description needs checking, and is kept as a set of
 * inactive ids. Column lookups throw InvalidParameterException when a header lacks an expected
 * name.
 */
package net.sollatro.ctconverter.delimited;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.InvalidParameterException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.stream.Stream;

import org.apache.commons.lang3.mutable.MutableInt;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/** Converter to handle converting SNOMED records. */
public class SNOMEDCTParser extends AbstractDelimitedCTParser {

  private static final Logger LOGGER = LoggerFactory.getLogger(SNOMEDCTParser.class);
  /**
   * Stays false until the first row reaches parse; the -1 indexes below are placeholders until
   * their header row is read.
   */
  private boolean descriptionIndexesInitialized = false;
  private int descriptionActiveFieldIndex = -1;
  private int descriptionConceptIdFieldIndex = -1;
  private int descriptionTermFieldIndex = -1;
  private int conceptActiveFieldIndex = -1;
  private int conceptIdFieldIndex = -1;
  /**
   * Null means the concepts file has not been read yet; isConceptInactive uses this to start the
   * load.
   */
  HashSet<String> inactiveConcepts;

  File conceptsFile;

  /** Create an Empty SNOMED Parser. */
  SNOMEDCTParser() {
    super(Format.SNOMED);
  }

  /**
   * Splits each concepts line on the shared delimiter. The first line both creates the set and
   * maps the column names. Its active cell reads "active" rather than "0", so the header itself is
   * never added. Only ids whose active value is exactly "0" are stored.
   */
  private void readInactiveConcepts() {
    final MutableInt lineCounter = new MutableInt(0);

    try (Stream<String> conceptsStream = Files.lines(conceptsFile.toPath())) {
      conceptsStream.forEach(
          l -> {
            String[] record = l.split(this.getDelimiter());
            if (this.inactiveConcepts == null) {
              this.inactiveConcepts = new HashSet<>();
              initializeConceptIndexes(record);
            }
            if ("0".equals(record[conceptActiveFieldIndex])) {
              this.inactiveConcepts.add(record[conceptIdFieldIndex]);
            }
            lineCounter.getAndIncrement();
          });
    } catch (IOException ioe) {
      LOGGER.error("Error reading concepts file at line " + lineCounter, ioe);
    }

    LOGGER.debug(
        "SNOMEDCTParser.findInactiveConcepts read "
            + lineCounter
            + " lines, found "
            + this.inactiveConcepts.size()
            + " inactive concepts.");
  }

  /**
   * Throws IllegalArgumentException when the concepts file does not exist; otherwise it loads the
   * file on the first call and then answers from the cached set.
   */
  private boolean isConceptInactive(String conceptId) {
    if (this.inactiveConcepts == null) {
      if (!this.conceptsFile.exists()) {
        throw new IllegalArgumentException(
            "The concepts file must be provided for SNOMED conversion");
      }
      this.readInactiveConcepts();
    }
    return this.inactiveConcepts.contains(conceptId);
  }

  private SNOMEDCTParser(
      Path inputPath, String inputName, File output, AbstractDelimitedCTParser.Format format) {
    super(format);

    this.inputPath = inputPath;
    setOutput(output);

    if (inputName != null) {
      setInputName(inputName);
    }
    this.inactiveConcepts = null;
  }

  /**
   * Creates a parser for the given descriptions file; the concepts file is set separately through
   * {@link #setSupplementalFile(File)}.
   */
  public static SNOMEDCTParser newInstance(File descriptionsFile, File output) throws IOException {
    if (Files.isDirectory(output.toPath())) {
      return new SNOMEDCTParser(
          descriptionsFile.toPath(), descriptionsFile.getName(), output, Format.SNOMED);
    } else {
      return new SNOMEDCTParser(
          descriptionsFile.toPath(), null, output, AbstractDelimitedCTParser.Format.OTHER);
    }
  }

  @Override
  public boolean test(String[] row) {
    // Inactive rows are filtered out in parse.
    return true;
  }

  @Override
  public String parse(String[] row) {
    // The header row also flows through to buildRow, so the output begins with the header's own
    // column names, such as "conceptId" and "term".
    if (!descriptionIndexesInitialized) {
      initializeDescriptionIndexes(row);
    } else if (!isDescriptionActive(row)) {
      return "";
    }
    return buildRow(row[descriptionConceptIdFieldIndex], row[descriptionTermFieldIndex]);
  }

  private boolean isDescriptionActive(String[] row) {
    try {
      // Both checks must pass: the description's active value must be exactly "1", and its concept
      // must not be in the inactive set. Because && short-circuits, inactive descriptions never
      // trigger loading the concepts file.
      return "1".equals(row[descriptionActiveFieldIndex])
          && !isConceptInactive(row[descriptionConceptIdFieldIndex]);
    } catch (IndexOutOfBoundsException e) {
      LOGGER.warn("Ignoring SNOMED row due to improper format: '{}' ", Arrays.toString(row));
      return false;
    }
  }

  private void initializeDescriptionIndexes(String[] headerRow) {
    descriptionIndexesInitialized = true;
    List<String> fields = Arrays.asList(headerRow);
    descriptionActiveFieldIndex = getFieldIndex(fields, DescriptionField.ACTIVE.getName());
    descriptionConceptIdFieldIndex = getFieldIndex(fields, DescriptionField.CONCEPT_ID.getName());
    descriptionTermFieldIndex = getFieldIndex(fields, DescriptionField.TERM.getName());
  }

  private void initializeConceptIndexes(String[] record) {
    List<String> fields = Arrays.asList(record);
    conceptActiveFieldIndex = getFieldIndex(fields, ConceptField.ACTIVE.getName());
    conceptIdFieldIndex = getFieldIndex(fields, ConceptField.ID.getName());
  }

  /**
   * Header names are matched exactly and case-sensitively, and the first occurrence wins.
   */
  private int getFieldIndex(List<String> fields, String expectedName) {
    int result = fields.indexOf(expectedName);
    if (-1 == result) {
      throw new InvalidParameterException(
          "Expected name " + expectedName + " not found in list of fields: " + fields);
    }
    return result;
  }

  @Override
  public void setSupplementalFile(File supplementalFile) {
    this.conceptsFile = supplementalFile;
  }

  /**
   * These are column names as they appear in the descriptions header; getFieldIndex compares them
   * exactly.
   */
  private enum DescriptionField {
    ID("id"),
    EFFECTIVE_TIME("effectiveTime"),
    ACTIVE("active"),
    MODULE_ID("moduleId"),
    CONCEPT_ID("conceptId"),
    LANGUAGE_CODE("languageCode"),
    TYPE_ID("typeId"),
    TERM("term"),
    CASE_SIGNIFICANCE_ID("caseSignificanceId");

    private final String name;

    DescriptionField(String name) {
      this.name = name;
    }

    String getName() {
      return name;
    }
  }

  private enum ConceptField {
    ID("id"),
    EFFECTIVE_TIME("effectiveTime"),
    ACTIVE("active"),
    MODULE_ID("moduleId"),
    DEFINITION_STATUS_ID("definitionStatusId");

    private final String name;

    ConceptField(String name) {
      this.name = name;
    }

    String getName() {
      return name;
    }
  }
}
