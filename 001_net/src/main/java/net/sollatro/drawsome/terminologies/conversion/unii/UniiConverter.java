package net.sollatro.drawsome.terminologies.conversion.unii;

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
import net.sollatro.drawsome.terminologies.unii.UniiNameReader;
import net.sollatro.drawsome.terminologies.unii.impl.DefaultUniiNameReader;
import net.sollatro.drawsome.terminologies.unii.models.UniiName;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * A class for converting UNII dictionary files in various formats to a generic delimited format
 * that DRAWSOME can comprehend.
 */
public final class UniiConverter {
    //region Constructor

    /**
     * Initializes a new instance of the {@link UniiConverter} class.
     */
    private UniiConverter() {}

    //endregion Constructor

    //region Static Methods

    /**
     * Creates a new instance of the {@link UniiConverter} class.
     *
     * @return An instance of the {@link UniiConverter} class.
     */
    public static UniiConverter newInstance() {
        return new UniiConverter();
    }

    //endregion Static Methods

    //region Methods

    /**
     * Converts the contents of the given UNII archive file to the generic delimited format.
     *
     * @param input  The official UNII archive file.
     * @param output The delimited dictionary file.
     *
     * @throws ConversionException The UNII archive file could not be converted to the generic
     *                             delimited format.
     */
    public void convertNames(@Nonnull Path input, @Nonnull Path output) {
        Objects.requireNonNull(input);
        Objects.requireNonNull(output);

        // The output file is opened only after the input opened, so a missing input leaves any
        // existing output file untouched.
        try (InputStream inputStream = Files.newInputStream(input)) {
            try (OutputStream outputStream = Files.newOutputStream(output)) {
                convertNames(inputStream, outputStream);
            }
        } catch (IOException exception) {
            throw new ConversionException("Failed to convert the UNII names.", exception);
        }
    }

    /**
     * Converts the contents on the given UNII archive input stream to the generic delimited format
     * and writes them to the given output stream.
     *
     * @param input  A stream containing the contents of the official UNII archive file.
     * @param output A stream to which to the converted UNII archive contents will be written.
     *
     * @throws ConversionException The UNII archive file could not be converted to the generic
     *                             delimited format.
     */
    public void convertNames(@Nonnull InputStream input, @Nonnull OutputStream output) {
        Objects.requireNonNull(input);
        Objects.requireNonNull(output);

        // The writer is closed before the reader. Closing the writer completes it if that has not
        // happened yet.
        try (UniiNameReader reader = DefaultUniiNameReader.newInstance(input)) {
            try (DelimitedDictionaryWriter writer = DelimitedDictionaryWriter.newInstance(output)) {
                // The header must be the first line. The writer rejects a header once any record
                // has been written.
                writer.writeHeader("UNII", "PT");
                // Holds every entry written so far, so memory grows with the number of distinct
                // (UNII, preferred term) pairs.
                Set<DictionaryEntry> cache = new HashSet<>();

                while (reader.read()) {
                    UniiName name = reader.getCurrent();
                    assert name != null;

                    // Rows missing either the identifier or the preferred term are skipped without
                    // any error.
                    if (StringSupport.isBlank(name.getId())) {
                        continue;
                    }

                    if (StringSupport.isBlank(name.getPreferredTerm())) {
                        continue;
                    }

                    DictionaryEntry entry =
                            new DictionaryEntry(name.getId(), name.getPreferredTerm());

                    // Set.add returns false for an entry equal to one already seen, so only the
                    // first occurrence of each pair is written.
                    if (cache.add(entry)) {
                        writer.write(entry);
                    }
                }

                writer.complete();
            }
        } catch (TerminologyException exception) {
            // Reader and writer failures arrive as TerminologyException. Stream open and close
            // failures are handled in the Path overload.
            throw new ConversionException("Failed to convert the UNII names.", exception);
        }
    }

    //endregion Methods
}
