/*
 * Reads LOINC terms and writes a one-column delimited table that lists each term's code under a
 * LOINC_NUM header. The Path overload opens the two files and hands the streams to the stream
 * overload, and each overload turns its own checked failures into ConversionException.
 */
package net.sollatro.drawsome.terminologies.conversion.loinc;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Objects;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.cdisc.terminologies.TerminologyException;
import net.sollatro.drawsome.delimited.DelimitedWriter;
import net.sollatro.drawsome.delimited.jackson.JacksonDelimitedWriter;
import net.sollatro.drawsome.terminologies.conversion.ConversionException;
import net.sollatro.drawsome.terminologies.loinc.LoincTermReader;
import net.sollatro.drawsome.terminologies.loinc.impl.DefaultLoincTermReader;
import net.sollatro.drawsome.terminologies.loinc.models.LoincTerm;

public final class LoincConverter {
    private LoincConverter() {
    }

    public static LoincConverter newInstance() {
        return new LoincConverter();
    }

    public void convertTerms(@Nonnull final Path inputPath,
                             @Nonnull final Path outputPath) {
        Objects.requireNonNull(inputPath);
        Objects.requireNonNull(outputPath);

        // Resources open in order, so if the input file cannot be opened, the output file is never
        // created. Files.newOutputStream with no options creates the file or truncates an existing
        // one.
        try (final InputStream inputStream = Files.newInputStream(inputPath);
             final OutputStream outputStream = Files.newOutputStream(outputPath)) {
            convertTerms(inputStream, outputStream);
        } catch (final IOException exception) {
            // This catches I/O failures from opening or closing the files. Reader and writer
            // failures are wrapped by the stream overload.
            throw new ConversionException("Failed to convert the LOINC terms.", exception);
        }
    }

    public void convertTerms(@Nonnull final InputStream inputStream,
                             @Nonnull final OutputStream outputStream) {
        Objects.requireNonNull(inputStream);
        Objects.requireNonNull(outputStream);

        try (final LoincTermReader reader = DefaultLoincTermReader.newInstance(inputStream);
             final DelimitedWriter writer = JacksonDelimitedWriter.newInstance(outputStream)) {
            // Single-column row buffer, reused for the header and every term
            final String[] values = new String[1];

            // The header row is written before any input is read, so even empty input yields a
            // LOINC_NUM row.
            values[0] = "LOINC_NUM";
            writer.write(values);

            // With no header to read, the method returns with only the header row written and
            // never calls complete().
            if (!reader.readHeader()) return;

            final String[] headerNames = reader.getHeaderNames();
            final boolean hasLoincColumn = Arrays.stream(headerNames).anyMatch("LOINC_NUM"::contains);

            // This early return also skips complete(). Only the header row has been written at
            // this point.
            if (!hasLoincColumn) return;

            while (reader.read()) {
                final LoincTerm term = reader.getCurrent();

                // This check runs only when assertions are enabled; otherwise a null term would
                // fail on the next line.
                assert term != null;
                values[0] = term.getCode();
                writer.write(values);
            }

            // complete() is reached only after every term has been read.
            writer.complete();
        } catch (final TerminologyException exception) {
            throw new ConversionException("Failed to convert the LOINC terms.", exception);
        }
    }
}
