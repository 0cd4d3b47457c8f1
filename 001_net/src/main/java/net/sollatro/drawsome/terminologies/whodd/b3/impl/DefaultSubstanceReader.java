package net.sollatro.drawsome.terminologies.whodd.b3.impl;

import java.io.InputStream;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.terminologies.whodd.b3.SubstanceReader;
import net.sollatro.drawsome.terminologies.whodd.b3.WhoddB3FileType;
import net.sollatro.drawsome.terminologies.whodd.b3.impl.legacy.DefaultSubstanceLegacyReader;
import net.sollatro.drawsome.terminologies.whodd.b3.models.Substance;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * Default (non-legacy) version of a {@link SubstanceReader}.
 */
public final class DefaultSubstanceReader extends DefaultSubstanceLegacyReader implements SubstanceReader {

    /**
     * Private, so instances come only from newInstance, which checks for null first.
     */
    private DefaultSubstanceReader(@Nonnull InputStream inputStream) {
        super(inputStream);
    }

    /**
     * Create a new instance.
     *
     * @param inputStream The input stream of a non-legacy Substance drug reference file.
     * @return A new SubstanceReader
     * @throws NullPointerException if inputStream is null
     */
    @Nonnull
    public static SubstanceReader newInstance(@Nonnull InputStream inputStream) {
        // Hides the parent's static newInstance, so this class name must be used to get the CSV
        // reader.
        Objects.requireNonNull(inputStream);
        return new DefaultSubstanceReader(inputStream);
    }

    /**
     * Parse a Substance drug reference entry from a single line, according to the WHO-DD
     * B3 format layout for the Substance drug reference.
     *
     * @param line A single line
     * @return The parsed Substance drug reference entry, or null if the line is empty.
     */
    @Nullable
    @Override
    protected Substance parseRecord(@Nonnull String line) {
        // Empty lines are skipped. Every other line is read up to its fifth field.
        if (line.isEmpty()) {
            return null;
        }

        // Field order mirrors the legacy fixed-width layout: CAS number, language code, name,
        // reference year, reference code.
        String[] parts = StringSupport.getCSVFields(line);
        Substance entry = new Substance();
        entry.setCasNumber(parts[0]);
        entry.setLanguageCode(parts[1]);
        entry.setName(parts[2]);
        // The year goes through the same shared parseYear helper that the legacy reader uses.
        entry.setReferenceYear(WhoddParseSupport.parseYear(parts[3]));
        entry.setReferenceCode(parts[4]);
        return entry;
    }

    @Nonnull
    @Override
    protected String getFileName() {
        // Passing false selects the non-legacy file name. getEntityClass is inherited unchanged
        // from the legacy parent.
        return WhoddB3FileType.SUBSTANCE.getFileName(false);
    }
}
