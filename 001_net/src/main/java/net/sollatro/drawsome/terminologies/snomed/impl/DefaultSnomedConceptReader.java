package net.sollatro.drawsome.terminologies.snomed.impl;

import java.io.InputStream;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.terminologies.TerminologyException;
import net.sollatro.drawsome.terminologies.PerLineDictionaryReader;
import net.sollatro.drawsome.terminologies.snomed.SnomedConceptReader;
import net.sollatro.drawsome.terminologies.snomed.SnomedFileType;
import net.sollatro.drawsome.terminologies.snomed.models.SnomedConcept;

/**
 * Default implementation of {@link SnomedConceptReader}. This reader reads SNOMED concepts from the
 * tab-separated content of a SNOMED concept file.
 */
public final class DefaultSnomedConceptReader extends PerLineDictionaryReader<SnomedConcept>
        implements SnomedConceptReader {

    /**
     * Both the header and every record must split into exactly this many tab-separated fields.
     */
    private static final int HEADER_COUNT = 5;

    /**
     * @param inputStream The content of a file named <code>sct2_concept_full_US1000124_###.txt</code>.
     */
    private DefaultSnomedConceptReader(@Nonnull final InputStream inputStream) {
        super(inputStream);
    }

    /**
     * Creates a new instance of this class.
     *
     * @param inputStream The content of a file named <code>sct2_concept_full_US1000124_###.txt</code>. Cannot
     *                    be {@code null}.
     * @return A non-null reader.
     */
    @Nonnull
    public static SnomedConceptReader newInstance(@Nonnull final InputStream inputStream) {
        // Fails at creation rather than on the first read.
        Objects.requireNonNull(inputStream);
        return new DefaultSnomedConceptReader(inputStream);
    }

    @Override
    protected boolean hasHeader() {
        return true;
    }

    @Nullable
    @Override
    protected String[] processHeader(@Nonnull String data) throws TerminologyException {

        // Only the field count is checked; the column names themselves are not compared.
        final String[] parts = ParseSupport.split(data, HEADER_COUNT);
        if (parts == null || parts.length != HEADER_COUNT) {
            return null;
        }
        return parts;
    }

    @Nullable
    @Override
    protected SnomedConcept parseRecord(@Nonnull final String line) {

        // A line with extra text after the fifth field yields null instead of an exception.
        final String[] parts = ParseSupport.split(line,HEADER_COUNT);

        if (parts == null || parts.length != HEADER_COUNT) {
            return null;
        }

        final SnomedConcept concept = new SnomedConcept();
        concept.setId(parts[0]);
        // Null when the date is blank or not in yyyyMMdd form.
        concept.setEffectiveDate(ParseSupport.parseEffectiveDate(parts[1]));
        // Only the exact text "1" marks the concept active; "0", blank or padded values give
        // false.
        concept.setActive("1".equals(parts[2]));
        concept.setModuleId(parts[3]);
        concept.setDefinitionStatusId(parts[4]);

        return concept;
    }

    @Nonnull
    @Override
    protected String getFileName() {
        // Always the base-name form, whatever the stream's real file name was.
        return SnomedFileType.CONCEPT.getFileName();
    }

    @Nonnull
    @Override
    protected Class<? extends SnomedConcept> getEntityClass() {
        return SnomedConcept.class;
    }
}
