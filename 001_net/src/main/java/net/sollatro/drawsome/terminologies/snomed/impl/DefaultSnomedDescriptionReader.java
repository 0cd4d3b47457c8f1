/*
 * Turns the tab-separated lines of a SNOMED description file into SnomedDescription records
 * through the per-line reading of PerLineDictionaryReader. The reader declares a header, which is
 * split into nine fields and answered with null when the count is wrong; each later data line then
 * goes through parseRecord. A line that does not split into exactly nine fields yields null
 * instead of a record. The static factory is the only way to build an instance, and it refuses a
 * null stream.
 */
package net.sollatro.drawsome.terminologies.snomed.impl;

import java.io.InputStream;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.terminologies.TerminologyException;
import net.sollatro.drawsome.terminologies.PerLineDictionaryReader;
import net.sollatro.drawsome.terminologies.snomed.SnomedDescriptionReader;
import net.sollatro.drawsome.terminologies.snomed.SnomedFileType;
import net.sollatro.drawsome.terminologies.snomed.models.SnomedDescription;

/**
 * Default implementation of {@link SnomedDescriptionReader}. This reader reads SNOMED descriptions from the
 * tab-separated content of a SNOMED description file.
 */
public final class DefaultSnomedDescriptionReader extends PerLineDictionaryReader<SnomedDescription>
        implements SnomedDescriptionReader {

    /**
     * Number of tab-separated columns that the header and each data line must have;
     * ParseSupport.split returns null for a line with more or fewer.
     */
    private static final int HEADER_COUNT = 9;

    /**
     * @param inputStream The content of a file named <code>sct2_description_full-en_US1000124_###.txt</code>.
     */
    private DefaultSnomedDescriptionReader(@Nonnull final InputStream inputStream) {
        super(inputStream);
    }

    /**
     * Creates a new instance of this class.
     *
     * @param inputStream The content of a file named <code>sct2_description_full-en_US1000124_###.txt</code>. Cannot
     *                    be {@code null}.
     * @return A non-null reader.
     */
    @Nonnull
    public static SnomedDescriptionReader newInstance(@Nonnull final InputStream inputStream) {
        Objects.requireNonNull(inputStream);
        return new DefaultSnomedDescriptionReader(inputStream);
    }

    @Override
    protected boolean hasHeader() {
        return true;
    }

    @Nullable
    @Override
    protected String[] processHeader(@Nonnull String data) throws TerminologyException {

        final String[] parts = ParseSupport.split(data, HEADER_COUNT);
        if (parts == null || parts.length != HEADER_COUNT) {
            return null;
        }
        return parts;
    }

    @Nullable
    @Override
    protected SnomedDescription parseRecord(@Nonnull final String line) {

        // For example, a line with only eight columns runs out of text before the ninth field and
        // comes back null, so it produces no record rather than a partial one.
        final String[] parts = ParseSupport.split(line,HEADER_COUNT);
        if (parts == null || parts.length != HEADER_COUNT) {
            return null;
        }

        final SnomedDescription description = new SnomedDescription();
        description.setId(parts[0]);
        // A blank date, or one not in the yyyyMMdd form, becomes null rather than failing the
        // line.
        description.setEffectiveDate(ParseSupport.parseEffectiveDate(parts[1]));
        // Only the exact text 1 marks the description active; 0, blank or any other value gives
        // false.
        description.setActive("1".equals(parts[2]));
        description.setModuleId(parts[3]);
        description.setConceptId(parts[4]);
        description.setType(parts[6]);
        description.setTerm(parts[7]);
        description.setCaseSensitivity(parts[8]);

        return description;
    }

    @Nonnull
    @Override
    protected String getFileName() {
        return SnomedFileType.DESCRIPTION.getFileName();
    }

    @Nonnull
    @Override
    protected Class<? extends SnomedDescription> getEntityClass() {
        return SnomedDescription.class;
    }
}
