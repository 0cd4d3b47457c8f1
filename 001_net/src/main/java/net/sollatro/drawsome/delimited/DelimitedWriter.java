/*
 * Specializes streaming writing to string-array records; write, complete and close report failures
 * through the unchecked DelimitedException.
 */
package net.sollatro.drawsome.delimited;

import javax.annotation.Nonnull;

import net.sollatro.drawsome.streaming.StreamingWriter;

/**
 * A delimited writer.
 */
public interface DelimitedWriter extends StreamingWriter<String[]> {

  @Override
  void write(@Nonnull String[] value) throws DelimitedException;

  @Override
  void complete() throws DelimitedException;

  @Override
  void close() throws DelimitedException;

}
