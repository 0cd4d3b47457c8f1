package net.sollatro.drawsome.terminologies.whodd.b3.impl;

import java.io.InputStream;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.terminologies.whodd.b3.VersionReader;
import net.sollatro.drawsome.terminologies.whodd.b3.WhoddB3FileType;
import net.sollatro.drawsome.terminologies.whodd.b3.impl.legacy.DefaultVersionLegacyReader;
import net.sollatro.drawsome.terminologies.whodd.b3.models.Version;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * Default (non-legacy) version of a {@link VersionReader}.
 */
public final class DefaultVersionReader extends DefaultVersionLegacyReader implements VersionReader {

    /**
     * Private, so instances come only from newInstance, which rejects null before calling the
     * parent.
     */
    private DefaultVersionReader(@Nonnull InputStream inputStream) {
        super(inputStream);
    }

    /**
     * Create a new instance.
     *
     * @param inputStream The input stream of a non-legacy Version drug reference file.
     * @return A new VersionReader
     * @throws NullPointerException if inputStream is null
     */
    @Nonnull
    public static VersionReader newInstance(@Nonnull InputStream inputStream) {
        // Hides the parent's static newInstance, so calling it through this class yields the CSV
        // reader.
        Objects.requireNonNull(inputStream);
        return new DefaultVersionReader(inputStream);
    }

    /**
     * Parse a Version drug reference entry from a single line, according to the WHO-DD
     * B3 format layout for the Version drug reference.
     *
     * @param line A single line
     * @return The parsed Version drug reference entry, or null if the line is empty.
     */
    @Nullable
    @Override
    protected Version parseRecord(@Nonnull String line) {
        // Only empty lines are skipped. CSV fields have no fixed width, unlike the parent's
        // 80-character check.
        if (line.isEmpty()) {
            return null;
        }

        // The long version comes first and the short version second, matching the legacy column
        // order.
        String[] parts = StringSupport.getCSVFields(line);
        Version entry = new Version();
        entry.setLongVersion(parts[0]);
        entry.setShortVersion(parts[1]);
        return entry;
    }

    @Nonnull
    @Override
    protected String getFileName() {
        // Passing false selects the non-legacy file name. The entity class is inherited from the
        // parent.
        return WhoddB3FileType.VERSION.getFileName(false);
    }
}
