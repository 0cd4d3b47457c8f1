/*
 * Checks that Excel conversion stops at the sheet's last row, throws TruncationException and still
 * saves the workbook. LargeDataSource claims 1,048,576 records after the header row, one more than
 * an XLSX sheet can hold, but builds only three of them. The assertions then show that rows are
 * placed by record position, not by how many records were built.
 */
package net.sollatro.dataconverter;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;

import java.io.File;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import net.sollatro.dataconverter.destinations.ExcelDestinationFormat;
import net.sollatro.dataconverter.destinations.TruncationException;
import net.sollatro.validator.api.model.SourceOptions;
import net.sollatro.validator.api.model.ValidationOptions;
import net.sollatro.validator.data.AbstractDataSource;
import net.sollatro.validator.data.DataEntry;
import net.sollatro.validator.data.DataEntryFactory;
import net.sollatro.validator.data.DataRecord;
import net.sollatro.validator.data.DataSource;
import net.sollatro.validator.util.StringMap;

import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class ConversionExcelTruncationTest {
    /**
     * The last zero-based row index of an XLSX sheet; sheets have 1,048,576 rows, and row 0 holds
     * the header.
     */
    private static final int LAST_ROW = 1048575;

    @TempDir
    Path folder;

    /** Records 1, then 1,048,575 and 1,048,576 (the ones between are counted, not made). */
    private static final class LargeDataSource extends AbstractDataSource {
        /**
         * The source is named LB. That name becomes the sheet name, the file name LB.xlsx and the
         * name carried by the exception.
         */
        LargeDataSource(Path location) {
            super(SourceOptions.builder().withName("LB").withSource(location.toString()).build(),
                    new DataEntryFactory(ValidationOptions.builder().build()), null);
        }

        @Override
        protected void parseVariables() {
            // One numeric variable, LBSEQ, which holds each record's one-based position.
            metadata.add("LBSEQ", "Num", 8, "Sequence", null, null);
        }

        @Override
        protected List<DataRecord> parseRecords(int recordCount) {
            List<DataRecord> records = new ArrayList<>();
            // The loop counts every record up to 1,048,576 but builds only three. At count 0 it
            // builds LBSEQ 1. At counts 1,048,574 and 1,048,575 it builds LBSEQ 1,048,575 and
            // 1,048,576. Every other pass only advances the count through next.
            while (getRecordCount() < LAST_ROW + 1) {
                if (getRecordCount() == 0 || getRecordCount() >= LAST_ROW - 1) {
                    records.add(newRecord(StringMap.<DataEntry>builder()
                            .put("LBSEQ", factory.create((Object) (getRecordCount() + 1))).build()));
                }
                next();
            }
            // All records are returned at once from this one call, whatever recordCount asks for.
            markComplete();
            return records;
        }

        @Override
        public DataSource replicate() {
            throw new UnsupportedOperationException();
        }

        @Override
        public boolean test() {
            return true;
        }

        @Override
        public void close() {
        }
    }

    @Test
    void truncatesAtTheLastExcelRowAndStillSaves() throws Exception {
        ExcelDestinationFormat excel = new ExcelDestinationFormat(folder.toString());
        // The record with LBSEQ 1,048,576 would need row 1,048,576, which does not exist, so
        // conversion must throw while keeping the rows already written.
        TruncationException exception = assertThrows(TruncationException.class,
                () -> Converter.convert(new LargeDataSource(folder), excel));
        assertEquals("LB", exception.getName());

        try (XSSFWorkbook workbook = new XSSFWorkbook(new File(folder.toFile(), "LB.xlsx"))) {
            Sheet sheet = workbook.getSheet("LB");
            // The workbook file exists even though convert threw, so saving happens despite the
            // truncation.
            assertEquals(LAST_ROW, sheet.getLastRowNum());
            // The record with LBSEQ 1,048,575 sits in the last row: one header row plus the
            // 1,048,574 records before it. Its value is in cell 1 and stored as text.
            assertEquals("1048575", sheet.getRow(LAST_ROW).getCell(1).getStringCellValue());
            // The skipped records leave their rows empty, which shows rows are placed by record
            // position.
            assertNull(sheet.getRow(LAST_ROW - 1));
        }
    }
}
