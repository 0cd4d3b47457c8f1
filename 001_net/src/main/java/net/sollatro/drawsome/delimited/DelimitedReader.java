/*
 * Specializes streaming reading to string-array records, reporting read and close failures as
 * unchecked DelimitedException.
 */
package net.sollatro.drawsome.delimited;

import net.sollatro.drawsome.streaming.StreamingReader;

/**
 * A delimited reader.
 */
public interface DelimitedReader extends StreamingReader<String[]> {

  @Override
  boolean read() throws DelimitedException;

  @Override
  void close() throws DelimitedException;

}
