package net.sollatro.drawsome.terminologies.whodd.b3.impl.legacy;

import java.io.InputStream;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.terminologies.PerLineDictionaryReader;
import net.sollatro.drawsome.terminologies.whodd.b3.ManufacturerReader;
import net.sollatro.drawsome.terminologies.whodd.b3.WhoddB3FileType;
import net.sollatro.drawsome.terminologies.whodd.b3.models.Manufacturer;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * Default (legacy) version of a {@link ManufacturerReader}.
 */
public class DefaultManufacturerLegacyReader extends PerLineDictionaryReader<Manufacturer> implements ManufacturerReader {

    /**
     * Protected so that DefaultManufacturerReader can extend this class and reuse getEntityClass.
     * Callers go through newInstance.
     */
    protected DefaultManufacturerLegacyReader(@Nonnull InputStream inputStream) {
        super(inputStream);
    }

    /**
     * Create a new instance.
     *
     * @param inputStream The input stream of a (legacy) WHO-DD B3 Manufacturer drug reference
     *                    file.
     * @return A new Manufacturer drug reference reader
     * @throws NullPointerException if inputStream is null
     */
    @Nonnull
    public static ManufacturerReader newInstance(@Nonnull InputStream inputStream) {
        Objects.requireNonNull(inputStream);

        return new DefaultManufacturerLegacyReader(inputStream);
    }

    /**
     * Parse a Manufacturer drug reference entry from a single line, according to the WHO-DD B3 format layout for the
     * Manufacturer drug reference.
     *
     * @param line A single line
     * @return The parsed Manufacturer drug reference entry, or null if the line does not have the expected length.
     */
    @Nullable
    @Override
    protected Manufacturer parseRecord(@Nonnull String line) {
        // The expected length is 78: a 5-character company code, a 70-character name and a
        // 3-character country code. Any other length yields null.
        if (line.length() != 78) {
            return null;
        }

        Manufacturer entry = new Manufacturer();
        entry.setCompanyCode(StringSupport.stripEnd(line.substring(0, 5)));
        entry.setName(StringSupport.stripEnd(line.substring(5, 75)));
        // The country code fills its three-character column and is taken without stripEnd.
        entry.setCountryCode(line.substring(75, 78));
        return entry;
    }

    @Nonnull
    @Override
    protected String getFileName() {
        // Passing true selects the legacy file name. The non-legacy subclass passes false.
        return WhoddB3FileType.MANUFACTURER.getFileName(true);
    }

    @Nonnull
    @Override
    protected Class<? extends Manufacturer> getEntityClass() {
        return Manufacturer.class;
    }
}
