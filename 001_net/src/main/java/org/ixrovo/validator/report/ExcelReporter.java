/*
 * Holds everything in memory and writes the workbook only in close; declare and write just append
 * to lists, so they may be called in any order before close. close builds its three sheets in a
 * fixed order, counting messages per ID for the summary and keeping the definitions' config order
 * there.
 */
package org.ixrovo.validator.report;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.ixrovo.validator.ConfigOptions;
import org.ixrovo.validator.ReportOptions;
import org.ixrovo.validator.model.EntityDetails;
import org.ixrovo.validator.model.Message;

/**
 * An .xlsx report: "Details" (the run's properties and entities), "Issue Summary" (each rule of the
 * config that was found, with its count) and "Issues" (one row per message, its variables listed
 * under it as "name: value" lines).
 */
public class ExcelReporter implements Reporter {
    private final ReportOptions options;
    private final ConfigOptions configOptions;
    /**
     * The rule definitions from the config; only their ID, message, category and severity reach
     * the summary.
     */
    private final List<Message> definitions;
    private final List<EntityDetails> entities = new ArrayList<>();
    private final List<Message> messages = new ArrayList<>();

    public ExcelReporter(ReportOptions options, ConfigOptions configOptions, List<Message> definitions) {
        this.options = options;
        this.configOptions = configOptions;
        this.definitions = definitions;
    }

    @Override
    public void declare(EntityDetails entity) {
        entities.add(entity);
    }

    @Override
    public void write(List<Message> messages) {
        this.messages.addAll(messages);
    }

    @Override
    public void close() throws IOException {
        File file = new File(options.getPath());
        // This check runs before the output stream is opened, so a refused overwrite leaves the
        // existing file untouched.
        if (file.exists() && !options.isOverwrite()) {
            throw new IOException("The report '" + file + "' exists and is not to be overwritten.");
        }
        try (XSSFWorkbook workbook = new XSSFWorkbook(); OutputStream out = new FileOutputStream(file)) {
            Sheet details = workbook.createSheet("Details");
            for (Map.Entry<String, String> property : configOptions.getProperties().entrySet()) {
                row(details, property.getKey(), property.getValue());
            }
            for (EntityDetails entity : entities) {
                row(details, entity.getReference().toString(), entity.getName(), entity.getLocation());
            }

            // Counts per message ID in first-seen order; for example, IDs DD0001, DD0002, DD0001
            // give {DD0001=2, DD0002=1}.
            Map<String, Integer> found = new LinkedHashMap<>();
            for (Message message : messages) {
                found.merge(message.getID(), 1, Integer::sum);
            }
            Sheet summary = workbook.createSheet("Issue Summary");
            row(summary, "ID", "Message", "Category", "Severity", "Found");
            // A definition with no message is left out. A message whose ID has no definition still
            // shows on Issues but gets no summary row.
            for (Message definition : definitions) {
                if (found.containsKey(definition.getID())) {
                    row(summary, definition.getID(), definition.getMessage(), definition.getCategory(),
                            definition.getSeverity(), String.valueOf(found.get(definition.getID())));
                }
            }

            Sheet issues = workbook.createSheet("Issues");
            row(issues, "Source", "ID", "Message", "Category", "Severity", "Variables");
            for (Message message : messages) {
                StringBuilder variables = new StringBuilder();
                for (String variable : message.getVariables()) {
                    // Joins the variables as "name: value" lines separated by newlines; AGE=30 and
                    // SEX set to null give "AGE: 30\nSEX: null", since StringBuilder appends null
                    // as text.
                    variables.append(variables.length() > 0 ? "\n" : "").append(variable).append(": ")
                            .append(message.getValueOf(variable));
                }
                // A message without entity details gets an empty Source cell.
                row(issues, message.getEntityDetails() != null ? message.getEntityDetails().getName() : "",
                        message.getID(), message.getMessage(), message.getCategory(), message.getSeverity(),
                        variables.toString());
            }
            workbook.write(out);
        }
    }

    private static void row(Sheet sheet, String... values) {
        // The next row index is the number of rows so far, which holds because rows are only added
        // from index 0 with no gaps; after a header, the first data row gets index 1.
        Row row = sheet.createRow(sheet.getPhysicalNumberOfRows());
        for (int i = 0; i < values.length; i++) {
            row.createCell(i).setCellValue(values[i]);
        }
    }
}
