/*
 * Parses each CSV line of the current (non-legacy) ATC classification file into an
 * AtcClassification, overriding only line parsing and the file name of the legacy reader it
 * extends. Instances are built only through newInstance, which rejects a null stream.
 */
package net.sollatro.drawsome.terminologies.whodd.b3.impl;

import java.io.InputStream;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.terminologies.whodd.b3.AtcClassificationReader;
import net.sollatro.drawsome.terminologies.whodd.b3.WhoddB3FileType;
import net.sollatro.drawsome.terminologies.whodd.b3.impl.legacy.DefaultAtcClassificationLegacyReader;
import net.sollatro.drawsome.terminologies.whodd.b3.models.AtcClassification;
import net.sollatro.drawsome.utils.StringSupport;

import org.apache.commons.lang3.StringUtils;

public final class DefaultAtcClassificationReader extends DefaultAtcClassificationLegacyReader {

    private DefaultAtcClassificationReader(@Nonnull InputStream inputStream) {
        super(inputStream);
    }

    @Nonnull
    public static AtcClassificationReader newInstance(@Nonnull InputStream inputStream) {
        Objects.requireNonNull(inputStream);
        return new DefaultAtcClassificationReader(inputStream);
    }

    @Nullable
    @Override
    protected AtcClassification parseRecord(@Nonnull String line) {
        // An empty line yields no record; a whitespace-only line is not empty and goes on to field
        // parsing.
        if (line.isEmpty()) {
            return null;
        }

        final AtcClassification atcClassification = new AtcClassification();

        final String[] splitCsv = StringSupport.getCSVFields(line);

	    // parseDrugCode receives the whole field array, while indices 3 to 5 are read here with no
	    // length check, so a line needs at least six fields.
	    atcClassification.setDrugCode(WhoddParseSupport.parseDrugCode(splitCsv));
        atcClassification.setCheckDigit(WhoddParseSupport.parseInteger(splitCsv[3]));
        atcClassification.setAtcCode(splitCsv[4]);
        atcClassification.setYearQuarter(WhoddParseSupport.parseYearQuarter(splitCsv[5]));

        // The seventh field is optional and only its first character is kept, e.g. "AB" stores
        // 'A'.
        if (splitCsv.length >= 7 && StringUtils.isNotEmpty(splitCsv[6])) {
            atcClassification.setOfficialAtcCode(splitCsv[6].charAt(0));
        }

        return atcClassification;
    }

    @Nonnull
    @Override
    protected String getFileName() {
        // false selects the non-legacy extension, giving "DDA.csv".
        return WhoddB3FileType.ATC_CLASSIFICATION.getFileName(false);
    }

}
