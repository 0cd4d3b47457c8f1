package net.sollatro.drawsome.terminologies.conversion.medrt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.cdisc.terminologies.TerminologyException;
import net.sollatro.drawsome.terminologies.conversion.ConversionException;
import net.sollatro.drawsome.terminologies.delimited.DelimitedDictionaryWriter;
import net.sollatro.drawsome.terminologies.delimited.models.DictionaryEntry;
import net.sollatro.drawsome.terminologies.medrt.MedrtTermReader;
import net.sollatro.drawsome.terminologies.medrt.impl.DefaultMedrtTermReader;
import net.sollatro.drawsome.terminologies.medrt.models.ConceptType;
import net.sollatro.drawsome.terminologies.medrt.models.MedrtTerm;

/**
 * {@code MedrtConverter} converts MED-RT concepts into a delimited dictionary.
 */
public final class MedrtConverter {

  /**
   * Only concepts whose type literal is one of these four are written; every other type is
   * skipped. The set is unmodifiable, so the filter cannot change after class initialization.
   */
  @Nonnull
  private static final Set<String> VALID_TYPES = Collections.unmodifiableSet(
    new HashSet<>(
      Arrays.asList(
        ConceptType.MOA.getLiteral(),
        ConceptType.PE.getLiteral(),
        ConceptType.TC.getLiteral(),
        ConceptType.EPC.getLiteral()
      )
    )
  );

  /**
   * Constructs a new {@code MedrtConverter}.
   */
  private MedrtConverter() {
  }

  /**
   * Gets a new instance of {@code MedrtConverter}.
   *
   * @return an instance of {@code MedrtConverter}
   */
  public static MedrtConverter newInstance() {
    return new MedrtConverter();
  }

  /**
   * Converts the MED-RT terms from the file at the specified input path to a delimited dictionary and writes
   * the converted terms to the specified output path.
   *
   * @param inputPath the path to the input file
   * @param outputPath the path to the output file
   */
  public void convertTerms(@Nonnull final Path inputPath, @Nonnull final Path outputPath) {
    Objects.requireNonNull(inputPath);
    Objects.requireNonNull(outputPath);

    // The input is opened before the output, so a missing input file fails before the output file
    // is touched. With no options, Files.newOutputStream creates the file or truncates an existing
    // one.
    try (
      final InputStream inputStream = Files.newInputStream(inputPath);
      final OutputStream outputStream = Files.newOutputStream(outputPath)
    ) {
      convertTerms(inputStream, outputStream);
    } catch (final IOException exception) {
      // Covers failures to open or close either file. Reader and writer failures arrive already
      // wrapped by the stream overload.
      throw new ConversionException("Failed to convert the MED-RT terms.", exception);
    }
  }

  /**
   * Converts the MED-RT terms from the specified input stream to a delimited dictionary and writes the
   * converted terms using the specified output stream.
   *
   * @param inputStream the input stream to use for conversion
   * @param outputStream the output stream to use for conversion
   */
  public void convertTerms(@Nonnull final InputStream inputStream, @Nonnull final OutputStream outputStream) {
    Objects.requireNonNull(inputStream);
    Objects.requireNonNull(outputStream);

    // Resources close in reverse order, so the writer is closed before the reader.
    try (
      final MedrtTermReader reader = DefaultMedrtTermReader.newInstance(inputStream);
      final DelimitedDictionaryWriter writer = DelimitedDictionaryWriter.newInstance(outputStream)
    ) {
      while (reader.read()) {
        final MedrtTerm current = reader.getCurrent();

        // Checked only when assertions are enabled.
        assert current != null;

        if (VALID_TYPES.contains(current.getConceptType())) {
          final DictionaryEntry entry = new DictionaryEntry(
            current.getConceptCode(),
            current.getConceptName()
          );

          writer.write(entry);
        }
      }

      // Reached only after every term was read and written. On a TerminologyException the writer
      // is closed without completing. Input with no matching terms still completes, with no
      // entries.
      writer.complete();
    } catch (final TerminologyException exception) {
      throw new ConversionException("Failed to convert the MED-RT terms.", exception);
    }
  }

}
