/*
 * Supplies one text line per raw record to the base reader, leaving header handling and parsing to
 * subclasses, and closes the stream when the reader closes.
 */
package net.sollatro.drawsome.terminologies;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.terminologies.TerminologyException;

/**
 * A dictionary reader whose raw records are the lines of a UTF-8 text stream.
 *
 * @param <T> The type of the entries.
 */
public abstract class PerLineDictionaryReader<T> extends BaseDictionaryReader<String, T> {
    @Nonnull
    private final BufferedReader reader;

    protected PerLineDictionaryReader(@Nonnull InputStream input) {
        // From here the reader owns the stream, and close closes it too. Malformed UTF-8 bytes are
        // replaced rather than raising an error.
        reader = new BufferedReader(new InputStreamReader(input, StandardCharsets.UTF_8));
    }

    @Nullable
    @Override
    protected String readRawData() throws TerminologyException {
        try {
            // readLine drops the line terminator and returns null at the end of input, which ends
            // the base read loop.
            return reader.readLine();
        } catch (IOException exception) {
            // The number reported is that of the last record counted, since the base class counts
            // a record only after this returns. A failure after four counted records reports 4,
            // and the cast wraps above Integer.MAX_VALUE.
            throw new TerminologyException("Failed to read the " + getFileName() + " file.",
                    (int) getRecordNumber(), exception);
        }
    }

    @Override
    public void close() throws TerminologyException {
        try {
            reader.close();
        } catch (IOException exception) {
            throw new TerminologyException("Failed to close the " + getFileName() + " file.", exception);
        }
    }
}
