package net.sollatro.drawsome.terminologies.medrt.impl;

import java.io.InputStream;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.terminologies.PerLineDictionaryReader;
import net.sollatro.drawsome.terminologies.medrt.MedrtFileType;
import net.sollatro.drawsome.terminologies.medrt.MedrtTermReader;
import net.sollatro.drawsome.terminologies.medrt.models.ConceptType;
import net.sollatro.drawsome.terminologies.medrt.models.MedrtTerm;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * The default implementation of MED-RT term data reader.
 * 
 */
public final class DefaultMedrtTermReader
        extends
        PerLineDictionaryReader<MedrtTerm>
        implements
        MedrtTermReader {

    /** The number of meaningful pieces of data to be extracted for each MED-RT term. */
    private static final int FIELD_COUNT = 3;

    /**
     * Instantiates a new MED-RT file reader, which uses the provided input
     * stream that contains plain text data of corresponding MED-RT terminology
     * file.
     * 
     * @param inputStream The stream containing plain text data of a
     *            corresponding MED-RT file. The caller is responsible for
     *            ensuring that the provided input stream contains data of the
     *            appropriate MED-RT file.
     */
    private DefaultMedrtTermReader(@Nonnull InputStream inputStream) {
        super(inputStream);
    }

    /**
     * Creates a new instance of the MED-RT term reader based on the specified
     * MED-RT file input stream.
     * 
     * @param inputStream An input stream to extract MED-RT terminology files
     *            from. The caller is responsible for ensuring that the provided
     *            input stream represents an input stream for the
     *            <code>MED-RT.txt</code> file of the MED-RT terminology.
     * @return A new instance of the MED-RT terminology file reader.
     */
    @Nonnull
    public static MedrtTermReader newInstance(@Nonnull InputStream inputStream) {
        Objects.requireNonNull(inputStream);
        return new DefaultMedrtTermReader(inputStream);
    }

    @Override
    @Nullable
    protected MedrtTerm parseRecord(@Nonnull String line) {
        // Fields are ordered concept name with bracketed type, then concept code, then namespace.
        String[] parts = StringSupport.splitPreserveAllTokens(line, '\t');
        // A line must have exactly three tab-separated fields. Any other count yields null, and no
        // term is built from that line.
        if (parts.length != FIELD_COUNT) {
            return null;
        }

        MedrtTerm term = new MedrtTerm();
        // The concept name and the concept type share the first field, e.g. "Name [EPC]".
        setConceptNameAndType(term, parts[0]);
        term.setConceptCode(parts[1]);
        term.setNamespace(parts[2]);
        return term;
    }

    /**
     * Sets the concept name and concept type of the target term from the
     * provided text that represents both of them put together.
     * 
     * @param term The model of MED-RT term being populated with the values found
     *            in the provided line text.
     * @param part The part of MED-RT term text containing the concept name and
     *            the concept type as a single value.
     */
    private static void setConceptNameAndType(@Nonnull MedrtTerm term,
            @Nonnull String part) {
        // The end is stripped first, so the "]" check below sees the text without anything
        // stripEnd removes.
        part = StringSupport.stripEnd(part);
        if (!part.endsWith("]")) {
            term.setConceptName(part);
            // NONE's literal is null, so a name with no bracketed suffix leaves the concept type
            // null.
            term.setConceptType(ConceptType.NONE.getLiteral());
            return;
        }

        // The last "[" is used, so earlier brackets stay in the name. For example, "A [x] [PE]"
        // gives the name "A [x]" and the type "PE".
        int index = part.lastIndexOf('[');
        term.setConceptName(StringSupport.stripEnd(part.substring(0, index)));
        // The type is kept as the raw text between the brackets. It is not checked against
        // ConceptType.
        term.setConceptType(part.substring(index + 1, part.length() - 1));
    }

    @Override
    @Nonnull
    protected String getFileName() {
        // This ties the reader to "MED-RT.txt" through MedrtFileType.
        return MedrtFileType.TERM.getFileName();
    }

    @Override
    @Nonnull
    protected Class<? extends MedrtTerm> getEntityClass() {
        return MedrtTerm.class;
    }
}
