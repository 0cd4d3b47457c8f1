/*
 * Reads LOINC term rows from a delimited input stream and turns each row into a LoincTerm, finding
 * columns by header name rather than by fixed position. newInstance wraps the stream to drop a
 * byte-order mark and hands it to a Jackson-backed DelimitedReader, and readRawData pulls one row
 * at a time from it. processHeader records in headerIndexes where each expected column sits in the
 * file and counts how many were found. parseRecord then reads those positions through getData, so
 * header processing has to happen before any record is parsed.
 */
package net.sollatro.drawsome.terminologies.loinc.impl;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.terminologies.TerminologyException;
import net.sollatro.drawsome.delimited.DelimitedException;
import net.sollatro.drawsome.delimited.DelimitedReader;
import net.sollatro.drawsome.delimited.jackson.JacksonDelimitedReader;
import net.sollatro.drawsome.terminologies.BaseDictionaryReader;
import net.sollatro.drawsome.terminologies.loinc.LoincFileType;
import net.sollatro.drawsome.terminologies.loinc.LoincTermReader;
import net.sollatro.drawsome.terminologies.loinc.models.LoincTerm;
import net.sollatro.drawsome.utils.StringSupport;

import org.apache.commons.io.input.BOMInputStream;

public final class DefaultLoincTermReader
        extends BaseDictionaryReader<String[], LoincTerm>
        implements LoincTermReader
{
    /**
     * Logical column positions, each an index into both HEADER_NAMES and headerIndexes, so
     * CODE_INDEX 0 pairs with HEADER_NAMES[0], LOINC_NUM. Reordering one list without the other
     * makes getData copy the wrong column into a setter.
     */
    private static final int CODE_INDEX = 0;
    private static final int COMPONENT_INDEX = 1;
    private static final int PROPERTY_INDEX = 2;
    private static final int TIME_ASPECT_INDEX = 3;
    private static final int SYSTEM_INDEX = 4;
    private static final int SCALE_TYPE_INDEX = 5;
    private static final int METHOD_TYPE_INDEX = 6;
    private static final int CLASSIFICATION_INDEX = 7;
    private static final int CLASSIFICATION_TYPE_INDEX = 8;
    private static final int LONG_COMMON_NAME_INDEX = 9;
    private static final int SHORT_NAME_INDEX = 10;
    private static final int STATUS_INDEX = 11;
    private static final int FIRST_RELEASED_VERSION_INDEX = 12;
    private static final int LAST_CHANGE_VERSION_INDEX = 13;
    private static final int EXTERNAL_COPYRIGHT_NOTICE_INDEX = 14;

    // Header Names
    public static final String CODE_HEADER_NAME = "LOINC_NUM";
    public static final String COMPONENT_HEADER_NAME = "COMPONENT";
    public static final String PROPERTY_HEADER_NAME = "PROPERTY";
    public static final String TIME_ASPECT_HEADER_NAME = "TIME_ASPCT";
    public static final String SYSTEM_HEADER_NAME = "SYSTEM";
    public static final String SCALE_TYPE_HEADER_NAME = "SCALE_TYP";
    public static final String METHOD_TYPE_HEADER_NAME = "METHOD_TYP";
    public static final String CLASSIFICATION_HEADER_NAME = "CLASS";
    public static final String CLASSIFICATION_TYPE_HEADER_NAME = "CLASSTYPE";
    public static final String LONG_COMMON_NAME_HEADER_NAME = "LONG_COMMON_NAME";
    public static final String SHORT_NAME_HEADER_NAME = "SHORTNAME";
    public static final String STATUS_HEADER_NAME = "STATUS";
    public static final String FIRST_RELEASE_VERSION_HEADER_NAME = "VERSIONFIRSTRELEASED";
    public static final String LAST_CHANGE_VERSION_HEADER_NAME = "VERSIONLASTCHANGED";
    public static final String EXTERNAL_COPYRIGHT_NOTICE_HEADER_NAME = "EXTERNAL_COPYRIGHT_NOTICE";

    /**
     * Expected columns in logical order. They are compared against upper-cased file headers, so
     * each entry must stay upper case to match.
     */
    @Nonnull
    private static final String[] HEADER_NAMES = {
            CODE_HEADER_NAME,
            COMPONENT_HEADER_NAME,
            PROPERTY_HEADER_NAME,
            TIME_ASPECT_HEADER_NAME,
            SYSTEM_HEADER_NAME,
            SCALE_TYPE_HEADER_NAME,
            METHOD_TYPE_HEADER_NAME,
            CLASSIFICATION_HEADER_NAME,
            CLASSIFICATION_TYPE_HEADER_NAME,
            LONG_COMMON_NAME_HEADER_NAME,
            SHORT_NAME_HEADER_NAME,
            STATUS_HEADER_NAME,
            FIRST_RELEASE_VERSION_HEADER_NAME,
            LAST_CHANGE_VERSION_HEADER_NAME,
            EXTERNAL_COPYRIGHT_NOTICE_HEADER_NAME
    };

    @Nonnull
    private final DelimitedReader delimitedReader;

    /**
     * Maps each logical index to the column's physical position in the file, or -1 when that
     * header is absent. Only processHeader fills it. Until then every entry is 0, so parseRecord
     * would copy column 0 into every field.
     */
    @Nonnull
    private final int[] headerIndexes = new int[HEADER_NAMES.length];

    /**
     * Number of expected headers found in the file, from 0 to 15. parseRecord uses it as the
     * minimum width a row must have.
     */
    private int columnCount;

    private DefaultLoincTermReader(@Nonnull InputStream inputStream)
    {
        this.delimitedReader = JacksonDelimitedReader.newInstance(inputStream);
    }

    @Nonnull
    public static LoincTermReader newInstance(@Nonnull InputStream inputStream)
            throws TerminologyException
    {
        Objects.requireNonNull(inputStream);

        try
        {
            // With builder defaults the BOMInputStream drops a leading UTF-8 byte-order mark.
            // Without it, the first header would carry the mark and fail to match LOINC_NUM.
            BOMInputStream bomInputStream = BOMInputStream.builder().setInputStream(inputStream).get();

            return new DefaultLoincTermReader(bomInputStream);
        }
        catch (IOException exception)
        {
            // An IOException from building the wrapper is rethrown as TerminologyException, so
            // callers only handle that checked type.
            throw new TerminologyException("", exception);
        }
    }

    @Override
    @Nonnull
    protected String getFileName()
    {
        return LoincFileType.TERM.getFileName();
    }

    @Override
    @Nonnull
    protected Class<? extends LoincTerm> getEntityClass()
    {
        return LoincTerm.class;
    }

    @Override
    protected boolean hasHeader()
    {
        return true;
    }

    @Override
    @Nullable
    protected String[] readRawData()
            throws TerminologyException
    {
        try
        {
            // A false result means there are no more rows, and the null returned tells the caller
            // the input has ended.
            if (!delimitedReader.read())
            {
                return null;
            }

            return delimitedReader.getCurrent();
        }
        catch (DelimitedException exception)
        {
            throw new TerminologyException("Failed to read the next LOINC term.", exception);
        }
    }

    @Override
    protected String[] processHeader(@Nonnull String[] data)
    {
        Map<String,Integer> headerPositions = new HashMap<>(data.length);

        // Index the header.
        for (int position = 0; position != data.length; position++)
        {
            // Each file header passes through StringSupport.upperCase before indexing, so
            // "loinc_num" in the file can still match LOINC_NUM. If a name repeats, put keeps its
            // last position.
            String header = StringSupport.upperCase(data[position]);
            headerPositions.put(header, position);
        }

        // Map the header.
        for (int columnIndex = 0; columnIndex != HEADER_NAMES.length; columnIndex++)
        {
            String columnName = HEADER_NAMES[columnIndex];
            // An absent header gets -1, which getData turns into a null field. For example, if
            // CLASS is column 20 in the file, headerIndexes[7] becomes 20.
            int position = headerPositions.getOrDefault(columnName, -1);
            headerIndexes[columnIndex] = position;

            if (position >= 0)
            {
                columnCount++;
            }
        }

        // The returned names come from the HashMap key set, so their order follows hashing rather
        // than the order in the file.
        return headerPositions.keySet().toArray(new String[0]);
    }

    @Override
    @Nullable
    protected LoincTerm parseRecord(@Nonnull String[] data)
    {
        // A row narrower than the number of found columns gives no term. For example, with all 15
        // headers found, a 14-field row returns null.
        if (data.length < columnCount)
        {
            return null;
        }

        LoincTerm term = new LoincTerm();

        term.setCode(getData(data, CODE_INDEX));
        term.setComponent(getData(data, COMPONENT_INDEX));
        term.setProperty(getData(data, PROPERTY_INDEX));
        term.setTimeAspect(getData(data, TIME_ASPECT_INDEX));
        term.setSystem(getData(data, SYSTEM_INDEX));
        term.setScaleType(getData(data, SCALE_TYPE_INDEX));
        term.setMethodType(getData(data, METHOD_TYPE_INDEX));
        term.setClassification(getData(data, CLASSIFICATION_INDEX));
        term.setClassificationType(getData(data, CLASSIFICATION_TYPE_INDEX));
        term.setLongCommonName(getData(data, LONG_COMMON_NAME_INDEX));
        term.setShortName(getData(data, SHORT_NAME_INDEX));
        term.setStatus(getData(data, STATUS_INDEX));
        term.setFirstReleaseVersion(getData(data, FIRST_RELEASED_VERSION_INDEX));
        term.setLastChangeVersion(getData(data, LAST_CHANGE_VERSION_INDEX));
        term.setExternalCopyrightNotice(getData(data, EXTERNAL_COPYRIGHT_NOTICE_INDEX));

        return term;
    }

    @Nullable
    private String getData(@Nonnull String[] data, int logicalIndex)
    {
        // Translates a logical index to the file's column position recorded by processHeader.
        int physicalIndex = headerIndexes[logicalIndex];

        // Covers both absent columns (-1) and rows shorter than a column's position, so the field
        // becomes null instead of throwing ArrayIndexOutOfBoundsException.
        if (physicalIndex < 0 || physicalIndex >= data.length)
        {
            return null;
        }

        return data[physicalIndex];
    }

    @Override
    public void close()
            throws TerminologyException
    {
        try
        {
            // Any exception from closing the delimited reader, checked or unchecked, is wrapped in
            // TerminologyException.
            delimitedReader.close();
        }
        catch (Exception exception)
        {
            throw new TerminologyException("Failed to close the LOINC term reader.", exception);
        }
    }
}
