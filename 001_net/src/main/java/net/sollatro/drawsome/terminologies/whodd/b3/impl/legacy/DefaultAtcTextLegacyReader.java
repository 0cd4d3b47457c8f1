package net.sollatro.drawsome.terminologies.whodd.b3.impl.legacy;

import java.io.InputStream;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.terminologies.PerLineDictionaryReader;
import net.sollatro.drawsome.terminologies.whodd.b3.AtcTextReader;
import net.sollatro.drawsome.terminologies.whodd.b3.WhoddB3FileType;
import net.sollatro.drawsome.terminologies.whodd.b3.models.AtcText;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * Default (legacy) version of an {@link AtcTextReader}.
 */
public class DefaultAtcTextLegacyReader extends PerLineDictionaryReader<AtcText> implements AtcTextReader {

  protected DefaultAtcTextLegacyReader(@Nonnull InputStream inputStream) {
    super(inputStream);
  }

  /**
   * Create a new instance.
   *
   * @param inputStream The input stream of a (legacy) WHO-DD B3 ATC text drug reference
   * file.
   * @return A new ATC text drug reference reader
   * @throws NullPointerException if inputStream is null
   */
  @Nonnull
  public static AtcTextReader newInstance(@Nonnull InputStream inputStream) {
    Objects.requireNonNull(inputStream);

    return new DefaultAtcTextLegacyReader(inputStream);
  }

  /**
   * Parse an ATC text drug reference entry from a single line, according to the WHO-DD B3 format layout for the
   * ATC text drug reference.
   *
   * @param line A single line
   * @return The parsed ATC text drug reference entry, or null if the line does not have the expected length.
   */
  @Nullable
  @Override
  protected AtcText parseRecord(@Nonnull String line) {
    // The expected length is 118: a 7-character ATC code, a 1-character level and 110 characters
    // of text. Lines of any other length yield null and are not parsed.
    if (line.length() != 118) {
      return null;
    }

    AtcText entry = new AtcText();
    entry.setAtcCode(StringSupport.stripEnd(line.substring(0, 7)));
    // The level is the single character at offset 7. It is kept as a one-character String and not
    // stripped.
    entry.setLevel(line.substring(7, 8));
    // The text column runs to the end of the fixed 118-character line.
    entry.setText(StringSupport.stripEnd(line.substring(8, 118)));
    return entry;
  }

  @Nonnull
  @Override
  protected String getFileName() {
    // Passing true selects the legacy file name.
    return WhoddB3FileType.ATC_TEXT.getFileName(true);
  }

  @Nonnull
  @Override
  protected Class<? extends AtcText> getEntityClass() {
    return AtcText.class;
  }
}
