/*
 * Serves the code lists of a ModelFactory one at a time from a single iterator taken at
 * construction: each read() advances it and sets the current code list, which getCurrent() returns
 * until the next read() or close(). Metadata is given up front, so readMetadata() does nothing,
 * and the options decide whether each code list is wrapped to strip NCI codes from its OID.
 */
package net.sollatro.drawsome.cdisc.terminologies;

import java.util.Iterator;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.TerminologyMetadata;
import net.sollatro.drawsome.cdisc.models.CodeListModel;
import net.sollatro.drawsome.cdisc.models.ModelFactory;

public final class InMemoryControlledTerminologyReader implements ControlledTerminologyReader {

  @Nonnull
  private final ModelFactory factory;

  @Nullable
  private final TerminologyMetadata metadata;

  @Nonnull
  private final Iterator<CodeListModel> iterator;

  private final boolean stripCCodes;

  @Nullable
  private CodeListModel current;

  private long recordNumber;

  private InMemoryControlledTerminologyReader(
      @Nonnull
      final ModelFactory factory,
      @Nullable
      final TerminologyMetadata metadata,
      @Nonnull
      final InMemoryControlledTerminologyReaderOptions options
  ) {
    super();
    this.factory = factory;
    this.metadata = metadata;
    // The iterator is taken once, so a reader passes over the code lists a single time; starting
    // again needs a new reader.
    this.iterator = factory.getCodeLists()
                           .iterator();
    this.stripCCodes = options.isNciCodeStrippedFromCodeListOid();
  }

  @Nonnull
  public static InMemoryControlledTerminologyReader newInstance(
      @Nonnull
      final ModelFactory factory,
      @Nullable
      final TerminologyMetadata metadata,
      @Nullable
      final InMemoryControlledTerminologyReaderOptions misc
  ) {
    Objects.requireNonNull(factory);
    final InMemoryControlledTerminologyReaderOptions options;
    // Null options fall back to defaults, which leave OIDs unstripped.
    if (misc == null) {
      options = InMemoryControlledTerminologyReaderOptions.builder()
                                                          .build();
    } else {
      options = misc;
    }
    return new InMemoryControlledTerminologyReader(
        factory,
        metadata,
        options
    );
  }

  @Nonnull
  public ModelFactory getModelFactory() {
    return this.factory;
  }

  @Override
  public boolean readMetadata() throws TerminologyException {
    // no-op
    return true;
  }

  @Override
  @Nullable
  public TerminologyMetadata getMetadata() {
    return this.metadata;
  }

  @Override
  public boolean read() throws TerminologyException {
    if (this.iterator.hasNext()) {
      final CodeListModel next = this.iterator.next();
      this.current = stripCCodes ? new StrippedCodeListModel(next) : next;
      // Only successful reads count: after three code lists it is 3, and the failing fourth read
      // leaves it at 3.
      ++this.recordNumber;
      return true;
    } else {
      // Clearing current at the end makes getCurrent() return null once the code lists are
      // exhausted.
      this.current = null;
      return false;
    }
  }

  @Override
  @Nullable
  public CodeListModel getCurrent() {
    return this.current;
  }

  @Override
  public void close() {
    this.current = null;
  }

  @Override
  public long getRecordNumber() {
    return this.recordNumber;
  }

}
