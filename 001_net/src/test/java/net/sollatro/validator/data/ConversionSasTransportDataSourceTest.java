/*
 * Tests the SAS transport data source on XPT files that the ConversionXptFiles helper writes into
 * a temporary folder. Each test opens a file with no split strategy and collects every batch of
 * records. It then checks variable metadata, the decoded values and where the data ends, along
 * with the errors raised for files that are not transport files.
 */
package net.sollatro.validator.data;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.sollatro.validator.api.model.SourceDetails;
import net.sollatro.validator.api.model.SourceOptions;
import net.sollatro.validator.api.model.ValidationOptions;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConversionSasTransportDataSourceTest {
    /**
     * One factory with default validation options serves every source opened here.
     */
    private static final DataEntryFactory FACTORY = new DataEntryFactory(ValidationOptions.builder().build());

    @TempDir
    Path folder;

    private static SasTransportDataSource open(Path file) throws InvalidDataException {
        // Source options come from the file, with the SAS transport type and the NoSplit strategy.
        SourceOptions options = SourceOptions.fromFile(file.toFile(), SourceOptions.StandardTypes.SasTransport,
                SourceOptions.StandardStrategies.NoSplit).get().build();
        return new SasTransportDataSource(options, FACTORY);
    }

    private static List<DataRecord> readAll(DataSource source) throws InvalidDataException {
        List<DataRecord> records = new ArrayList<>();
        // getRecords hands back one batch at a time, so batches are gathered until hasRecords
        // reports the end.
        while (source.hasRecords()) {
            records.addAll(source.getRecords());
        }
        return records;
    }

    @Test
    void readsMetadataNumbersAndTrimmedText() throws Exception {
        // the test files' numbers are IBM floating point as SAS writes them: 30 is 0x421E000000000000
        assertArrayEquals(new byte[] {0x42, 0x1E, 0, 0, 0, 0, 0, 0}, ConversionXptFiles.ibm(30));
        Path file = ConversionXptFiles.write(folder.resolve("lb.xpt"), "LB", "Laboratory", Arrays.asList(
                ConversionXptFiles.character("USUBJID", "Subject", 10),
                ConversionXptFiles.number("LBSTRESN", "Result", 8, "", 8)), Arrays.asList(
                new Object[] {" S1  ", 30},
                new Object[] {"S2", -1.5},
                new Object[] {"S3", 0.1},
                new Object[] {"S4", 123456789.25},
                new Object[] {"S5", 0}));

        try (SasTransportDataSource source = open(file)) {
            // Variables come back in the order they were written.
            assertEquals(Arrays.asList("USUBJID", "LBSTRESN"), new ArrayList<>(source.getVariables()));
            assertEquals("Num", source.getVariableProperty("LBSTRESN", DataSource.VariableProperty.Type));
            // Length is reported as a double and format as a string. An empty format name with the
            // last argument 8 reads back as "8.", while 0 in the next test gives no format at all.
            assertEquals(8.0, source.getVariableProperty("LBSTRESN", DataSource.VariableProperty.Length));
            assertEquals("8.", source.getVariableProperty("LBSTRESN", DataSource.VariableProperty.Format));
            assertEquals("Subject", source.getVariableProperty("USUBJID", DataSource.VariableProperty.Label));
            assertEquals("LB", source.getDetails().getString(SourceDetails.Property.Name));
            assertEquals("Laboratory", source.getDetails().getString(SourceDetails.Property.Label));

            List<DataRecord> records = readAll(source);
            assertEquals(5, records.size());
            // Trailing blanks are trimmed but the leading blank is kept, so " S1  " reads as "
            // S1".
            assertEquals(" S1", records.get(0).getValue("USUBJID").getValue());
            assertEquals(30.0, records.get(0).getValue("LBSTRESN").getValue());
            // The value is a Double, but its text drops the fraction for a whole number, giving
            // "30" rather than "30.0".
            assertEquals("30", records.get(0).getValue("LBSTRESN").toString());
            assertEquals(-1.5, records.get(1).getValue("LBSTRESN").getValue());
            assertEquals(0.1, records.get(2).getValue("LBSTRESN").getValue());
            assertEquals(123456789.25, records.get(3).getValue("LBSTRESN").getValue());
            // Zero is stored as a real number, not a missing value, and reads back as 0.0.
            assertEquals(0.0, records.get(4).getValue("LBSTRESN").getValue());
            // Record IDs count from one, so the fifth record has ID 5, matching the record count
            // in the source details.
            assertEquals(5, records.get(4).getID());
            assertEquals(5, source.getDetails().getInteger(SourceDetails.Property.Records));
        }
    }

    @Test
    void readsShortNumericsAndSpecialMissingValues() throws Exception {
        // VSSEQ is only 3 bytes long, so each IBM number keeps just its leading 3 bytes; the
        // chosen values still read back exactly.
        Path file = ConversionXptFiles.write(folder.resolve("vs.xpt"), "VS", "", Arrays.asList(
                ConversionXptFiles.number("VSSEQ", "", 3, "", 0),
                ConversionXptFiles.number("VSORRES", "", 8, "", 0)), Arrays.asList(
                new Object[] {1000, null},
                new Object[] {2.5, 'A'},
                new Object[] {-7, 'Z'},
                new Object[] {1, '_'}));

        try (SasTransportDataSource source = open(file)) {
            List<DataRecord> records = readAll(source);
            // 4 observations of 11 bytes leave 36 blank bytes of padding, which are no observations
            assertEquals(4, records.size());
            assertEquals(Arrays.asList(1000.0, 2.5, -7.0, 1.0), Arrays.asList(records.stream()
                    .map(r -> r.getValue("VSSEQ").getValue()).toArray()));
            for (DataRecord record : records) {
                assertFalse(record.getValue("VSORRES").hasValue());
                assertEquals("", record.getValue("VSORRES").toString());
            }
            assertNull(source.getVariableProperty("VSSEQ", DataSource.VariableProperty.Format));
        }
    }

    @Test
    void stopsAtTheNextMemberWhenThePaddingIsShorterThanARow() throws Exception {
        // 2 observations of 38 bytes leave 4 blank bytes before the second member's headers
        Path file = ConversionXptFiles.write(folder.resolve("two.xpt"), "DM", "", Arrays.asList(
                ConversionXptFiles.character("USUBJID", "", 30),
                ConversionXptFiles.number("AGE", "", 8, "", 0)), Arrays.asList(
                new Object[] {"S1", 30},
                new Object[] {"S2", 40}));
        // The AE file is written separately and only its bytes are used.
        byte[] second = Files.readAllBytes(ConversionXptFiles.write(folder.resolve("ae.xpt"), "AE", "", Arrays.asList(
                ConversionXptFiles.character("AETERM", "", 8)), Arrays.asList(
                new Object[] {"HEADACHE"}, new Object[] {"NAUSEA"})));
        // a member follows the file's library header records
        Files.write(file, Arrays.copyOfRange(second, 3 * 80, second.length), StandardOpenOption.APPEND);

        try (SasTransportDataSource source = open(file)) {
            List<DataRecord> records = readAll(source);
            // Only the two DM rows are returned. After the 4 blank bytes the reader must recognise
            // the AE member headers, not read them as a third DM row.
            assertEquals(2, records.size());
            assertEquals("S2", records.get(1).getValue("USUBJID").getValue());
            assertEquals(40.0, records.get(1).getValue("AGE").getValue());
        }
    }

    @Test
    void rejectsFilesThatAreNoTransportFiles() throws Exception {
        // 400 zero bytes, with no transport headers.
        Path file = Files.write(folder.resolve("x.xpt"), new byte[400]);
        // Opening still succeeds. The failure comes on the first read of the headers, as an
        // InvalidDataException with the code CannotParseSource.
        try (SasTransportDataSource source = open(file)) {
            InvalidDataException exception = assertThrows(InvalidDataException.class, source::getVariables);
            assertEquals(InvalidDataException.Codes.CannotParseSource, exception.getCode());
        }
        // A file that does not exist fails already in open, while the options or the source are
        // being built, before any read.
        assertThrows(InvalidDataException.class, () -> open(new File(folder.toFile(), "none.xpt").toPath()));
    }
}
