/*
 * Turns each non-empty CSV line of the current ATC text file into an AtcText, overriding only line
 * parsing and the file name of the legacy reader it extends.
 */
package net.sollatro.drawsome.terminologies.whodd.b3.impl;

import java.io.InputStream;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.terminologies.whodd.b3.AtcTextReader;
import net.sollatro.drawsome.terminologies.whodd.b3.WhoddB3FileType;
import net.sollatro.drawsome.terminologies.whodd.b3.impl.legacy.DefaultAtcTextLegacyReader;
import net.sollatro.drawsome.terminologies.whodd.b3.models.AtcText;
import net.sollatro.drawsome.utils.StringSupport;

public final class DefaultAtcTextReader extends DefaultAtcTextLegacyReader implements AtcTextReader {

    private DefaultAtcTextReader(@Nonnull InputStream inputStream) {
        super(inputStream);
    }

    @Nonnull
    public static AtcTextReader newInstance(@Nonnull InputStream inputStream) {
        Objects.requireNonNull(inputStream);
        return new DefaultAtcTextReader(inputStream);
    }

    @Nullable
    @Override
    protected AtcText parseRecord(@Nonnull String line) {
        if (line.isEmpty()) {
            return null;
        }

        final String[] splitCsv = StringSupport.getCSVFields(line);

        final AtcText AtcText = new AtcText();

        // The first three fields are taken by position with no length check, so each line needs at
        // least three; further fields are ignored and values are stored as split.
        AtcText.setAtcCode(splitCsv[0]);
        AtcText.setLevel(splitCsv[1]);
        AtcText.setText(splitCsv[2]);

        return AtcText;
    }

    @Nonnull
    @Override
    protected String getFileName() {
        // Non-legacy name, resolving to "INA.csv".
        return WhoddB3FileType.ATC_TEXT.getFileName(false);
    }

}
