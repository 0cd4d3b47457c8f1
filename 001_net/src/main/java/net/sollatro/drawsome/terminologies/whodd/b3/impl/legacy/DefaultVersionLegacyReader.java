package net.sollatro.drawsome.terminologies.whodd.b3.impl.legacy;

import java.io.InputStream;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.terminologies.PerLineDictionaryReader;
import net.sollatro.drawsome.terminologies.whodd.b3.VersionReader;
import net.sollatro.drawsome.terminologies.whodd.b3.WhoddB3FileType;
import net.sollatro.drawsome.terminologies.whodd.b3.models.Version;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * Default (legacy) version of a {@link VersionReader}.
 */
public class DefaultVersionLegacyReader extends PerLineDictionaryReader<Version> implements VersionReader {

  /**
   * Protected so that DefaultVersionReader can extend this class and reuse getEntityClass.
   */
  protected DefaultVersionLegacyReader(@Nonnull InputStream inputStream) {
    super(inputStream);
  }

  /**
   * Create a new instance.
   *
   * @param inputStream The input stream of a (legacy) WHO-DD B3 Version drug reference
   * file.
   * @return A new Version drug reference reader
   * @throws NullPointerException if inputStream is null
   */
  @Nonnull
  public static VersionReader newInstance(@Nonnull InputStream inputStream) {
    Objects.requireNonNull(inputStream);

    return new DefaultVersionLegacyReader(inputStream);
  }

  /**
   * Parse a Version drug reference entry from a single line, according to the WHO-DD B3 format layout for the
   * Version drug reference.
   *
   * @param line A single line
   * @return The parsed Version drug reference entry, or null if the line does not have the expected length.
   */
  @Nullable
  @Override
  protected Version parseRecord(@Nonnull String line) {
    // The expected length is 80: a 60-character long version followed by a 20-character short
    // version. Any other length yields null.
    if (line.length() != 80) {
      return null;
    }

    Version entry = new Version();
    entry.setLongVersion(StringSupport.stripEnd(line.substring(0, 60)));
    // The short version column runs to the end of the fixed 80-character line.
    entry.setShortVersion(StringSupport.stripEnd(line.substring(60, 80)));
    return entry;
  }

  @Nonnull
  @Override
  protected String getFileName() {
    // Passing true selects the legacy file name. The non-legacy subclass passes false.
    return WhoddB3FileType.VERSION.getFileName(true);
  }

  @Nonnull
  @Override
  protected Class<? extends Version> getEntityClass() {
    return Version.class;
  }
}
