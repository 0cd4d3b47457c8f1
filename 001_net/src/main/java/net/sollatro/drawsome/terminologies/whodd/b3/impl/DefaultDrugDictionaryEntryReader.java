/*
 * Maps each non-empty CSV line of the current drug dictionary file onto a DrugDictionaryEntry by
 * fixed field position, converting integer, year and year-quarter fields through
 * WhoddParseSupport. Everything besides line parsing and the file name is inherited from the
 * legacy reader it extends, and newInstance is the only way to build one, rejecting a null stream.
 */
package net.sollatro.drawsome.terminologies.whodd.b3.impl;

import java.io.InputStream;
import java.time.Year;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.terminologies.whodd.b3.DrugDictionaryEntryReader;
import net.sollatro.drawsome.terminologies.whodd.b3.WhoddB3FileType;
import net.sollatro.drawsome.terminologies.whodd.b3.impl.legacy.DefaultDrugDictionaryEntryLegacyReader;
import net.sollatro.drawsome.terminologies.whodd.b3.models.DrugDictionaryEntry;
import net.sollatro.drawsome.terminologies.whodd.b3.models.YearQuarter;
import net.sollatro.drawsome.utils.StringSupport;

public final class DefaultDrugDictionaryEntryReader extends DefaultDrugDictionaryEntryLegacyReader implements DrugDictionaryEntryReader {

    private DefaultDrugDictionaryEntryReader(@Nonnull InputStream inputStream) {
        super(inputStream);
    }

    @Nonnull
    public static DrugDictionaryEntryReader newInstance(@Nonnull InputStream inputStream) {
        Objects.requireNonNull(inputStream);
        return new DefaultDrugDictionaryEntryReader(inputStream);
    }

    @Nullable
    @Override
    protected DrugDictionaryEntry parseRecord(@Nonnull String line) {
        if (line.isEmpty()) {
            return null;
        }

        final DrugDictionaryEntry drugDictionaryEntry = new DrugDictionaryEntry();

        final String[] splitCsv = StringSupport.getCSVFields(line);

        // parseDrugCode gets the whole array; fields 3 to 11 are then read by index without a
        // length check, so a line needs at least twelve fields.
        drugDictionaryEntry.setDrugCode(WhoddParseSupport.parseDrugCode(splitCsv));
        drugDictionaryEntry.setCheckDigit(WhoddParseSupport.parseInteger(splitCsv[3]));
        // The designation field must be non-empty, and only its first character is kept.
        drugDictionaryEntry.setDesignation(splitCsv[4].charAt(0));

        final Year referenceYear = WhoddParseSupport.parseYear(splitCsv[5]);
        drugDictionaryEntry.setReferenceYear(referenceYear);

        // Reference code and drug name are the only fields passed through stripEnd; the company
        // code is stored as split.
        drugDictionaryEntry.setReferenceCode(StringSupport.stripEnd(splitCsv[6]));
        drugDictionaryEntry.setCompanyCode(splitCsv[7]);
        drugDictionaryEntry.setNumberOfIngredients(WhoddParseSupport.parseInteger(splitCsv[8]));
        drugDictionaryEntry.setSaltCode(WhoddParseSupport.parseInteger(splitCsv[9]));

        final YearQuarter yearQuarter = WhoddParseSupport.parseYearQuarter(splitCsv[10]);
        drugDictionaryEntry.setYearQuarter(yearQuarter);

        drugDictionaryEntry.setDrugName(StringSupport.stripEnd(splitCsv[11]));

        return drugDictionaryEntry;
    }

    @Nonnull
    @Override
    protected String getFileName() {
        // Resolves to "DD.csv".
        return WhoddB3FileType.DRUG_DICTIONARY.getFileName(false);
    }

}
