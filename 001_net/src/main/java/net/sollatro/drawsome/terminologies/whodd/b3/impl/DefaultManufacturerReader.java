package net.sollatro.drawsome.terminologies.whodd.b3.impl;

import java.io.InputStream;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.terminologies.whodd.b3.ManufacturerReader;
import net.sollatro.drawsome.terminologies.whodd.b3.WhoddB3FileType;
import net.sollatro.drawsome.terminologies.whodd.b3.impl.legacy.DefaultManufacturerLegacyReader;
import net.sollatro.drawsome.terminologies.whodd.b3.models.Manufacturer;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * Default (non-legacy) version of a {@link ManufacturerReader}.
 */
public final class DefaultManufacturerReader extends DefaultManufacturerLegacyReader implements ManufacturerReader {

    /**
     * Private, so instances come only from newInstance, which rejects a null stream before it
     * reaches the legacy parent.
     */
    private DefaultManufacturerReader(@Nonnull InputStream inputStream) {
        super(inputStream);
    }

    /**
     * Create a new instance.
     *
     * @param inputStream The input stream of a non-legacy Manufacturer drug reference file.
     * @return A new ManufacturerReader
     * @throws NullPointerException if inputStream is null
     */
    @Nonnull
    public static ManufacturerReader newInstance(@Nonnull InputStream inputStream) {
        // This static method hides the parent's newInstance, so it must be called through this
        // class name to get the CSV reader and not the fixed-width one.
        Objects.requireNonNull(inputStream);
        return new DefaultManufacturerReader(inputStream);
    }

    /**
     * Parse a Manufacturer drug reference entry from a single line, according to the WHO-DD
     * B3 format layout for the Manufacturer drug reference.
     *
     * @param line A single line
     * @return The parsed Manufacturer drug reference entry, or null if the line is empty.
     */
    @Nullable
    @Override
    protected Manufacturer parseRecord(@Nonnull String line) {
        // Only an empty line is skipped. CSV fields have no fixed width, so there is no length
        // check here.
        if (line.isEmpty()) {
            return null;
        }

        // Columns are company code, name and country code, in the same order as the legacy
        // fixed-width layout.
        String[] parts = StringSupport.getCSVFields(line);
        Manufacturer entry = new Manufacturer();
        entry.setCompanyCode(parts[0]);
        entry.setName(parts[1]);
        entry.setCountryCode(parts[2]);
        return entry;
    }

    @Nonnull
    @Override
    protected String getFileName() {
        // Passing false, where the legacy parent passes true, selects the non-legacy file name for
        // the same file type.
        return WhoddB3FileType.MANUFACTURER.getFileName(false);
    }
}
