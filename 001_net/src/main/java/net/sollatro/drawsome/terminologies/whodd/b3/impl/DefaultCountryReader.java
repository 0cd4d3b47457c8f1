/*
 * Turns each non-empty CSV line of the current country file into a Country holding a code and a
 * name, overriding only line parsing and the file name of the legacy reader it extends.
 */
package net.sollatro.drawsome.terminologies.whodd.b3.impl;

import java.io.InputStream;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.terminologies.whodd.b3.CountryReader;
import net.sollatro.drawsome.terminologies.whodd.b3.WhoddB3FileType;
import net.sollatro.drawsome.terminologies.whodd.b3.impl.legacy.DefaultCountryLegacyReader;
import net.sollatro.drawsome.terminologies.whodd.b3.models.Country;
import net.sollatro.drawsome.utils.StringSupport;

public final class DefaultCountryReader extends DefaultCountryLegacyReader implements CountryReader {

    private DefaultCountryReader(@Nonnull InputStream inputStream) {
        super(inputStream);
    }

    @Nonnull
    public static CountryReader newInstance(@Nonnull InputStream inputStream) {
        Objects.requireNonNull(inputStream);
        return new DefaultCountryReader(inputStream);
    }

    @Nullable
    @Override
    protected Country parseRecord(@Nonnull String line) {
        if (line.isEmpty()) {
            return null;
        }

        final String[] splitCsv = StringSupport.getCSVFields(line);

        final Country country = new Country();

        // Fields 0 and 1 are read by position with no length check, so each line needs at least
        // two fields; any further fields are ignored.
        country.setCode(splitCsv[0]);
        country.setName(splitCsv[1]);

        return country;
    }

    @Nonnull
    @Override
    protected String getFileName() {
        // Non-legacy name, resolving to "CCODE.csv".
        return WhoddB3FileType.COUNTRY.getFileName(false);
    }

}
