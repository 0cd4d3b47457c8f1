/*
 * Adapts a controlled terminology reader to the terminology mapper base class. Code lists come
 * from draining the reader, and metadata comes from the reader's metadata record. The reader is
 * closed after the code lists are loaded and again by close().
 */
package net.sollatro.drawsome.cdisc.mapping;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.TerminologyMetadata;
import net.sollatro.drawsome.cdisc.models.CodeListModel;
import net.sollatro.drawsome.cdisc.terminologies.ControlledTerminologyReader;
import net.sollatro.drawsome.cdisc.terminologies.TerminologyException;

public final class DefaultTerminologyMapper extends BaseTerminologyMapper {
  @Nonnull
  private final ControlledTerminologyReader reader;
  
  private DefaultTerminologyMapper(@Nonnull ControlledTerminologyReader reader) {
    this.reader = reader;
  }
  
  @Nonnull
  public static DefaultTerminologyMapper newInstance(@Nonnull ControlledTerminologyReader reader) {
    Objects.requireNonNull(reader);
    return new DefaultTerminologyMapper(reader);
  }
  
  @Nonnull
  @Override
  protected Collection<CodeListModel> loadCodeLists() {
    List<CodeListModel> codeLists = new ArrayList<>();
    // Collects getCurrent() after each successful read(), in reader order, and closes the reader
    // once read() returns false.
    while (reader.read()) {
      CodeListModel codeList = reader.getCurrent();
      codeLists.add(codeList);
    }
    
    reader.close();
    
    return codeLists;
  }
  
  @Override
  @Nullable
  public TerminologyMetadata getPrimaryMetadata() {
    // Returns null when the reader reports no metadata. The reader is asked again on every call,
    // and nothing is cached here.
    if (!reader.readMetadata()) {
      return null;
    }
    
    return reader.getMetadata();
  }
  
  @Nonnull
  @Override
  public Collection<TerminologyMetadata> getMetadata() {
    TerminologyMetadata metadata = getPrimaryMetadata();
    // Wraps the primary metadata in a list of zero or one entries.
    return metadata == null ? Collections.emptyList() : Collections.singletonList(metadata);
  }
  
  @Override
  public void close() throws MappingException {
    try {
      reader.close();
    } catch (TerminologyException exception) {
      throw new MappingException("Failed to close the ODM terminology mapper.", exception);
    }
  }
}
