/*
 * Writes String[] records as delimited text through Jackson's CSV support into a charset-encoding
 * buffered writer. Each write first rewrites the caller's array in place, then serializes it as
 * one row. complete flushes the buffer and may run only once. close calls complete if it has not
 * run, then closes the writer and with it the target stream.
 */
package net.sollatro.drawsome.delimited.jackson;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.ObjectWriter;
import com.fasterxml.jackson.dataformat.csv.CsvMapper;
import com.fasterxml.jackson.dataformat.csv.CsvParser;
import com.fasterxml.jackson.dataformat.csv.CsvSchema;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.delimited.DelimitedException;
import net.sollatro.drawsome.delimited.DelimitedWriter;
import net.sollatro.drawsome.delimited.DelimitedWriterOptions;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * A Jackson backed delimited writer.
 */
public final class JacksonDelimitedWriter implements DelimitedWriter {

  @Nonnull
  private final BufferedWriter writer;

  @Nonnull
  private final ObjectWriter objectWriter;

  private final boolean isSafe;

  private boolean isComplete;

  private JacksonDelimitedWriter(@Nonnull OutputStream outputStream, @Nonnull DelimitedWriterOptions options) {
    CsvMapper mapper = new CsvMapper();
    mapper.enable(CsvParser.Feature.WRAP_AS_ARRAY);
    // With AUTO_CLOSE_TARGET off, each writeValue call leaves the shared BufferedWriter open;
    // otherwise the first row would close it and later writes would fail.
    mapper.disable(JsonGenerator.Feature.AUTO_CLOSE_TARGET);

    CsvSchema schema = CsvSchema.emptySchema()
        .withColumnSeparator(options.getDelimiter())
        .withQuoteChar(options.getQuote())
        .withoutEscapeChar();

    this.isSafe = options.isSafe();

    this.objectWriter = mapper.writerFor(String[].class).with(schema);

    this.writer = new BufferedWriter(new OutputStreamWriter(outputStream, options.getCharset()));
  }

  /**
   * Initializes a new instance.
   *
   * @param outputStream Output stream for the delimited file.
   * @return The new delimited writer instance.
   */
  @Nonnull
  public static DelimitedWriter newInstance(@Nonnull OutputStream outputStream) {
    return newInstance(outputStream, null);
  }

  /**
   * Initializes a new instance.
   *
   * @param outputStream Output stream for the delimited file.
   * @param options      Writer options.
   * @return The new delimited writer instance.
   */
  @Nonnull
  public static DelimitedWriter newInstance(@Nonnull OutputStream outputStream, @Nullable DelimitedWriterOptions options) {
    Objects.requireNonNull(outputStream);

    if (options == null) {
      // Defaults come from the builders: comma delimiter, double-quote quote, UTF-8, and the safe
      // prefixing off.
      options = DelimitedWriterOptions.builder().build();
    }

    return new JacksonDelimitedWriter(outputStream, options);
  }

  @Override
  public void write(@Nonnull String[] values) throws DelimitedException {
    try {
      sanitizeValues(values);
      objectWriter.writeValue(writer, values);
    } catch (IOException e) {
      throw new DelimitedException("Failed to write the values to the delimited file.", e);
    }
  }

  private void sanitizeValues(@Nonnull String[] values) {
    // Mutates the caller's array. For example, {null, "-5", "a"} with safe on becomes {"", " -5",
    // "a"}; with safe off it becomes {"", "-5", "a"}.
    for (int index = 0; index != values.length; index++) {
      if (values[index] == null) {
        values[index] = "";
      } else if (isSafe && StringSupport.startsWithAny(values[index], "=", "+", "-", "@")) {
        values[index] = " " + values[index];
      }
    }
  }

  @Override
  public void complete() throws DelimitedException {
    // A second call throws, but close checks the flag first, so complete followed by close is
    // allowed.
    if (isComplete) {
      throw new DelimitedException("Attempting to mark the writer complete multiple times.");
    }

    try {
      writer.flush();
      // Set only after a successful flush, so when the flush fails a later close tries complete
      // again.
      isComplete = true;
    } catch (IOException e) {
      throw new DelimitedException("Failed to flush to the delimited file.", e);
    }
  }

  @Override
  public void close() throws DelimitedException {
    if (!isComplete) {
      complete();
    }

    try {
      writer.close();
    } catch (IOException e) {
      throw new DelimitedException("Failed to close the delimited file.", e);
    }
  }

}
