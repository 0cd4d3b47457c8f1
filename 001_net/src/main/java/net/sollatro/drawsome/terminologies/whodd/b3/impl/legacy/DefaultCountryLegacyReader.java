package net.sollatro.drawsome.terminologies.whodd.b3.impl.legacy;

import java.io.InputStream;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.terminologies.PerLineDictionaryReader;
import net.sollatro.drawsome.terminologies.whodd.b3.CountryReader;
import net.sollatro.drawsome.terminologies.whodd.b3.WhoddB3FileType;
import net.sollatro.drawsome.terminologies.whodd.b3.models.Country;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * Default (legacy) version of a {@link CountryReader}.
 */
public class DefaultCountryLegacyReader extends PerLineDictionaryReader<Country> implements CountryReader {

  protected DefaultCountryLegacyReader(@Nonnull InputStream inputStream) {
    super(inputStream);
  }

  /**
   * Create a new instance.
   *
   * @param inputStream The input stream of a (legacy) WHO-DD B3 Country drug reference
   * file.
   * @return A new Country drug reference reader
   * @throws NullPointerException if inputStream is null
   */
  @Nonnull
  public static CountryReader newInstance(@Nonnull InputStream inputStream) {
    Objects.requireNonNull(inputStream);

    return new DefaultCountryLegacyReader(inputStream);
  }

  /**
   * Parse a Country drug reference entry from a single line, according to the WHO-DD B3 format layout for the
   * Country drug reference.
   *
   * @param line A single line
   * @return The parsed Country drug reference entry, or null if the line does not have the expected length.
   */
  @Nullable
  @Override
  protected Country parseRecord(@Nonnull String line) {
    // The expected length is 33: a 3-character code followed by a 30-character name. Any other
    // length gives null.
    if (line.length() != 33) {
      return null;
    }

    Country entry = new Country();
    // The code fills its column exactly, so it is taken without stripEnd. Only the name is
    // stripped.
    entry.setCode(line.substring(0, 3));
    entry.setName(StringSupport.stripEnd(line.substring(3, 33)));
    return entry;
  }

  @Nonnull
  @Override
  protected String getFileName() {
    // Passing true selects the legacy file name.
    return WhoddB3FileType.COUNTRY.getFileName(true);
  }

  @Nonnull
  @Override
  protected Class<? extends Country> getEntityClass() {
    return Country.class;
  }
}
