package net.sollatro.drawsome.terminologies.whodd.b3.impl.legacy;

import java.io.InputStream;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.terminologies.PerLineDictionaryReader;
import net.sollatro.drawsome.terminologies.whodd.b3.SubstanceReader;
import net.sollatro.drawsome.terminologies.whodd.b3.WhoddB3FileType;
import net.sollatro.drawsome.terminologies.whodd.b3.impl.WhoddParseSupport;
import net.sollatro.drawsome.terminologies.whodd.b3.models.Substance;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * Default (legacy) version of a {@link SubstanceReader}.
 */
public class DefaultSubstanceLegacyReader extends PerLineDictionaryReader<Substance> implements SubstanceReader {

  /**
   * Protected so that DefaultSubstanceReader can extend this class and reuse getEntityClass.
   */
  protected DefaultSubstanceLegacyReader(@Nonnull InputStream inputStream) {
    super(inputStream);
  }

  /**
   * Create a new instance.
   *
   * @param inputStream The input stream of a (legacy) WHO-DD B3 Substance drug reference
   * file.
   * @return A new Substance drug reference reader
   * @throws NullPointerException if inputStream is null
   */
  @Nonnull
  public static SubstanceReader newInstance(@Nonnull InputStream inputStream) {
    Objects.requireNonNull(inputStream);

    return new DefaultSubstanceLegacyReader(inputStream);
  }

  /**
   * Parse a Substance drug reference entry from a single line, according to the WHO-DD B3 format layout for the
   * Substance drug reference.
   *
   * @param line A single line
   * @return The parsed Substance drug reference entry, or null if the line does not have the expected length.
   */
  @Nullable
  @Override
  protected Substance parseRecord(@Nonnull String line) {
    // The expected length is 63: a 10-character CAS number, a 2-character language code, a
    // 45-character name, a 2-character year and a 4-character reference code. Any other length
    // yields null.
    if (line.length() != 63) {
      return null;
    }

    Substance entry = new Substance();
    // The CAS number and the language code are taken as they are. Only the name and the reference
    // code go through stripEnd.
    entry.setCasNumber(line.substring(0, 10));
    entry.setLanguageCode(line.substring(10, 12));
    entry.setName(StringSupport.stripEnd(line.substring(12, 57)));
    // The two-character year at offsets 57 and 58 is parsed by the shared helper, the same one the
    // CSV subclass uses.
    entry.setReferenceYear(WhoddParseSupport.parseYear(line.substring(57, 59)));
    entry.setReferenceCode(StringSupport.stripEnd(line.substring(59, 63)));
    return entry;
  }

  @Nonnull
  @Override
  protected String getFileName() {
    // Passing true selects the legacy file name. The non-legacy subclass passes false.
    return WhoddB3FileType.SUBSTANCE.getFileName(true);
  }

  @Nonnull
  @Override
  protected Class<? extends Substance> getEntityClass() {
    return Substance.class;
  }
}
