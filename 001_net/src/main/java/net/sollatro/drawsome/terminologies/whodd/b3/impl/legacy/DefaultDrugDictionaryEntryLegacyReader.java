package net.sollatro.drawsome.terminologies.whodd.b3.impl.legacy;

import java.io.InputStream;
import java.time.Year;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.terminologies.PerLineDictionaryReader;
import net.sollatro.drawsome.terminologies.whodd.b3.DrugDictionaryEntryReader;
import net.sollatro.drawsome.terminologies.whodd.b3.WhoddB3FileType;
import net.sollatro.drawsome.terminologies.whodd.b3.impl.WhoddParseSupport;
import net.sollatro.drawsome.terminologies.whodd.b3.models.DrugDictionaryEntry;
import net.sollatro.drawsome.terminologies.whodd.b3.models.YearQuarter;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * Default (legacy) version of an {@link DrugDictionaryEntryReader}.
 */
public class DefaultDrugDictionaryEntryLegacyReader extends PerLineDictionaryReader<DrugDictionaryEntry>
    implements DrugDictionaryEntryReader {

    protected DefaultDrugDictionaryEntryLegacyReader(@Nonnull InputStream inputStream) {
        super(inputStream);
    }

    /**
     * Create a new instance.
     *
     * @param inputStream The input stream of a (legacy) WHO-DD B3 Drug Dictionary drug reference
     *                    file.
     * @return A new Drug dictionary drug reference reader
     * @throws NullPointerException if inputStream is null
     */
    @Nonnull
    public static DrugDictionaryEntryReader newInstance(@Nonnull InputStream inputStream) {
        Objects.requireNonNull(inputStream);

        return new DefaultDrugDictionaryEntryLegacyReader(inputStream);
    }

    /**
     * Parse a Drug dictionary drug reference entry from a single line, according to the WHO-DD B3 format layout for the
     * Drug dictionary drug reference.
     *
     * @param line A single line
     * @return The parsed Drug dictionary drug reference entry, or null if the line is empty.
     */
    @Nullable
    @Override
    protected DrugDictionaryEntry parseRecord(@Nonnull String line) {
        // Unlike the other legacy readers there is no fixed-length check. The drug name runs from
        // offset 30 to the end of the line, so only empty lines are skipped.
        if (line.isEmpty()) {
            return null;
        }

        DrugDictionaryEntry entry = new DrugDictionaryEntry();
        // The drug code comes from the columns before offset 11, read by parseDrugCode on the
        // whole line.
        entry.setDrugCode(WhoddParseLegacySupport.parseDrugCode(line));
        // These helpers are called through WhoddParseSupport, which declares only parseDrugCode.
        // parseInteger, parseYear and parseYearQuarter are therefore the ones inherited from
        // WhoddParseLegacySupport.
        entry.setCheckDigit(WhoddParseSupport.parseInteger(line.substring(11, 12)));
        // The designation is the single character at offset 12, stored as a char.
        entry.setDesignation(line.charAt(12));
        // The reference year is the two characters at offsets 13 and 14.
        Year referenceYear = WhoddParseSupport.parseYear(line.substring(13, 15));
        entry.setReferenceYear(referenceYear);
        // The reference code spans offsets 15 to 18 and is four wide, the same width as in the
        // legacy drug reference file.
        entry.setReferenceCode(StringSupport.stripEnd(line.substring(15, 19)));
        // The company code spans offsets 19 to 23 and is five characters, the same width as in the
        // legacy manufacturer file. It is taken without stripEnd.
        entry.setCompanyCode(line.substring(19, 24));
        // The ingredient count is two digits at 24 and 25. The salt code that follows is a single
        // digit at 26.
        entry.setNumberOfIngredients(WhoddParseSupport.parseInteger(line.substring(24, 26)));
        entry.setSaltCode(WhoddParseSupport.parseInteger(line.substring(26, 27)));
        // The year-quarter is three characters at 27 to 29, the same width as in the ATC
        // classification file.
        YearQuarter yearQuarter = WhoddParseSupport.parseYearQuarter(line.substring(27, 30));
        entry.setYearQuarter(yearQuarter);
        entry.setDrugName(StringSupport.stripEnd(line.substring(30)));
        return entry;
    }

    @Nonnull
    @Override
    protected String getFileName() {
        return WhoddB3FileType.DRUG_DICTIONARY.getFileName(true);
    }

    @Nonnull
    @Override
    protected Class<? extends DrugDictionaryEntry> getEntityClass() {
        return DrugDictionaryEntry.class;
    }
}
