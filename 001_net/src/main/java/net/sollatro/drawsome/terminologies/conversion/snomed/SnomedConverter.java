package net.sollatro.drawsome.terminologies.conversion.snomed;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.cdisc.terminologies.TerminologyException;
import net.sollatro.drawsome.terminologies.conversion.ConversionException;
import net.sollatro.drawsome.terminologies.delimited.DelimitedDictionaryWriter;
import net.sollatro.drawsome.terminologies.delimited.models.DictionaryEntry;
import net.sollatro.drawsome.terminologies.snomed.SnomedConceptReader;
import net.sollatro.drawsome.terminologies.snomed.SnomedDescriptionReader;
import net.sollatro.drawsome.terminologies.snomed.impl.DefaultSnomedConceptReader;
import net.sollatro.drawsome.terminologies.snomed.impl.DefaultSnomedDescriptionReader;
import net.sollatro.drawsome.terminologies.snomed.models.SnomedConcept;
import net.sollatro.drawsome.terminologies.snomed.models.SnomedDescription;

/**
 * {@code SnomedConverter} converts SNOMED description terms into a delimited dictionary.
 */
public final class SnomedConverter {

  /**
   * Constructs a new {@code SnomedConverter}.
   */
  private SnomedConverter() {
  }

  /**
   * Gets a new instance of {@code SnomedConverter}.
   *
   * @return an instance of {@code SnomedConverter}
   */
  public static SnomedConverter newInstance() {
    return new SnomedConverter();
  }

  /**
   * Converts the SNOMED description terms from the file at the specified input path to a delimited
   * dictionary and writes the converted terms to the specified output path.
   *
   * @param conceptPath the path to the input concept file
   * @param descriptionPath the path to the input description file
   * @param outputPath the path to the output file
   */
  public void convertDescriptions(@Nonnull final Path conceptPath,
                                  @Nonnull final Path descriptionPath,
                                  @Nonnull final Path outputPath) {
    // All three files are opened before anything is read. Once both inputs open, the output file
    // is created or truncated, even if conversion fails later.
    try (
      final InputStream conceptStream = Files.newInputStream(conceptPath);
      final InputStream descriptionStream = Files.newInputStream(descriptionPath);
      final OutputStream outputStream = Files.newOutputStream(outputPath)
    ) {
      convertDescriptions(conceptStream, descriptionStream, outputStream);
    } catch (final IOException exception) {
      throw new ConversionException("Failed to convert the SNOMED descriptions.", exception);
    }
  }

  /**
   * Converts the SNOMED description terms from the specified input streams to a delimited dictionary and
   * writes the converted terms using the specified output stream.
   *
   * @param conceptStream the input stream for the concept file
   * @param descriptionStream the input stream for the description file
   * @param outputStream the output stream to use for conversion
   */
  public void convertDescriptions(@Nonnull final InputStream conceptStream,
                                  @Nonnull final InputStream descriptionStream,
                                  @Nonnull final OutputStream outputStream) {
    Objects.requireNonNull(conceptStream);
    Objects.requireNonNull(descriptionStream);
    Objects.requireNonNull(outputStream);

    // The concept file must be read to its end before any description, because the filter below
    // needs the full set of inactive ids. This call sits outside the try, so a
    // TerminologyException from the concept file propagates without a ConversionException wrapper.
    final Set<String> inactiveConceptsIds = readInactiveConcepts(conceptStream);

    try (
      final SnomedDescriptionReader reader = DefaultSnomedDescriptionReader.newInstance(descriptionStream);
      final DelimitedDictionaryWriter writer = DelimitedDictionaryWriter.newInstance(outputStream)
    ) {
      // The header precedes every entry and is written even when no description passes the filter.
      // The MED-RT and NDF-RT converters write none.
      writer.writeHeader("conceptId", "term");

      while (reader.read()) {
        final SnomedDescription current = reader.getCurrent();

        assert current != null;

        // A description is kept only when it is itself active and its concept is not marked
        // inactive. A concept id absent from the concept file counts as active.
        if (current.isActive() && !inactiveConceptsIds.contains(current.getConceptId())) {
          // One entry is written per description, so a concept with several active descriptions
          // yields several rows with the same id.
          final DictionaryEntry entry = new DictionaryEntry(current.getConceptId(), current.getTerm());

          writer.write(entry);
        }
      }

      writer.complete();
    } catch (final TerminologyException exception) {
      throw new ConversionException("Failed to convert the SNOMED descriptions.", exception);
    }
  }

  /**
   * Reads SNOMED inactive concept entries from the specified stream and returns a set of inactive concept
   * identifiers.
   *
   * @param conceptStream the input stream for the concept file
   * @return a set of inactive concept identifiers
   */
  @Nonnull
  private static Set<String> readInactiveConcepts(@Nonnull final InputStream conceptStream) {
    // Only inactive ids are stored, so memory grows with the number of inactive concepts, not the
    // size of the file.
    final Set<String> inactiveConceptsIds = new HashSet<>();

    // The concept reader is closed before this method returns, so it never overlaps the
    // description reader.
    try (final SnomedConceptReader reader = DefaultSnomedConceptReader.newInstance(conceptStream)) {
      while (reader.read()) {
        final SnomedConcept current = reader.getCurrent();

        assert current != null;

        if (!current.isActive()) {
          inactiveConceptsIds.add(current.getId());
        }
      }
    }

    return inactiveConceptsIds;
  }

}
