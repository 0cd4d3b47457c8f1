/*
 * Fills the workbook's first sheet with the installation-qualification report and then locks it.
 * write first puts the shared header, three columns wide, on the sheet. It then merges failed
 * engine-integrity entries into the file list and into the engine-compatibility status. A failure
 * banner, a column header and one row per failed check follow only if some check failed, and a
 * disclaimer always ends the sheet. Every block is placed relative to getLastRowNum, so the call
 * order fixes the layout. Afterwards the sheet and the workbook structure are protected with
 * randomly generated passwords.
 */
package net.belvelor.api.iq.report;

import java.security.SecureRandom;
import java.util.List;
import java.util.Map;
import java.util.Random;

import net.belvelor.api.iq.data.IQData;
import net.belvelor.api.iq.data.IQStatus;

import org.apache.commons.lang3.tuple.ImmutablePair;
import org.apache.commons.lang3.tuple.Pair;
import org.apache.poi.common.usermodel.HyperlinkType;
import org.apache.poi.poifs.crypt.HashAlgorithm;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFHyperlink;
import org.apache.poi.xssf.usermodel.XSSFRichTextString;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;

public class IQWriter extends AbstractSheetWriter {

    private final IQData iqData;
    /**
     * Maps an entry name to its integrity status; only FAILED entries affect the report.
     */
    private final Map<String, IQStatus> engineIntegrity;

    public static class Builder extends AbstractSheetWriter.Builder<Builder, IQWriter> {
        private IQData iqData;
        private Map<String, IQStatus> engineIntegrity;
        
        
        @Override
        protected Builder getThis() {
            return this;
        }

        public Builder withIqData(IQData iqData) {
            this.iqData = iqData;
            return getThis();
        }
        
        public Builder withEngineIntegrity(Map<String, IQStatus> engineIntegrity) {
            this.engineIntegrity = engineIntegrity;
            return getThis();
        }
        
        @Override
        public IQWriter build() {
            return new IQWriter(this);
        }
    }
    
    /**
     * Column indexes of the three table columns; the header width of 2 and the merged ranges 0 to
     * 2 match them.
     */
    class Indexes {
        static final int PROBLEM = 0;
        static final int DETAILS = 1;
        static final int LINK = 2;
    }
    
    private IQWriter(Builder builder) {
        super(builder);
        this.iqData = builder.iqData;
        this.engineIntegrity = builder.engineIntegrity;
    }

    @Override
    public void write() {
        
        HeaderWriter headerWriter = new HeaderWriter.Builder()
                .withExcelStyles(getExcelStyles())
                .withSheet(getSheet())
                .withWidth(2)
                .build();
        // The header must be written first because every later block is placed below the sheet's
        // last row.
        headerWriter.write();
        
        IQStatus compatibility = iqData.getCompatibleEngine();
        List<Pair<String, IQStatus>> files = iqData.getFileIntegrity();
        // Each failed engine-integrity entry is appended to the list returned by getFileIntegrity
        // and forces the engine compatibility to FAILED; passed entries are skipped.
        for (Map.Entry<String, IQStatus> e : engineIntegrity.entrySet()) {
            if (e.getValue() == IQStatus.FAILED) {
                files.add(ImmutablePair.of(e.getKey(), e.getValue()));
                compatibility = IQStatus.FAILED;
            }
        }
        
        XSSFWorkbook workbook = getExcelStyles().getWorkbook();
        // The header went to getSheet() while the rest goes to sheet index 0, so both must be the
        // same sheet for the row positions to line up.
        XSSFSheet sheet = workbook.getSheetAt(0);
        boolean iqFailed = writeIqFailed(iqData, compatibility, sheet);
        if (iqFailed) {
            writeHeader(sheet);
            writeChecklistItems(sheet);
        }
        writeDisclaimer(sheet, iqFailed);
        
        // Widths are in units of 1/256 of a character, so 7000 is roughly 27 characters wide.
        sheet.setColumnWidth(Indexes.PROBLEM, 7000);
        sheet.setColumnWidth(Indexes.DETAILS, 21889);
        sheet.setColumnWidth(Indexes.LINK, 3820);
        
        sheet.enableLocking();
        Random random = new SecureRandom();
        // The password is a fixed prefix plus a random long that is not kept, so this code holds
        // no password for the protection; the revisions password is likewise a random double.
        sheet.setSheetPassword("dontlietothegovernment" + random.nextLong(), HashAlgorithm.md5);
        workbook.lockStructure();
        workbook.lockWindows();
        workbook.setRevisionsPassword(String.valueOf(random.nextDouble()), HashAlgorithm.md5);
    }

    /**
     * Checks are scanned in declaration order. As soon as one fails, the banner is written once,
     * two rows below the last row so that one blank row is left. compatibility is passed as the
     * override, so an engine-integrity failure alone also triggers the banner.
     */
    private boolean writeIqFailed(IQData iqData, IQStatus compatibility, XSSFSheet sheet) {
        Row row;
        Cell cell;
        for (IQChecks checks : IQChecks.values()) {
            if (checks.status(iqData, compatibility) == IQStatus.FAILED) {
                int rowNum = sheet.getLastRowNum() + 2;
                row = sheet.createRow(rowNum);
                cell = row.createCell(0);
                cell.setCellValue(Messages.GLOBAL_MESSAGES.get("iqFailed"));
                cell.setCellStyle(getExcelStyles().failed());
                row.setHeightInPoints(51);
                sheet.addMergedRegion(new CellRangeAddress(rowNum, rowNum, 0, 2));

                return true;
            }
        }
        return false;
    }

    private void writeHeader(XSSFSheet sheet) {
        Row row = sheet.createRow(sheet.getLastRowNum() + 2);
        Cell cell;
        // One header cell per column 0 to 2, labelled by the messages columns.0 to columns.2.
        for (int i = 0; i <= 2; ++i) {
            cell = row.createCell(i);
            cell.setCellValue(Messages.GLOBAL_MESSAGES.get("columns." + i));
            cell.setCellStyle(getExcelStyles().headerDarkGreen());
        }
    }

    private void writeChecklistItems(XSSFSheet sheet) {
        
        // Passed checks write nothing, so only failed checks appear, one per row.
        for (IQChecks iqChecks : IQChecks.values()) {
            writeChecklistItem(sheet, iqChecks);
        }
        
        Row row;
        Cell cell;
        // File names go in the details column, one per row after the check rows; a null or empty
        // list adds nothing.
        List<Pair<String,IQStatus>> files = IQChecks.FILE_INTEGRITY.get(iqData);
        if (files != null && !files.isEmpty()) {
            for (Pair<String, IQStatus> file : files) {
                row = sheet.createRow(sheet.getLastRowNum() + 1);
                cell = row.createCell(Indexes.DETAILS);
                cell.setCellValue(file.getKey());
                cell.setCellStyle(getExcelStyles().wrapText());
            }
        }
    }

    private void writeChecklistItem(XSSFSheet sheet, IQChecks iqChecks) {
        // No override is passed here, so the engine row reflects the value in IQData rather than
        // the compatibility computed in write.
        if (iqChecks.status(iqData, null) == IQStatus.FAILED) {
            Row row = sheet.createRow(sheet.getLastRowNum() + 1);
            Cell cell = row.createCell(Indexes.PROBLEM);
            cell.setCellValue(iqChecks.getName());
            cell.setCellStyle(getExcelStyles().problem());


            cell = row.createCell(Indexes.DETAILS);
            cell.setCellValue(iqChecks.getDetails());
            cell.setCellStyle(getExcelStyles().wrapText());
            IQChecks.Link linkInfo = iqChecks.getLink();
            // A link cell is added only when both the link and its text are non-blank.
            if (linkInfo.valid()) {
                cell = row.createCell(Indexes.LINK);
                XSSFHyperlink link = sheet.getWorkbook().getCreationHelper().createHyperlink(HyperlinkType.URL);
                link.setAddress(linkInfo.link);
                cell.setHyperlink(link);
                cell.setCellStyle(getExcelStyles().hyperLinkStyle());
                cell.setCellValue(linkInfo.text);
            }

        }
    }
    
    private void writeDisclaimer(XSSFSheet sheet, boolean iqFailed) {
        Row row;
        Cell cell;
        // Leaves two blank rows after the table when it was written, and one blank row otherwise.
        int rowNum = sheet.getLastRowNum() + (iqFailed ? 3 : 2);
        row = sheet.createRow(rowNum);
        cell = row.createCell(0);
        XSSFRichTextString disclaimer = new XSSFRichTextString();
        XSSFFont disclaimerPrefixFont = getExcelStyles().disclaimerFont();
        // The prefix font is made bold, while the body text uses a separate disclaimerFont() call.
        disclaimerPrefixFont.setBold(true);
        disclaimer.append("DISCLAIMER: ", disclaimerPrefixFont);
        disclaimer.append(Messages.GLOBAL_MESSAGES.get("disclaimer"), getExcelStyles().disclaimerFont());
        cell.setCellValue(disclaimer);
        cell.setCellStyle(getExcelStyles().disclaimer());
        row.setHeightInPoints(72);
        sheet.addMergedRegion(new CellRangeAddress(rowNum, rowNum, 0, 2));
    }
}
