/*
 * Declares a streaming reader of code lists that adds terminology metadata and a record count,
 * with wrap turning an in-memory ModelFactory into such a reader.
 */
package net.sollatro.drawsome.cdisc.terminologies;

import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.TerminologyMetadata;
import net.sollatro.drawsome.cdisc.models.CodeListModel;
import net.sollatro.drawsome.cdisc.models.ModelFactory;
import net.sollatro.drawsome.streaming.StreamingReader;

public interface ControlledTerminologyReader extends StreamingReader<CodeListModel> {

  @Nonnull
  static ControlledTerminologyReader wrap(
      @Nonnull
      final ModelFactory terminology,
      @Nullable
      final TerminologyMetadata metadata
  ) {
    // The factory must be non-null, but null metadata is passed through and getMetadata() then
    // returns null.
    Objects.requireNonNull(terminology);
    // wrap always enables stripping, so every code list it reads has its OID passed through
    // NciCodeStripper.
    final InMemoryControlledTerminologyReaderOptions options = InMemoryControlledTerminologyReaderOptions.builder()
                                                                                                          .setNciCodeStrippedFromCodeListOid(true)
                                                                                                          .build();
    return InMemoryControlledTerminologyReader.newInstance(
        terminology,
        metadata,
        options
    );
  }

  boolean readMetadata() throws TerminologyException;

  @Nullable
  TerminologyMetadata getMetadata();

  @Override
  boolean read() throws TerminologyException;

  @Override
  void close() throws TerminologyException;

  /**
   * The in-memory reader counts successful read() calls here, starting at zero.
   */
  long getRecordNumber();

}
