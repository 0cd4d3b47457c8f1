/*
 * Writes the top block of a report sheet: a merged title row, then optionally rows describing the
 * validator run, and finally one empty spacer row. Rows 0, 2, 3 and 4 are created directly for the
 * title, configuration, define file and generation time, leaving row 1 blank. Further lines are
 * appended by headerCell one below the current last row, so they follow call order. Each text row
 * is merged from column 0 through the configured width.
 */
package net.belvelor.api.iq.report;

import com.google.common.base.Strings;

import java.util.List;

import net.belvelor.api.model.FileSource;
import net.belvelor.api.model.StandardDef;
import net.belvelor.api.validator.ValidatorOptions;
import net.belvelor.core.model.CoreNames;
import net.belvelor.utils.Text;

import org.apache.commons.io.FilenameUtils;
import org.apache.commons.lang3.time.DateFormatUtils;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.util.CellRangeAddress;

public class HeaderWriter extends AbstractSheetWriter {

    /**
     * Last column index, inclusive, of every merged region; a width of 2 spans columns 0 to 2.
     */
    private final int width;

    public static class Builder extends AbstractSheetWriter.Builder<Builder, HeaderWriter> {

        /**
         * Stays 0 unless withWidth is called, and with 0 each merged region would cover a single
         * cell, which POI rejects when the region is added.
         */
        private int width;

        public Builder withWidth(int width) {
            this.width = width;
            return this;
        }

        @Override
        public HeaderWriter build() {
            return new HeaderWriter(this);
        }

        @Override
        protected Builder getThis() {
            return this;
        }
    }

    public HeaderWriter(Builder builder) {
        super(builder);
        this.width = builder.width;
    }

    @Override
    public void write() {
        // The no-argument form always includes the run options.
        write(true);
    }
    
    /**
     * When writeOptions is false only the title and the spacer are written, so the spacer lands at
     * row 1.
     */
    public void write(boolean writeOptions) {
        Cell cell;

        Row row = getSheet().createRow(0);
        cell = row.createCell(0);
        cell.setCellValue(Text.get("ExcelReport.ReportTitle"));
        cell.setCellStyle(getExcelStyles().styleReportTitle());
        getSheet().addMergedRegion(new CellRangeAddress(0, 0, 0, width));

        if (writeOptions) {
            // Options are read from the metrics held by the style helper, so that helper must
            // carry metrics with options set.
            ValidatorOptions options = getExcelStyles().getMetrics().getOptions();
            row = getSheet().createRow(2);
            cell = row.createCell(0);
            cell.setCellValue(String.format(Text.get("ExcelReport.ConfigurationListing"), options.getConfig()));
            cell.setCellStyle(getExcelStyles().styleReportHeader());
            getSheet().addMergedRegion(new CellRangeAddress(2, 2, 0, width));

            FileSource define = options.getDefine();
            row = getSheet().createRow(3);
            cell = row.createCell(0);
            // Falls back to a localized placeholder text when no define file was supplied.
            cell.setCellValue(String.format(Text.get("ExcelReport.DefineListing"), define != null ? define.getAbsolutePath() : Text.get("ExcelReport.DefineMissing")));
            cell.setCellStyle(getExcelStyles().styleReportHeader());
            getSheet().addMergedRegion(new CellRangeAddress(3, 3, 0, width));

            row = getSheet().createRow(4);
            cell = row.createCell(0);

            // The creation time kept by the style helper is printed in extended ISO 8601 form
            // including the time zone offset.
            cell.setCellValue(String.format(Text.get("ExcelReport.GenerationListing"), DateFormatUtils.ISO_8601_EXTENDED_DATETIME_TIME_ZONE_FORMAT.format(getExcelStyles().getCreationTime())));
            cell.setCellStyle(getExcelStyles().styleReportHeader());
            getSheet().addMergedRegion(new CellRangeAddress(4, 4, 0, width));

            // Only for a Define standard, matched case-insensitively, the define standard's file
            // name is shown without directory or extension, so a path ending in define.xml appears
            // as define.
            if ("Define".equalsIgnoreCase(options.getStandard().getStandard())) {
                String fileName = FilenameUtils.getBaseName(options.getDefineStandard());
                headerCell("Standard", fileName);
            }

            List<StandardDef> standards = options.getStandards();
            for (StandardDef standard : standards) {
                boolean hasVersion = !Strings.isNullOrEmpty(standard.getVersion());
                // A standard gets a row only when its version is non-empty and its name either
                // does not resolve to the CDISC common constant or resolves to MedDRA.
                boolean isNotCdiscCommon = CoreNames.CDISC_COMMON_NAME != CoreNames.fromValue(standard.getStandard());
                boolean isMedDRA = CoreNames.MedDRA == CoreNames.fromValue(standard.getStandard());
                if (hasVersion && (isNotCdiscCommon || isMedDRA)) {
                    headerCell(standard.asHeader(), standard.getVersion());
                }
            }
            // The engine line joins the standard's filter and the options version with a single
            // space.
            headerCell("Validation Engine Name", options.getStandard().getFilter() + " " +  options.getVersion());
            headerCell("Software Version", options.getApplicationVersion());
        }
        
        // empty spacer row below the header
        getSheet().createRow(getSheet().getLastRowNum() + 1);
    }
    
    /**
     * Appends one line directly under the current last row; after the fixed rows getLastRowNum is
     * 4, so the first appended line goes to row 5 and the next to row 6.
     */
    private void headerCell(String header, String value) {
        int index = getSheet().getLastRowNum() + 1;
        Row row = getSheet().createRow(index);
        Cell cell = row.createCell(0);
        
        cell.setCellValue(String.format("%s: %s", header, value));
        cell.setCellStyle(getExcelStyles().styleReportHeader());
        getSheet().addMergedRegion(new CellRangeAddress(index, index, 0, width));
    }

}
