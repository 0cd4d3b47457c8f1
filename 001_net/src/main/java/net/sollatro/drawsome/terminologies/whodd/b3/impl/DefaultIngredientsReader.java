/*
 * Turns each non-empty CSV line of the current ingredients file into an Ingredients record keyed
 * by drug code and check digit with its CAS number, overriding only line parsing and the file name
 * of the legacy reader it extends.
 */
package net.sollatro.drawsome.terminologies.whodd.b3.impl;

import java.io.InputStream;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.terminologies.whodd.b3.IngredientsReader;
import net.sollatro.drawsome.terminologies.whodd.b3.WhoddB3FileType;
import net.sollatro.drawsome.terminologies.whodd.b3.impl.legacy.DefaultIngredientsLegacyReader;
import net.sollatro.drawsome.terminologies.whodd.b3.models.Ingredients;
import net.sollatro.drawsome.utils.StringSupport;

public final class DefaultIngredientsReader extends DefaultIngredientsLegacyReader implements IngredientsReader {

    private DefaultIngredientsReader(@Nonnull InputStream inputStream) {
        super(inputStream);
    }

    @Nonnull
    public static IngredientsReader newInstance(@Nonnull InputStream inputStream) {
        Objects.requireNonNull(inputStream);
        return new DefaultIngredientsReader(inputStream);
    }

    @Nullable
    @Override
    protected Ingredients parseRecord(@Nonnull String line) {
        if (line.isEmpty()) {
            return null;
        }

        final String[] splitCsv = StringSupport.getCSVFields(line);
        
        final Ingredients ingredients = new Ingredients();
        
        // parseDrugCode is handed the whole field array, while indices 3 and 4 are read here
        // without a length check, so a line needs at least five fields.
        ingredients.setDrugCode(WhoddParseSupport.parseDrugCode(splitCsv));
        ingredients.setCheckDigit(WhoddParseSupport.parseInteger(splitCsv[3]));
        // The CAS number is stored as split, with no trimming or format check.
        ingredients.setCasNumber(splitCsv[4]);

        return ingredients;
    }

    @Nonnull
    @Override
    protected String getFileName() {
        // Non-legacy name, resolving to "ING.csv".
        return WhoddB3FileType.INGREDIENTS.getFileName(false);
    }

}
