package net.sollatro.drawsome.terminologies.whodd.b3.impl.legacy;

import java.io.InputStream;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.terminologies.PerLineDictionaryReader;
import net.sollatro.drawsome.terminologies.whodd.b3.IngredientsReader;
import net.sollatro.drawsome.terminologies.whodd.b3.WhoddB3FileType;
import net.sollatro.drawsome.terminologies.whodd.b3.impl.WhoddParseSupport;
import net.sollatro.drawsome.terminologies.whodd.b3.models.Ingredients;

/**
 * Default (legacy) version of an {@link IngredientsReader}.
 */
public class DefaultIngredientsLegacyReader extends PerLineDictionaryReader<Ingredients>
        implements IngredientsReader {

    protected DefaultIngredientsLegacyReader(@Nonnull InputStream inputStream) {
        super(inputStream);
    }

    /**
     * Create a new instance.
     *
     * @param inputStream The input stream of a (legacy) WHO-DD B3 Ingredients drug reference
     *                    file.
     * @return A new ingredients drug reference reader
     * @throws NullPointerException if inputStream is null
     */
    @Nonnull
    public static IngredientsReader newInstance(@Nonnull InputStream inputStream) {
        Objects.requireNonNull(inputStream);

        return new DefaultIngredientsLegacyReader(inputStream);
    }

    /**
     * Parse an Ingredients drug reference entry from a single line, according to the WHO-DD B3 format layout for the
     * Ingredients drug reference.
     *
     * @param line A single line
     * @return The parsed Ingredients drug reference entry, or null if the line does not have the expected length.
     */
    @Nullable
    @Override
    protected Ingredients parseRecord(@Nonnull String line) {
        // The expected length is 22: the characters before offset 11 for the drug code, the check
        // digit at 11, and a 10-character CAS number.
        if (line.length() != 22) {
            return null;
        }

        Ingredients entry = new Ingredients();
        entry.setDrugCode(WhoddParseLegacySupport.parseDrugCode(line));
        entry.setCheckDigit(WhoddParseSupport.parseInteger(line.substring(11, 12)));
        // The CAS number runs to the end of the line, which is always 10 characters here. It is
        // not passed through stripEnd and is the same width as the CAS column of the legacy
        // substance file.
        entry.setCasNumber(line.substring(12));
        return entry;
    }

    @Nonnull
    @Override
    protected String getFileName() {
        // Passing true selects the legacy file name.
        return WhoddB3FileType.INGREDIENTS.getFileName(true);
    }

    @Nonnull
    @Override
    protected Class<? extends Ingredients> getEntityClass() {
        return Ingredients.class;
    }
}
