package net.sollatro.drawsome.terminologies.delimited;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.terminologies.TerminologyException;
import net.sollatro.drawsome.terminologies.DictionaryWriter;
import net.sollatro.drawsome.terminologies.delimited.models.DictionaryEntry;

/**
 * A class for writing dictionary files conforming with the DRAWSOME delimited format.
 */
public final class DelimitedDictionaryWriter implements DictionaryWriter<DictionaryEntry> {
    //region Fields
    @Nonnull
    private final BufferedWriter writer;
    /**
     * Counts records only: the header is excluded, and the count grows only after a record was
     * written without error.
     */
    private int recordNumber;
    private boolean headerWritten;
    private boolean isComplete;
    //endregion Fields

    //region Constructor

    /**
     * Initializes a new instance of the {@link DelimitedDictionaryWriter} class.
     *
     * @param output The output stream to which the dictionary data will be written.
     */
    private DelimitedDictionaryWriter(@Nonnull OutputStream output) {
        // The output is always UTF-8, whatever the platform default. Because it is buffered,
        // nothing is guaranteed to reach the stream until complete or close flushes it.
        writer = new BufferedWriter(new OutputStreamWriter(output, StandardCharsets.UTF_8));
    }

    //endregion Constructor

    //region Static Methods

    /**
     * Creates a new instance of the {@link DelimitedDictionaryWriter} class.
     *
     * @param output The output stream to which the dictionary data will be written.
     *
     * @return An instance of the {@link DelimitedDictionaryWriter} class.
     */
    @Nonnull
    public static DelimitedDictionaryWriter newInstance(@Nonnull OutputStream output) {
        Objects.requireNonNull(output);
        return new DelimitedDictionaryWriter(output);
    }

    //endregion Static Methods

    //region Properties

    /**
     * Gets the number of records written.
     *
     * @return The number of records written.
     */
    public int getRecordNumber() {
        return recordNumber;
    }

    //endregion Properties

    //region Methods

    /**
     * Writes a header to this dictionary.
     * <p>
     * This method may only be called before any records have been written to this writer.
     *
     * @param codedValueHeader  The coded value header for this dictionary.
     * @param decodedValueHeader The decoded value header for this dictionary.
     */
    public void writeHeader(@Nullable String codedValueHeader, @Nullable String decodedValueHeader) throws TerminologyException {
        // The header is allowed only once, only as the first line, and only before completion.
        // Each violation raises a distinct error.
        if (isComplete) {
            String message =
                    "Attempting to write the header after indicating the last record has been written.";
            throw new TerminologyException(message, recordNumber);
        }

        if (recordNumber != 0) {
            String message = "Attempting to write the header after already writing records.";
            throw new TerminologyException(message, recordNumber);
        }

        if (headerWritten) {
            throw new TerminologyException("Attempting to write the header multiple times.",
                    recordNumber);
        }

        try {
            writeLine(codedValueHeader, decodedValueHeader);
            // Set only after the header line was written without an IOException.
            headerWritten = true;
        } catch (IOException exception) {
            throw new TerminologyException("Failed to write the dictionary header.", exception);
        }
    }

    @Override
    public void write(@Nonnull DictionaryEntry item) throws TerminologyException {
        Objects.requireNonNull(item);

        // After complete, no further records are accepted.
        if (isComplete) {
            String message =
                    "Attempting to write a record after indicating the last record has been written.";
            throw new TerminologyException(message, recordNumber);
        }

        try {
            writeLine(item.getCodedValue(), item.getDecodedValue());
            recordNumber++;
        } catch (IOException exception) {
            throw new TerminologyException("Failed to write the dictionary entry.", exception);
        }
    }

    private void writeLine(@Nullable String codedValue, @Nullable String decodedValue)
            throws IOException {
        // A null value is written as an empty field, so null and "" cannot be told apart once
        // written. Each line always has exactly one tab.
        if (codedValue != null) {
            writer.write(codedValue);
        }

        writer.write('\t');

        if (decodedValue != null) {
            writer.write(decodedValue);
        }

        writer.write('\n');
    }

    @Override
    public void complete() throws TerminologyException {
        // Completing twice is an error. close checks the flag first, so complete followed by close
        // does not throw.
        if (isComplete) {
            throw new TerminologyException("Attempting to mark the writer complete multiple times.",
                    recordNumber);
        }

        try {
            writer.flush();
            // Set only after a successful flush, so a failed flush leaves the writer incomplete
            // and close will try to flush again.
            isComplete = true;
        } catch (IOException exception) {
            throw new TerminologyException("Failed to flush the dictionary file.", exception);
        }
    }

    @Override
    public void close() throws TerminologyException {
        // A writer closed without an explicit complete is completed first, so buffered lines are
        // flushed.
        if (!isComplete) {
            complete();
        }

        try {
            // Closing the BufferedWriter also closes the wrapped output stream supplied by the
            // caller.
            writer.close();
        } catch (IOException exception) {
            throw new TerminologyException("Failed to close the dictionary file.", exception);
        }
    }

    //endregion Methods
}
