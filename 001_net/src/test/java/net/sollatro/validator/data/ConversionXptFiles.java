/*
 * Builds a complete SAS XPORT version 5 transport file in memory and writes it to disk in one
 * call. write emits the fixed 80-byte header records, then one 140-byte namestr per variable, then
 * the observation data. Each of these variable-length blocks is padded with spaces to a whole
 * number of 80-byte records. Variable carries the per-column metadata that both the namestr and
 * the row encoding read, and ibm turns numeric and missing values into the 8-byte IBM float form
 * held in the data records.
 */
package net.sollatro.validator.data;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.List;

/**
 * Writes small SAS XPORT version 5 files for the conversion tests. A row value is a String (Char),
 * a Number (Num), null (missing ".") or a Character (the special missing value .A to .Z or ._).
 */
public final class ConversionXptFiles {
    private static final String HEADER = "HEADER RECORD*******";
    private static final String ZEROS = "000000000000000000000000000000";
    private static final String DATE = "01JAN26:00:00:00";

    private ConversionXptFiles() {
    }

    /** A variable: numeric when format is not null (e.g. "" or "DATE"), else character. */
    public static final class Variable {
        final String name;
        final String label;
        final boolean numeric;
        /**
         * Width in bytes of the column in every row; numeric columns keep only the first length
         * bytes of the 8-byte IBM value, and lengths above 8 are zero-filled.
         */
        final int length;
        final String format;
        final int formatWidth;

        public Variable(String name, String label, boolean numeric, int length, String format, int formatWidth) {
            this.name = name;
            this.label = label;
            this.numeric = numeric;
            this.length = length;
            this.format = format;
            this.formatWidth = formatWidth;
        }
    }

    /**
     * Character columns get an empty format and width 0, which bytes turns into eight spaces and a
     * zero short in the namestr.
     */
    public static Variable character(String name, String label, int length) {
        return new Variable(name, label, false, length, "", 0);
    }

    public static Variable number(String name, String label, int length, String format, int formatWidth) {
        return new Variable(name, label, true, length, format, formatWidth);
    }

    public static Path write(Path file, String member, String label, List<Variable> variables, List<Object[]> rows)
            throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        record(out, HEADER + "LIBRARY HEADER RECORD!!!!!!!" + ZEROS);
        record(out, "SAS     SAS     SASLIB  9.4     X64_10PR" + text("", 24) + DATE);
        record(out, DATE);
        record(out, HEADER + "MEMBER  HEADER RECORD!!!!!!!000000000000000001600000000140");
        record(out, HEADER + "DSCRPTR HEADER RECORD!!!!!!!" + ZEROS);
        record(out, "SAS     " + text(member, 8) + "SASDATA 9.4     X64_10PR" + text("", 24) + DATE);
        record(out, DATE + text("", 16) + text(label, 40) + text("", 8));
        // The variable count fills a four-digit zero-padded field, so three variables give 0003.
        record(out, HEADER + "NAMESTR HEADER RECORD!!!!!!!000000" + String.format("%04d", variables.size())
                + "00000000000000000000");
        ByteArrayOutputStream namestrs = new ByteArrayOutputStream();
        // Running byte offset of each variable inside a row: with lengths 8 and 20 the positions
        // are 0 and 8, and each row is 28 bytes.
        int position = 0;
        for (int i = 0; i < variables.size(); i++) {
            Variable variable = variables.get(i);
            // ByteBuffer.allocate zero-fills, so every byte after the offset, up to 140, stays
            // zero, and the shorts and int go out big-endian, the buffer default. Type code 1
            // marks numeric and 2 character, and the variable number counts from 1.
            ByteBuffer namestr = ByteBuffer.allocate(140);
            namestr.putShort((short) (variable.numeric ? 1 : 2)).putShort((short) 0)
                    .putShort((short) variable.length).putShort((short) (i + 1))
                    .put(bytes(variable.name, 8)).put(bytes(variable.label, 40)).put(bytes(variable.format, 8))
                    .putShort((short) variable.formatWidth).putShort((short) 0).putShort((short) 0)
                    .putShort((short) 0).put(bytes("", 8)).putShort((short) 0).putShort((short) 0)
                    .putInt(position);
            position += variable.length;
            namestrs.write(namestr.array());
        }
        // Namestrs run back to back, so three of them take 420 bytes and padded adds 60 spaces to
        // reach 480.
        padded(out, namestrs.toByteArray());
        record(out, HEADER + "OBS     HEADER RECORD!!!!!!!" + ZEROS);
        ByteArrayOutputStream data = new ByteArrayOutputStream();
        // Each row needs at least variables.size() values, in variable order; a character value
        // must be a non-null String, since bytes calls getBytes on it.
        for (Object[] row : rows) {
            for (int i = 0; i < variables.size(); i++) {
                Variable variable = variables.get(i);
                // Rows are not padded one by one; all values are concatenated and only the whole
                // block is padded after the loop.
                data.write(variable.numeric ? Arrays.copyOf(ibm(row[i]), variable.length)
                        : bytes((String) row[i], variable.length));
            }
        }
        padded(out, data.toByteArray());
        return Files.write(file, out.toByteArray());
    }

    /** The 8-byte IBM hexadecimal floating point form of a number or missing value. */
    static byte[] ibm(Object value) {
        // A missing value keeps only its marker in the first byte, so Character 'A' gives 'A'
        // followed by seven zero bytes, and null gives '.' the same way.
        byte[] bytes = new byte[8];
        if (value == null || value instanceof Character) {
            bytes[0] = (byte) (value == null ? '.' : (Character) value);
            return bytes;
        }
        double number = ((Number) value).doubleValue();
        // Zero has no normalised form, so it stays as eight zero bytes.
        if (number == 0) {
            return bytes;
        }
        long bits = Double.doubleToLongBits(Math.abs(number));
        // exponent makes the value a binary fraction in [0.5, 1) times 2^exponent, and hexExponent
        // is exponent divided by 4, rounded up. For 1.0: exponent 1, hexExponent 1, shift 0, bytes
        // 41 10 00 00 00 00 00 00. For 100: exponent 7, hexExponent 2, shift 2, first bytes 42 64.
        int exponent = (int) ((bits >>> 52) & 0x7FF) - 1022;
        long mantissa = (bits & ((1L << 52) - 1)) | (1L << 52);
        int hexExponent = Math.floorDiv(exponent + 3, 4);
        // The shift is 0 to 3 bits. It moves the 53-bit mantissa into the 56-bit hex fraction so
        // that its top hex digit is nonzero; the long's top byte stays zero and is overwritten
        // next.
        long fraction = mantissa << (3 - (4 * hexExponent - exponent));
        ByteBuffer.wrap(bytes).putLong(fraction);
        // Sign bit plus the hex exponent biased by 64.
        bytes[0] = (byte) ((number < 0 ? 0x80 : 0) | (hexExponent + 64));
        return bytes;
    }

    private static void record(ByteArrayOutputStream out, String text) {
        out.writeBytes(bytes(text, 80));
    }

    private static void padded(ByteArrayOutputStream out, byte[] bytes) {
        out.writeBytes(bytes);
        // The outer % 80 means a block already on a record boundary gets no padding rather than a
        // full blank record.
        int rest = (80 - bytes.length % 80) % 80;
        out.writeBytes(bytes("", rest));
    }

    private static String text(String text, int length) {
        return new String(bytes(text, length), StandardCharsets.ISO_8859_1);
    }

    /**
     * Encodes as UTF-8, then cuts or space-pads to exactly length bytes, so names and labels
     * longer than their field are truncated.
     */
    private static byte[] bytes(String text, int length) {
        byte[] bytes = new byte[length];
        Arrays.fill(bytes, (byte) ' ');
        byte[] value = text.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(value, 0, bytes, 0, Math.min(length, value.length));
        return bytes;
    }
}
