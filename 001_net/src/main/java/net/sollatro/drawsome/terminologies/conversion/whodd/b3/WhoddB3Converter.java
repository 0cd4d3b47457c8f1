package net.sollatro.drawsome.terminologies.conversion.whodd.b3;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.terminologies.TerminologyException;
import net.sollatro.drawsome.terminologies.DictionaryWriter;
import net.sollatro.drawsome.terminologies.conversion.ConversionException;
import net.sollatro.drawsome.terminologies.delimited.DelimitedDictionaryWriter;
import net.sollatro.drawsome.terminologies.delimited.models.DictionaryEntry;
import net.sollatro.drawsome.terminologies.whodd.b3.AtcTextReader;
import net.sollatro.drawsome.terminologies.whodd.b3.DrugDictionaryEntryReader;
import net.sollatro.drawsome.terminologies.whodd.b3.impl.DefaultAtcTextReader;
import net.sollatro.drawsome.terminologies.whodd.b3.impl.DefaultDrugDictionaryEntryReader;
import net.sollatro.drawsome.terminologies.whodd.b3.models.AtcText;
import net.sollatro.drawsome.terminologies.whodd.b3.models.DrugDictionaryEntry;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * A class for converting WHODD B3 dictionary files in various formats to a generic delimited format
 * that DRAWSOME can comprehend.
 */
public final class WhoddB3Converter {
    //region Constants

    /**
     * The maximum length of the coded value produced from a drug name.
     */
    private static final int MAX_CM_DECODE_LENGTH = 200;

    //endregion Constants

    //region Constructor

    /**
     * Initializes a new instance of the {@link WhoddB3Converter} class.
     */
    private WhoddB3Converter() {}

    //endregion Constructor

    //region Static Methods

    /**
     * Creates a new instance of the {@link WhoddB3Converter} class.
     *
     * @return An instance of the {@link WhoddB3Converter} class.
     */
    public static WhoddB3Converter newInstance() {
        return new WhoddB3Converter();
    }

    //endregion Static Methods

    //region Methods

    /**
     * Converts the contents of the given WHODD B3 drug dictionary file to the generic delimited
     * format.
     *
     * @param input  The official WHODD B3 drug dictionary entries file.
     * @param output The delimited dictionary file.
     *
     * @throws ConversionException The WHODD B3 drug dictionary file could not be converted to the
     *                             generic delimited format.
     */
    public void convertDrugDictionaryEntries(@Nonnull Path input, @Nonnull Path output) {
        Objects.requireNonNull(input);
        Objects.requireNonNull(output);

        // The output file is opened only after the input opened, so a missing input leaves any
        // existing output file untouched.
        try (InputStream inputStream = Files.newInputStream(input)) {
            try (OutputStream outputStream = Files.newOutputStream(output)) {
                convertDrugDictionaryEntries(inputStream, outputStream);
            }
        } catch (IOException exception) {
            throw new ConversionException("Failed to convert the WHODD B3 drug dictionary entries.",
                    exception);
        }
    }

    /**
     * Converts the contents on the given WHODD B3 drug dictionary input stream to the generic
     * delimited format and writes them to the given output stream.
     *
     * @param input  A stream containing the contents of the official WHODD B3 drug dictionary
     *               entries file.
     * @param output A stream to which the converted WHODD B3 drug dictionary contents will be
     *               written.
     *
     * @throws ConversionException The WHODD B3 drug dictionary file could not be converted to the
     *                             generic delimited format.
     */
    public void convertDrugDictionaryEntries(@Nonnull InputStream input,
                                             @Nonnull OutputStream output) {
        Objects.requireNonNull(input);
        Objects.requireNonNull(output);

        // Unlike the UNII conversion, no header line is written, and entries are neither checked
        // for blanks nor deduplicated.
        try (DrugDictionaryEntryReader reader = DefaultDrugDictionaryEntryReader.newInstance(input)) {
            try (DelimitedDictionaryWriter writer = DelimitedDictionaryWriter.newInstance(output)) {
                while (reader.read()) {
                    DrugDictionaryEntry entry = reader.getCurrent();
                    assert entry != null;

                    // Only entries marked as the preferred salt name are written.
                    if (!entry.isPreferredSaltName()) {
                        continue;
                    }

                    // The coded value is the drug name capped at MAX_CM_DECODE_LENGTH characters,
                    // while the decoded value keeps the full name. Two long names that share the
                    // same leading part can therefore produce the same coded value.
                    DictionaryEntry dictionaryEntry =
                            new DictionaryEntry(getTruncatedDrugName(entry.getDrugName()),
                                    entry.getDrugName());
                    writer.write(dictionaryEntry);
                }

                writer.complete();
            }
        } catch (TerminologyException exception) {
            throw new ConversionException("Failed to convert the WHODD B3 drug dictionary entries.",
                    exception);
        }
    }

    /**
     * Shortens a drug name longer than MAX_CM_DECODE_LENGTH. The cut backs up to the last ';'
     * within the first 200 characters, so whole ";"-separated parts are kept. A name of 200
     * characters or fewer is returned unchanged.
     */
    @Nullable
    private static String getTruncatedDrugName(@Nullable String drugName) {
        if (StringSupport.length(drugName) <= MAX_CM_DECODE_LENGTH) {
            return drugName;
        }

        String temporary = StringSupport.truncate(drugName, MAX_CM_DECODE_LENGTH);
        // Only the truncated text is searched, so a ';' at or past position 200 is never used as
        // the cut point.
        int index = StringSupport.lastIndexOf(temporary, ';');
        if (index == -1) {
            // No ";" to cut on, so keep the name truncated at the maximum length.
            return temporary;
        }

        // index + 1 keeps the ';' itself. For example, a 250-character name whose last ';' within
        // the first 200 characters sits at index 150 yields its first 151 characters.
        return StringSupport.substring(temporary, 0, index + 1);
    }

    /**
     * Converts the contents of the given WHODD B3 ATC file to the generic delimited format.
     *
     * @param input  The WHODD B3 ATC file.
     * @param output The delimited dictionary file.
     *
     * @throws ConversionException The WHODD B3 ATC file could not be converted to the generic
     *                             delimited format.
     */
    public void convertAtcText(@Nonnull Path input, @Nonnull Path output) {
        Objects.requireNonNull(input);
        Objects.requireNonNull(output);

        try (InputStream inputStream = Files.newInputStream(input)) {
            try (OutputStream outputStream = Files.newOutputStream(output)) {
                convertAtcText(inputStream, outputStream);
            }
        } catch (IOException exception) {
            throw new ConversionException("Failed to convert the WHODD B3 ATC text.", exception);
        }
    }

    /**
     * Converts the contents of the given WHODD B3 ATC input stream to the generic delimited format
     * and writes them to the given output stream.
     *
     * @param input  A stream containing the contents of the official WHODD B3 ATC file.
     * @param output A stream to which the converted WHODD B3 ATC contents will be written.
     *
     * @throws ConversionException The WHODD B3 ATC file could not be converted to the generic
     *                             delimited format.
     */
    public void convertAtcText(@Nonnull InputStream input, @Nonnull OutputStream output) {
        Objects.requireNonNull(input);
        Objects.requireNonNull(output);

        // Every ATC row is written as-is, with no header, blank check or deduplication.
        try (AtcTextReader reader = DefaultAtcTextReader.newInstance(input)) {
            try (DictionaryWriter<DictionaryEntry> writer = DelimitedDictionaryWriter.newInstance(
                    output)) {
                while (reader.read()) {
                    AtcText entry = reader.getCurrent();
                    assert entry != null;

                    // The ATC code becomes the coded value and the text becomes the decoded value.
                    // Either one being null is written as an empty field.
                    DictionaryEntry dictionaryEntry =
                            new DictionaryEntry(entry.getAtcCode(), entry.getText());
                    writer.write(dictionaryEntry);
                }

                writer.complete();
            }
        } catch (TerminologyException exception) {
            throw new ConversionException("Failed to convert the WHODD B3 ATC text.", exception);
        }
    }

    //endregion Methods
}
