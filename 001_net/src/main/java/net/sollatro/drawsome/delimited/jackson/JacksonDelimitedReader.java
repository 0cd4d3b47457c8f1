/*
 * Reads delimited text as one String[] per record using Jackson's CSV support. The constructor
 * fixes the schema from the options (delimiter, quote, no escape character, no array element
 * splitting, the empty string configured as the null value) and wraps the stream in a
 * charset-decoding buffered reader. The first read skips the configured leading lines and only
 * then creates the mapping iterator over the remaining text. Each later read advances that
 * iterator and stores the record for getCurrent.
 */
package net.sollatro.drawsome.delimited.jackson;

import com.fasterxml.jackson.databind.MappingIterator;
import com.fasterxml.jackson.databind.ObjectReader;
import com.fasterxml.jackson.dataformat.csv.CsvMapper;
import com.fasterxml.jackson.dataformat.csv.CsvParser;
import com.fasterxml.jackson.dataformat.csv.CsvSchema;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.delimited.DelimitedException;
import net.sollatro.drawsome.delimited.DelimitedReader;
import net.sollatro.drawsome.delimited.DelimitedReaderOptions;

/**
 * A Jackson backed delimited reader.
 */
public final class JacksonDelimitedReader implements DelimitedReader {

  @Nonnull
  private final ObjectReader objectReader;

  @Nonnull
  private final BufferedReader reader;

  private final int skipCount;

  @Nullable
  private MappingIterator<String[]> mappingIterator;

  @Nullable
  private String[] recordData;

  private JacksonDelimitedReader(@Nonnull InputStream inputStream, @Nonnull DelimitedReaderOptions options) {
    // WRAP_AS_ARRAY lets each row bind as an array of its field values, since the empty schema
    // names no columns.
    CsvMapper mapper = new CsvMapper().enable(CsvParser.Feature.WRAP_AS_ARRAY);

    CsvSchema schema = CsvSchema.emptySchema()
        .withColumnSeparator(options.getDelimiter())
        .withQuoteChar(options.getQuote())
        .withoutArrayElementSeparator()
        .withNullValue("")
        .withoutEscapeChar();

    this.objectReader = mapper.readerFor(String[].class).with(schema);
    this.reader = new BufferedReader(new InputStreamReader(inputStream, options.getCharset()));

    this.skipCount = options.getSkipLineCount();
  }

  /**
   * Initializes a new instance.
   *
   * @param inputStream Input stream for the delimited file.
   * @return The new delimited reader instance.
   */
  @Nonnull
  public static DelimitedReader newInstance(@Nonnull InputStream inputStream) {
    Objects.requireNonNull(inputStream);
    return newInstance(inputStream, null);
  }

  /**
   * Initializes a new instance.
   *
   * @param inputStream Input stream for the delimited file.
   * @param options     Reader options.
   * @return The new delimited reader instance.
   */
  @Nonnull
  public static DelimitedReader newInstance(@Nonnull InputStream inputStream, @Nullable DelimitedReaderOptions options) {
    Objects.requireNonNull(inputStream);

    if (options == null) {
      // Defaults come from the base builder: comma delimiter, double-quote quote, UTF-8, and no
      // skipped lines.
      options = DelimitedReaderOptions.builder().build();
    }

    return new JacksonDelimitedReader(inputStream, options);
  }

  @Override
  public boolean read() throws DelimitedException {
    try {
      MappingIterator<String[]> iterator = getMappingIterator();

      if (!iterator.hasNext()) {
        // Cleared at end of input so getCurrent returns null once the records run out.
        recordData = null;
        return false;
      }

      recordData = iterator.next();
      return true;
    } catch (Exception e) {
      throw new DelimitedException("Failed to read the delimited file.", e);
    }
  }

  @Nonnull
  private MappingIterator<String[]> getMappingIterator() throws IOException {
    if (this.mappingIterator == null) {
      String line;
      boolean isComplete = false;

      int skipped = 0;
      while (!isComplete && skipped < this.skipCount) {
        line = this.reader.readLine();
        isComplete = line == null;
        skipped++;
      }

      this.mappingIterator = objectReader.readValues(this.reader);
    }

    return this.mappingIterator;
  }

  @Nullable
  @Override
  public String[] getCurrent() {
    // Null before the first read and after read has returned false.
    return recordData;
  }

  @Override
  public void close() throws DelimitedException {
    try {
      reader.close();
    } catch (IOException e) {
      throw new DelimitedException("Failed to close the delimited file.", e);
    }
  }

}
