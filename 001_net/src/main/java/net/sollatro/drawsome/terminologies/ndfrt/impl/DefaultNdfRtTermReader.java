package net.sollatro.drawsome.terminologies.ndfrt.impl;

import java.io.InputStream;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.terminologies.PerLineDictionaryReader;
import net.sollatro.drawsome.terminologies.ndfrt.NdfRtTermReader;
import net.sollatro.drawsome.terminologies.ndfrt.NdfrtFileType;
import net.sollatro.drawsome.terminologies.ndfrt.models.NdfrtTerm;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * The default implementation of NDF-RT term data reader.
 * 
 */
public final class DefaultNdfRtTermReader
        extends
        PerLineDictionaryReader<NdfrtTerm>
        implements
        NdfRtTermReader {

    /**
     * Instantiates a new NDF-RT file reader, which uses the provided input
     * stream that contains plain text data of corresponding NDF-RT terminology
     * file.
     * 
     * @param inputStream The stream containing plain text data of a
     *            corresponding NDF-RT file. The caller is responsible for
     *            ensuring that the provided input stream contains data of the
     *            appropriate NDF-RT file.
     */
    private DefaultNdfRtTermReader(@Nonnull InputStream inputStream) {
        super(inputStream);
    }

    /**
     * Creates a new instance of the NDF-RT term reader based on the specified
     * NDF-RT file input stream.
     * 
     * @param inputStream An input stream to extract NDF-RT terminology files
     *            from. The caller is responsible for ensuring that the provided
     *            input stream represents an input stream for the
     *            <code>NDF-RT.txt</code> file of the NDF-RT terminology.
     * @return A new instance of the NDF-RT terminology file reader.
     */
    @Nonnull
    public static NdfRtTermReader newInstance(@Nonnull InputStream inputStream) {
        Objects.requireNonNull(inputStream);
        return new DefaultNdfRtTermReader(inputStream);
    }

    @Override
    @Nullable
    protected NdfrtTerm parseRecord(@Nonnull String line) {
        // Fields are ordered code, name, then an optional bracketed category. This differs from
        // the MED-RT layout.
        String[] parts = StringSupport.splitPreserveAllTokens(line, '\t');
        // Lines with two or three fields are accepted. Any other count yields null, and no term is
        // built from that line.
        if (parts.length < 2 || parts.length > 3) {
            return null;
        }

        NdfrtTerm term = new NdfrtTerm();
        term.setCode(parts[0]);
        term.setName(parts[1]);

        // A missing third field leaves the category null, which Category.parse maps to NONE. For
        // example, "[DOSE FORM]" is stored as "DOSE FORM".
        String categoryString =
                parts.length > 2 ? trimBrackets(parts[2]) : null;
        term.setCategory(categoryString);

        return term;
    }

    /**
     * Remove leading and trailing brackets from the provided text.
     * 
     * @param part The part of NDF-RT term text containing the category string
     *            possibly in the format of <code>[category_string]</code>.
     * @return The category string without the starting and ending brackets. The
     *         method does not validate that the provided input represents a
     *         string in a valid format.
     */
    @Nonnull
    private static String trimBrackets(@Nonnull String part) {
        // The leading "[" and the trailing "]" are removed independently, so text lacking either
        // one is kept with the other stripped.
        return StringSupport.removeEnd(StringSupport.removeStart(part, "["),
                "]");
    }

    @Override
    @Nonnull
    protected String getFileName() {
        // This ties the reader to "NDF-RT.txt" through NdfrtFileType.
        return NdfrtFileType.TERM.getFileName();
    }

    @Override
    @Nonnull
    protected Class<? extends NdfrtTerm> getEntityClass() {
        return NdfrtTerm.class;
    }
}
