/*
 * Turns each non-empty CSV line of the current drug reference file into a DrugReference holding a
 * reference code, the reference and a country code, overriding only line parsing and the file name
 * of the legacy reader it extends.
 */
package net.sollatro.drawsome.terminologies.whodd.b3.impl;

import java.io.InputStream;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.terminologies.whodd.b3.DrugReferenceReader;
import net.sollatro.drawsome.terminologies.whodd.b3.WhoddB3FileType;
import net.sollatro.drawsome.terminologies.whodd.b3.impl.legacy.DefaultDrugReferenceLegacyReader;
import net.sollatro.drawsome.terminologies.whodd.b3.models.DrugReference;
import net.sollatro.drawsome.utils.StringSupport;

public final class DefaultDrugReferenceReader extends DefaultDrugReferenceLegacyReader implements DrugReferenceReader {

    private DefaultDrugReferenceReader(@Nonnull InputStream inputStream) {
        super(inputStream);
    }

    @Nonnull
    public static DrugReferenceReader newInstance(@Nonnull InputStream inputStream) {
        Objects.requireNonNull(inputStream);
        return new DefaultDrugReferenceReader(inputStream);
    }

    @Nullable
    @Override
    protected DrugReference parseRecord(@Nonnull String line) {
        if (line.isEmpty()) {
            return null;
        }

        final String[] splitCsv = StringSupport.getCSVFields(line);

        final DrugReference drugReference = new DrugReference();

        // Fields 0 to 2 are read by position with no length check, so each line needs at least
        // three; values are stored as split, without trimming.
        drugReference.setReferenceCode(splitCsv[0]);
        drugReference.setReference(splitCsv[1]);
        drugReference.setCountryCode(splitCsv[2]);

        return drugReference;
    }

    @Nonnull
    @Override
    protected String getFileName() {
        // Non-legacy name, resolving to "DDSOURCE.csv".
        return WhoddB3FileType.DRUG_REFERENCE.getFileName(false);
    }

}
