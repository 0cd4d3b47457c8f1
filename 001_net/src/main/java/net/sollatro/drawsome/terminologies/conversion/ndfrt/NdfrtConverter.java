package net.sollatro.drawsome.terminologies.conversion.ndfrt;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.cdisc.terminologies.TerminologyException;
import net.sollatro.drawsome.terminologies.conversion.ConversionException;
import net.sollatro.drawsome.terminologies.delimited.DelimitedDictionaryWriter;
import net.sollatro.drawsome.terminologies.delimited.models.DictionaryEntry;
import net.sollatro.drawsome.terminologies.ndfrt.NdfRtTermReader;
import net.sollatro.drawsome.terminologies.ndfrt.impl.DefaultNdfRtTermReader;
import net.sollatro.drawsome.terminologies.ndfrt.models.Category;
import net.sollatro.drawsome.terminologies.ndfrt.models.NdfrtTerm;

/**
 * {@code NdfrtConverter} converts NDF-RT terms into a delimited dictionary.
 */
public final class NdfrtConverter {

  /**
   * Only terms whose category code is one of these five are written. Unlike the MED-RT filter,
   * chemical ingredients are also kept.
   */
  @Nonnull
  private static final Set<String> VALID_CATEGORIES = new HashSet<>(
    Arrays.asList(
      Category.MAO.getCode(),
      Category.PE.getCode(),
      Category.TC.getCode(),
      Category.EPC.getCode(),
      Category.CHEMICAL_INGREDIENT.getCode()
    )
  );

  /**
   * Constructs a new {@code NdfrtConverter}.
   */
  private NdfrtConverter() {
  }

  /**
   * Gets a new instance of {@code NdfrtConverter}.
   *
   * @return an instance of {@code NdfrtConverter}
   */
  public static NdfrtConverter newInstance() {
    return new NdfrtConverter();
  }

  /**
   * Converts the NDF-RT terms from the file at the specified input path to a delimited dictionary and
   * writes the converted terms to the specified output path.
   *
   * @param inputPath the path to the input file
   * @param outputPath the path to the output file
   */
  public void convertTerms(@Nonnull final Path inputPath, @Nonnull final Path outputPath) {
    Objects.requireNonNull(inputPath);
    Objects.requireNonNull(outputPath);

    // The input is opened first, so a missing input file fails before the output file is created
    // or truncated.
    try (
      final InputStream inputStream = Files.newInputStream(inputPath);
      final OutputStream outputStream = Files.newOutputStream(outputPath)
    ) {
      convertTerms(inputStream, outputStream);
    } catch (final IOException exception) {
      // Covers open and close failures only. Reader and writer failures are wrapped by the stream
      // overload.
      throw new ConversionException("Failed to convert the NDF-RT terms.", exception);
    }
  }

  /**
   * Converts the NDF-RT terms from the specified input stream to a delimited dictionary and writes the
   * converted terms using the specified output stream.
   *
   * @param inputStream the input stream to use for conversion
   * @param outputStream the output stream to use for conversion
   */
  public void convertTerms(@Nonnull final InputStream inputStream, @Nonnull final OutputStream outputStream) {
    Objects.requireNonNull(inputStream);
    Objects.requireNonNull(outputStream);

    // The writer closes before the reader, in reverse declaration order.
    try (
      final NdfRtTermReader reader = DefaultNdfRtTermReader.newInstance(inputStream);
      final DelimitedDictionaryWriter writer = DelimitedDictionaryWriter.newInstance(outputStream)
    ) {
      while (reader.read()) {
        final NdfrtTerm current = reader.getCurrent();

        // Checked only when assertions are enabled.
        assert current != null;

        if (VALID_CATEGORIES.contains(current.getCategory())) {
          // The term code becomes the entry key and the term name becomes its value.
          final DictionaryEntry entry = new DictionaryEntry(current.getCode(), current.getName());

          writer.write(entry);
        }
      }

      // Reached only when the loop ends normally. After a failure the writer is closed without
      // completing.
      writer.complete();
    } catch (final TerminologyException exception) {
      throw new ConversionException("Failed to convert the NDF-RT terms.", exception);
    }
  }

}
