package net.sollatro.drawsome.terminologies.whodd.b3.impl.legacy;

import java.io.InputStream;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.terminologies.PerLineDictionaryReader;
import net.sollatro.drawsome.terminologies.whodd.b3.AtcClassificationReader;
import net.sollatro.drawsome.terminologies.whodd.b3.WhoddB3FileType;
import net.sollatro.drawsome.terminologies.whodd.b3.models.AtcClassification;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * Default (legacy) version of an {@link AtcClassificationReader}.
 */
public class DefaultAtcClassificationLegacyReader
    extends PerLineDictionaryReader<AtcClassification> implements AtcClassificationReader {

  protected DefaultAtcClassificationLegacyReader(@Nonnull InputStream inputStream) {
    super(inputStream);
  }

  /**
   * Create a new instance.
   *
   * @param inputStream The input stream of a (legacy) WHO-DD B3 ATC classification drug reference
   * file.
   * @return A new ATC classification drug reference reader
   * @throws NullPointerException if inputStream is null
   */
  @Nonnull
  public static AtcClassificationReader newInstance(@Nonnull InputStream inputStream) {
    Objects.requireNonNull(inputStream);

    return new DefaultAtcClassificationLegacyReader(inputStream);
  }

  /**
   * Parse an ATC classification drug reference entry from a single line, according to the WHO-DD B3 format layout for
   * the ATC classification drug reference.
   *
   * @param line A single line
   * @return The parsed ATC classification drug reference entry, or null if the line does not have the expected length.
   */
  @Nullable
  @Override
  protected AtcClassification parseRecord(@Nonnull String line) {
    // The expected length is 23. The characters before offset 11 are left to parseDrugCode, the
    // check digit is at 11, the seven-character ATC code spans 12 to 18, the three-character
    // year-quarter spans 19 to 21, and the official-code flag is at 22. Any other length yields
    // null.
    if (line.length() != 23) {
      return null;
    }

    AtcClassification entry = new AtcClassification();
    entry.setDrugCode(WhoddParseLegacySupport.parseDrugCode(line));
    entry.setCheckDigit(WhoddParseLegacySupport.parseInteger(line.substring(11, 12)));
    // Only the seven-wide ATC code column goes through stripEnd.
    entry.setAtcCode(StringSupport.stripEnd(line.substring(12, 19)));
    entry.setYearQuarter(WhoddParseLegacySupport.parseYearQuarter(line.substring(19, 22)));
    // The last character is stored as a char and is not parsed.
    entry.setOfficialAtcCode(line.charAt(22));
    return entry;
  }

  @Nonnull
  @Override
  protected String getFileName() {
    // Passing true selects the legacy file name for this file type.
    return WhoddB3FileType.ATC_CLASSIFICATION.getFileName(true);
  }

  @Nonnull
  @Override
  protected Class<? extends AtcClassification> getEntityClass() {
    return AtcClassification.class;
  }
}
