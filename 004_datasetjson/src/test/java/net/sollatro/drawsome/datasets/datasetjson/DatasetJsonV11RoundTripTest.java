/*
 * Checks the Jackson-based Dataset-JSON code. A v1.1 document written to a temporary file must
 * read back with its metadata and rows, and the v1 stream reader must reach the next item group
 * even when a field follows the row data. The v1.1 calls run in the order the test fixes: metadata
 * first, then rows, then complete before close; on reading, metadata is read before the rows.
 */
package net.sollatro.drawsome.datasets.datasetjson;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;

import net.sollatro.drawsome.datasets.datasetjson.jackson.v1_1.JacksonDatasetJsonReader;
import net.sollatro.drawsome.datasets.datasetjson.jackson.v1_1.JacksonDatasetJsonWriter;
import net.sollatro.drawsome.datasets.datasetjson.models.v1_1.Column;
import net.sollatro.drawsome.datasets.datasetjson.models.v1_1.Document;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class DatasetJsonV11RoundTripTest {

    @Test
    void writtenDatasetReadsBackWithItsMetadataAndRows(@TempDir Path dir) throws Exception {
        Path file = dir.resolve("dm.json");
        Document document = new Document();
        document.setDatasetJsonVersion("1.1.0");
        document.setItemGroupOid("IG.DM");
        document.setName("DM");
        document.setLabel("Demographics");
        // The record count is declared before any row is written and matches the two rows that
        // follow.
        document.setRecordCount(2L);
        document.addColumn(column("IT.DM.USUBJID", "USUBJID", "string", 8));
        document.addColumn(column("IT.DM.AGE", "AGE", "integer", null));

        try (JacksonDatasetJsonWriter writer = JacksonDatasetJsonWriter.newInstance(file)) {
            writer.writeMetadata(document);
            writer.write(new Object[] {"S1-001", 30});
            // A null cell is written and must come back as null, not be dropped.
            writer.write(new Object[] {"S1-002", null});
            // A row with fewer cells than the two columns is rejected, and the writer can still
            // complete.
            assertThrows(DatasetJsonException.class, () -> writer.write(new Object[] {"too short"}));
            writer.complete();
        }

        try (JacksonDatasetJsonReader reader = JacksonDatasetJsonReader.newInstance(file)) {
            assertTrue(reader.readMetadata());
            Document read = reader.getDocument();
            assertEquals("IG.DM", read.getItemGroupOid());
            assertEquals(2L, read.getRecordCount());
            assertEquals("AGE", read.getColumns().get(1).getName());
            // The string column keeps length 8; AGE was given a null length.
            assertEquals(8, read.getColumns().get(0).getLength());

            assertTrue(reader.read());
            assertEquals("S1-001", reader.getCurrent()[0]);
            // The integer may come back as any Number type, so it is compared through intValue.
            assertEquals(30, ((Number) reader.getCurrent()[1]).intValue());
            assertTrue(reader.read());
            assertArrayEquals(new Object[] {"S1-002", null}, reader.getCurrent());
            assertFalse(reader.read());
        }
    }

    @Test
    void v1ReaderReadsTheNextItemGroupAfterAFieldThatFollowsTheRows() throws Exception {
        // In IG.DM the name field follows itemData, so the reader has to get past it to reach
        // IG.AE.
        String json = "{\"datasetJSONVersion\": \"1.0.0\", \"clinicalData\": {\"itemGroupData\": {"
                + "\"IG.DM\": {\"items\": [{\"name\": \"AGE\"}], \"itemData\": [[30]], \"name\": \"DM\"},"
                + " \"IG.AE\": {\"items\": [{\"name\": \"AETERM\"}], \"itemData\": [[\"HEADACHE\"]], \"name\": \"AE\"}}}}";
        try (var reader = net.sollatro.drawsome.datasets.datasetjson.jackson.v1.JacksonDatasetJsonReader.newInstance(
                new ByteArrayInputStream(json.getBytes(StandardCharsets.UTF_8)))) {
            // The outer read steps through item groups; the first one, IG.DM, is passed over
            // without reading its rows.
            assertTrue(reader.read());
            assertTrue(reader.read());
            // Each item group is itself read row by row; this gives the first row of IG.AE.
            assertTrue(reader.getCurrent().read());
            assertEquals("IG.AE", reader.getCurrent().getItemGroupOid());
            assertArrayEquals(new Object[] {"HEADACHE"}, reader.getCurrent().getCurrent());
            // There are only two item groups, so a third read is false.
            assertFalse(reader.read());
        }
    }

    /**
     * The label is set to the name, and the length may be null, as for AGE.
     */
    private static Column column(String oid, String name, String type, Integer length) {
        Column column = new Column();
        column.setItemOid(oid);
        column.setName(name);
        column.setLabel(name);
        column.setDataType(type);
        column.setLength(length);
        return column;
    }
}
