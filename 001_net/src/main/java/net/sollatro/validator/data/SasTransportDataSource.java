/*
 * Reads an XPORT file as one stream, front to back, in two phases. parseVariables consumes the
 * fixed header records and the NAMESTR descriptors, fills the parallel lists names, numeric and
 * lengths, and sums observationLength. parseRecords then cuts the rest of the stream into
 * observations of that length and decodes each field by the same lists. position counts
 * observation bytes, so the end of the member can be found at a record boundary. The stream is
 * opened in the constructor and stays open until close; a replica opens its own.
 */
package net.sollatro.validator.data;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

import net.sollatro.validator.api.model.SourceDetails;
import net.sollatro.validator.api.model.SourceOptions;
import net.sollatro.validator.util.StringMap;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reads the first member of a SAS XPORT (version 5) transport file. The file is a sequence of
 * 80-byte records: the library headers, the member headers, one NAMESTR descriptor per variable
 * (140 bytes, 136 on VAX/VMS), then the observations packed back to back and blank-padded to a
 * record boundary. Numbers are IBM hexadecimal floating point, 2 to 8 bytes long.
 */
public final class SasTransportDataSource extends AbstractDataSource {
    private static final Logger LOGGER = LoggerFactory.getLogger(SasTransportDataSource.class);

    private static final int RECORD_LENGTH = 80;
    /**
     * Every header record starts with these bytes, and they are also how the end of a member is
     * recognised among the observations.
     */
    private static final String HEADER_PREFIX = "HEADER RECORD*******";
    private static final String LIBRARY_HEADER = HEADER_PREFIX + "LIBRARY HEADER RECORD!!!!!!!";
    private static final String MEMBER_HEADER = HEADER_PREFIX + "MEMBER  HEADER RECORD!!!!!!!";
    private static final String DESCRIPTOR_HEADER = HEADER_PREFIX + "DSCRPTR HEADER RECORD!!!!!!!";
    private static final String NAMESTR_HEADER = HEADER_PREFIX + "NAMESTR HEADER RECORD!!!!!!!";
    private static final String OBS_HEADER = HEADER_PREFIX + "OBS     HEADER RECORD!!!!!!!";

    private static final byte BLANK = ' ';

    /**
     * Buffered so that isEndOfMember can mark and reset.
     */
    private final InputStream input;

    /**
     * names, numeric and lengths are parallel lists: index i describes the i-th variable in
     * descriptor order, which is also its order inside an observation.
     */
    private final List<String> names = new ArrayList<>();
    private final List<Boolean> numeric = new ArrayList<>();
    private final List<Integer> lengths = new ArrayList<>();
    /**
     * The sum of the variable lengths, that is, the bytes of one observation. It is 0 only when no
     * variable has a length.
     */
    private int observationLength;
    /** Bytes read since the start of the observations. */
    private long position;

    public SasTransportDataSource(SourceOptions options, DataEntryFactory factory) throws InvalidDataException {
        super(options, factory, options.getCharset());
        Path source = Paths.get(options.getSource());
        if (!Files.isRegularFile(source)) {
            throw new InvalidDataException(InvalidDataException.Codes.MissingSource,
                    "The source file is missing or is not a file");
        }
        try {
            this.entity.setProperty(SourceDetails.Property.FileSize, Files.size(source));
            this.input = new BufferedInputStream(Files.newInputStream(source));
        } catch (IOException exception) {
            throw new InvalidDataException(InvalidDataException.Codes.CannotParseSource,
                    "Failed to open the SAS transport file.");
        }
    }

    @Override
    protected void parseVariables() throws InvalidDataException {
        try {
            // The two records after the library header are read and ignored.
            expectHeader(readRecord(), LIBRARY_HEADER);
            readRecord();
            readRecord();

            String memberHeader = readRecord();
            expectHeader(memberHeader, MEMBER_HEADER);
            // The descriptor length (140 or 136) is read as digits from the member header,
            // substring 74 to 78.
            int namestrLength = parseNumber(memberHeader.substring(74, 78));
            expectHeader(readRecord(), DESCRIPTOR_HEADER);

            String member = readRecord();
            String memberDetails = readRecord();
            // The member name replaces the Name property; it is taken from substring 8 to 16 of
            // the member record, and the label from substring 32 to 72 of the next record.
            entity.setProperty(SourceDetails.Property.Name, member.substring(8, 16).trim());
            String label = StringUtils.trimToNull(memberDetails.substring(32, 72));
            entity.setProperty(SourceDetails.Property.Label, label);
            entity.setProperty(SourceDetails.Property.DatasetLabel, label);

            String namestrHeader = readRecord();
            expectHeader(namestrHeader, NAMESTR_HEADER);
            // A variable count that isn't digits throws NumberFormatException, which is reported
            // below as CannotParseSource.
            int variableCount = parseNumber(namestrHeader.substring(54, 58));
            if (variableCount == 0) {
                throw new InvalidDataException(InvalidDataException.Codes.NoVariables,
                        "The SAS transport file has no variables.");
            }

            for (int i = 0; i < variableCount; i++) {
                // Each descriptor is read whole, and ByteBuffer reads its two-byte fields
                // big-endian, its default order. The last field used ends at byte 84, so both
                // descriptor lengths fit.
                ByteBuffer namestr = ByteBuffer.wrap(readBytes(namestrLength));
                // Type 1 means numeric; any other type value is read as character.
                boolean isNumeric = namestr.getShort(0) == 1;
                int length = namestr.getShort(4);
                String name = text(namestr, 8, 8);
                // Names are compared after trimming, so the same name with different padding also
                // counts as a duplicate.
                if (names.contains(name)) {
                    throw new InvalidDataException(InvalidDataException.Codes.DuplicateVariable,
                            "The SAS transport file has the variable " + name + " twice.");
                }
                // The label comes first, then the format and the informat, each built from an
                // 8-byte name and two shorts for width and decimals.
                metadata.add(name, isNumeric ? "Num" : "Char", length, StringUtils.trimToNull(text(namestr, 16, 40)),
                        format(text(namestr, 56, 8), namestr.getShort(64), namestr.getShort(66)),
                        format(text(namestr, 72, 8), namestr.getShort(80), namestr.getShort(82)));

                names.add(name);
                numeric.add(isNumeric);
                lengths.add(length);
                observationLength += length;
            }
            // the descriptors are padded to a record boundary
            readBytes((RECORD_LENGTH - (variableCount * namestrLength) % RECORD_LENGTH) % RECORD_LENGTH);
            // After this the stream stands at the first observation, and position is still 0.
            expectHeader(readRecord(), OBS_HEADER);
        } catch (IOException | RuntimeException exception) {
            LOGGER.debug("Failed to read the headers of {}", options.getSource(), exception);
            throw new InvalidDataException(InvalidDataException.Codes.CannotParseSource,
                    "The file is not a SAS transport (XPORT version 5) file.");
        }
    }

    @Override
    protected List<DataRecord> parseRecords(int recordCount) throws InvalidDataException {
        // Takes at most recordCount observations; markComplete is called only when the member ends
        // within this call. A read failure becomes CannotParseSource, and the records already read
        // in this call are dropped.
        List<DataRecord> records = new ArrayList<>(recordCount);
        try {
            for (int i = 0; i < recordCount; i++) {
                byte[] observation = readObservation();
                if (observation == null) {
                    markComplete();
                    return records;
                }
                records.add(parseRecord(observation));
                next();
            }
            return records;
        } catch (IOException exception) {
            throw new InvalidDataException(InvalidDataException.Codes.CannotParseSource,
                    "Failed to read the observations of the SAS transport file.");
        }
    }

    /**
     * Fields are cut from the observation in descriptor order at running offsets: lengths 8, 20
     * and 8 give fields at 0, 8 and 28.
     */
    private DataRecord parseRecord(byte[] observation) {
        StringMap.Builder<DataEntry> values = StringMap.builder();
        int offset = 0;
        for (int i = 0; i < names.size(); i++) {
            int length = lengths.get(i);
            DataEntry entry = numeric.get(i)
                    ? factory.create(ibmToDouble(observation, offset, length))
                    : factory.create(StringUtils.stripEnd(new String(observation, offset, length, charset), " "));
            values.put(names.get(i), entry);
            offset += length;
        }
        return newRecord(values.build());
    }

    /**
     * The next observation, or null at the end of the member: the end of the file, the next
     * member's header, or the blanks that pad the last record.
     */
    private byte[] readObservation() throws IOException {
        // With observationLength 0 no observation is ever read, so such a member yields no
        // records.
        if (observationLength == 0 || isEndOfMember()) {
            return null;
        }
        byte[] observation = new byte[observationLength];
        // A short read means the file ends inside an observation; the partial bytes are discarded
        // and the member is treated as ended.
        int read = input.readNBytes(observation, 0, observationLength);
        if (read < observationLength) {
            return null;
        }
        // position only moves by whole observations, and isEndOfMember uses it to find the next
        // record boundary.
        position += observationLength;
        return observation;
    }

    /**
     * Whether the rest of the current record is blank and the stream ends or a header record
     * starts after it; leaves the stream where it was.
     */
    private boolean isEndOfMember() throws IOException {
        // After 150 observation bytes, 150 % 80 is 70, so 10 padding bytes remain in the record;
        // at an exact boundary rest is 0.
        int rest = (int) ((RECORD_LENGTH - position % RECORD_LENGTH) % RECORD_LENGTH);
        // The read limit covers both reads, so reset returns to the mark.
        input.mark(rest + HEADER_PREFIX.length());
        byte[] tail = input.readNBytes(rest);
        byte[] next = input.readNBytes(HEADER_PREFIX.length());
        input.reset();
        // Blanks up to the boundary count as the end only when a header prefix or the end of the
        // stream follows them.
        return isBlank(tail) && isHeaderOrEnd(next);
    }

    private static boolean isHeaderOrEnd(byte[] next) {
        // An empty read means the stream has ended; a partial prefix is neither a header nor the
        // end.
        return next.length == 0 || HEADER_PREFIX.equals(new String(next, StandardCharsets.ISO_8859_1));
    }

    private static boolean isBlank(byte[] bytes) {
        for (byte b : bytes) {
            if (b != BLANK) {
                return false;
            }
        }
        return true;
    }

    /**
     * An IBM hexadecimal floating point number of 2 to 8 bytes (the first bytes of the 8-byte
     * form): a sign bit, a 7-bit exponent of 16 in excess 64, and a 56-bit fraction. null for the
     * missing values ".", ".A" to ".Z" and "._", stored as that character followed by zeros.
     */
    private static Double ibmToDouble(byte[] bytes, int offset, int length) {
        // Bytes 1 to 7 form the 56-bit fraction, and bytes past length count as zero, so a 4-byte
        // number reads like its 8-byte form with the low bytes cleared.
        long fraction = 0;
        for (int i = 1; i < 8; i++) {
            fraction = (fraction << 8) | (i < length ? bytes[offset + i] & 0xFF : 0);
        }
        int first = bytes[offset] & 0xFF;
        if (fraction == 0) {
            // With a zero fraction, a first byte of '.', '_' or 'A' to 'Z' marks a missing value;
            // anything else, including a first byte of 0x80, gives 0.0.
            boolean missing = first == '.' || first == '_' || (first >= 'A' && first <= 'Z');
            return missing ? null : 0.0;
        }
        int exponent = first & 0x7F;
        // The value is the fraction times 16 to the power exponent minus 64, divided by 2^56,
        // computed as one power of two. Bytes 41 10 00 00 00 00 00 00 give fraction 2^52 and
        // exponent 65, so scalb(2^52, 4 - 56) is 1.0.
        double value = Math.scalb((double) fraction, 4 * (exponent - 64) - 56);
        return (first & 0x80) != 0 ? -value : value;
    }

    /**
     * "DATE9.", "8.2" or "3." from the name, width and decimals; null when there is none.
     */
    private static String format(String name, int width, int decimals) {
        // An empty name with width and decimals both 0 gives null; otherwise the parts are joined,
        // so an empty name with width 0 and decimals 2 gives ".2".
        if (name.isEmpty() && width == 0 && decimals == 0) {
            return null;
        }
        return name + (width > 0 ? String.valueOf(width) : "") + "." + (decimals > 0 ? String.valueOf(decimals) : "");
    }

    private String text(ByteBuffer buffer, int offset, int length) {
        // Uses the source charset and trims both ends, so blank padding disappears from names and
        // labels.
        return new String(buffer.array(), offset, length, charset).trim();
    }

    private static void expectHeader(String record, String header) throws IOException {
        // A mismatch is thrown as IOException so that parseVariables reports it as a malformed
        // file.
        if (!record.startsWith(header)) {
            throw new IOException("Expected " + header + " but found " + record);
        }
    }

    private static int parseNumber(String digits) {
        // Blanks around the digits are allowed; anything else throws NumberFormatException.
        return Integer.parseInt(digits.trim());
    }

    private String readRecord() throws IOException {
        // Records are decoded as ISO-8859-1 so that each byte maps to one char and the substring
        // offsets equal byte offsets.
        return new String(readBytes(RECORD_LENGTH), StandardCharsets.ISO_8859_1);
    }

    private byte[] readBytes(int length) throws IOException {
        // readNBytes returns fewer bytes only at the end of the stream; here that is an error,
        // unlike in readObservation.
        byte[] bytes = input.readNBytes(length);
        if (bytes.length < length) {
            throw new IOException("Unexpected end of the file");
        }
        return bytes;
    }

    @Override
    public void close() {
        try {
            // Close errors are logged, not thrown, since close declares no exception.
            input.close();
        } catch (IOException exception) {
            LOGGER.error("Unexpected IOException", exception);
        }
    }

    @Override
    public DataSource replicate() throws InvalidDataException {
        // A replica opens its own stream and must parse the headers again; it shares no state with
        // this instance.
        return new SasTransportDataSource(options, factory);
    }

    /**
     * Whether the file starts with the library header of a version 5 transport file.
     */
    @Override
    public boolean test() {
        // Uses its own stream, so it works before parseVariables and does not move input.
        try (InputStream stream = Files.newInputStream(Paths.get(options.getSource()))) {
            byte[] header = stream.readNBytes(RECORD_LENGTH);
            // A file shorter than the header string fails the check.
            return new String(header, StandardCharsets.ISO_8859_1).startsWith(LIBRARY_HEADER);
        } catch (IOException exception) {
            return false;
        }
    }
}
