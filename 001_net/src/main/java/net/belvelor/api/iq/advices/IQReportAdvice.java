/*
 * A single shared instance, returned by aspectOf, builds the installation check data from the
 * metrics' options and callback. It has ExcelWriter fill a fresh workbook with that data and the
 * metrics, then saves the workbook to the report path given in the options.
 */
package net.belvelor.api.iq.advices;

import com.google.common.collect.ImmutableMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;

import net.belvelor.api.iq.data.IQData;
import net.belvelor.api.iq.report.ExcelStyles;
import net.belvelor.api.iq.report.ExcelWriter;
import net.belvelor.api.validator.ValidatorMetrics;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Writes the validation report: runs the installation checks, then writes their summary and the
 * validation's sheets into the report workbook of the options.
 */
public class IQReportAdvice {
    private static final Logger LOGGER = LoggerFactory.getLogger(IQReportAdvice.class);
    private static final IQReportAdvice INSTANCE = new IQReportAdvice();

    public static IQReportAdvice aspectOf() {
        return INSTANCE;
    }

    public void writeIq(ValidatorMetrics metrics, String agency) {
        // toBlocking().single() waits for the checks to finish and expects exactly one IQData; a
        // stream that is empty or emits more than one throws.
        IQData iqData = IQData.builder()
                .withOptions(metrics.getOptions())
                .withCallback(metrics.getCallback())
                .build()
                .toBlocking()
                .single();
        File report = metrics.getOptions().getReport();
        try (XSSFWorkbook workbook = new XSSFWorkbook()) {
            new ExcelWriter.Builder()
                    .withIqData(iqData)
                    .withEngineIntegrity(ImmutableMap.of())
                    .withExcelStyles(new ExcelStyles(workbook, metrics))
                    .withMetrics(metrics)
                    .withAgency(agency)
                    .build()
                    .write();
            // The absolute form gives a relative report path a parent folder, and missing folders
            // are created so the output stream does not fail to open for lack of them.
            File folder = report.getAbsoluteFile().getParentFile();
            if (folder != null) {
                folder.mkdirs();
            }
            try (OutputStream out = new FileOutputStream(report)) {
                workbook.write(out);
            }
            LOGGER.info("Report written to {}", report.getAbsolutePath());
        } catch (IOException ex) {
            throw new UncheckedIOException(String.format("Failed to write the report %s", report), ex);
        }
    }
}
