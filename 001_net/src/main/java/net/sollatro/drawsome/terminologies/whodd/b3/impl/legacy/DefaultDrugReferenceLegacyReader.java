package net.sollatro.drawsome.terminologies.whodd.b3.impl.legacy;

import java.io.InputStream;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.terminologies.PerLineDictionaryReader;
import net.sollatro.drawsome.terminologies.whodd.b3.DrugReferenceReader;
import net.sollatro.drawsome.terminologies.whodd.b3.WhoddB3FileType;
import net.sollatro.drawsome.terminologies.whodd.b3.models.DrugReference;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * Default (legacy) version of a {@link DrugReferenceReader}.
 */
public class DefaultDrugReferenceLegacyReader extends PerLineDictionaryReader<DrugReference>
        implements DrugReferenceReader {

    protected DefaultDrugReferenceLegacyReader(@Nonnull InputStream inputStream) {
        super(inputStream);
    }

    /**
     * Create a new instance.
     *
     * @param inputStream The input stream of a (legacy) WHO-DD B3 DrugReference drug reference
     *                    file.
     * @return A new Drug reference reader
     * @throws NullPointerException if inputStream is null
     */
    @Nonnull
    public static DrugReferenceReader newInstance(@Nonnull InputStream inputStream) {
        Objects.requireNonNull(inputStream);

        return new DefaultDrugReferenceLegacyReader(inputStream);
    }

    /**
     * Parse a DrugReference drug reference entry from a single line, according to the WHO-DD B3 format layout for the
     * DrugReference drug reference.
     *
     * @param line A single line
     * @return The parsed DrugReference drug reference entry, or null if the line does not have the expected length.
     */
    @Nullable
    @Override
    protected DrugReference parseRecord(@Nonnull String line) {
        // The expected length is 77: a 4-character reference code, 70 characters of reference text
        // and a 3-character country code. Any other length yields null.
        if (line.length() != 77) {
            return null;
        }

        DrugReference entry = new DrugReference();
        entry.setReferenceCode(StringSupport.stripEnd(line.substring(0, 4)));
        entry.setReference(StringSupport.stripEnd(line.substring(4, 74)));
        // The country code is three wide, as in the Country file, and is taken without stripEnd.
        entry.setCountryCode(line.substring(74, 77));
        return entry;
    }

    @Nonnull
    @Override
    protected String getFileName() {
        // Passing true selects the legacy file name.
        return WhoddB3FileType.DRUG_REFERENCE.getFileName(true);
    }

    @Nonnull
    @Override
    protected Class<? extends DrugReference> getEntityClass() {
        return DrugReference.class;
    }
}
