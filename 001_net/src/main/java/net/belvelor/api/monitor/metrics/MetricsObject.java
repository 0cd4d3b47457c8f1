/*
 * Turns a list of key/value rows for one validation into an in-memory UTF-8 CSV. The header and
 * column order come from the metric enum tied to the Type. getDataStream writes the header, then
 * one line per row map, looking up each column by key and writing an empty string for absent keys.
 * Study ids over a length limit are replaced by a marker. getDestination builds a relative path
 * from the type name and the validation id.
 */
package net.belvelor.api.monitor.metrics;

import com.opencsv.CSVWriter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MetricsObject {

    private static final Logger LOGGER = LoggerFactory.getLogger(MetricsObject.class);

    /**
     * Each constant's keys are the getName values of its enum's constants in declaration order,
     * computed once when the enum loads.
     */
    public enum Type {
        Validation(1, "validation", ValidationMetric.values()),
        Issue(2, "issue", IssueMetric.values()),
        TrialSummary(3, "trial_summary", TrialSummaryMetric.values()),
        FileModified(4, "file_modified", FileModifiedMetric.values());

        private final int code;
        private final String name;
        private final String[] keys;

        Type(int code, String name, Metric[] metricKeys) {
            this.code = code;
            this.name = name;
            this.keys = Arrays.stream(metricKeys)
                    .map(Metric::getName)
                    .toArray(String[]::new);
        }

        public int getCode() {
            return code;
        }

        String getName() {
            return name;
        }

        String[] getKeys() {
            return this.keys;
        }
    }

    private final String validationId;
    private final Type type;

    /**
     * Each map is one CSV row keyed by metric name; keys outside the type's column list are
     * ignored.
     */
    private final List<Map<String, String>> metrics;

    MetricsObject(String validationId, Type type, List<Map<String, String>> metrics) {
        this.validationId = validationId;
        this.type = type;
        this.metrics = metrics;
    }

    public Type getType() {
        return type;
    }

    /**
     * For type Issue and validation id "abc" this gives issue/issue-abc.csv, using the default
     * filesystem separator.
     */
    public String getDestination() {
        return Paths.get(type.getName(), type.getName() + "-" + validationId + ".csv").toString();
    }

    /**
     * The limit is chosen per row by that row's is_integrated value.
     */
    private static final int MAX_STUDY_ID_LENGTH_INTEGRATED = 1000;
    private static final int MAX_STUDY_ID_LENGTH_NOT_INTEGRATED = 200;
    private static final String CORRUPT_FIELD = "CORRUPT";

    /**
     * A null or missing value becomes "". With is_integrated "true" (any case), a 1500-character
     * study id becomes CORRUPT. When is_integrated is missing or anything else,
     * Boolean.parseBoolean yields false and the 200 limit applies.
     */
    private String getMetricValue(Map<String, String> metricMap, String key) {
        String metricValue = StringUtils.defaultString(metricMap.get(key));
        // Study ids longer than the allowed length are reported as corrupt
        if (key.equals(ValidationMetric.STUDY_ID.getName())) {
            boolean is_integrated = Boolean.parseBoolean(metricMap.get(ValidationMetric.IS_INTEGRATED.getName()));
            int max_field_length = is_integrated ? MAX_STUDY_ID_LENGTH_INTEGRATED : MAX_STUDY_ID_LENGTH_NOT_INTEGRATED;
            // A value exactly at the limit is kept; only longer ones are replaced.
            metricValue = metricValue.length() <= max_field_length ? metricValue : CORRUPT_FIELD;
        }
        return metricValue;
    }

    InputStream getDataStream() {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        // Closing the writer at the end of the try flushes its buffered characters into the byte
        // array; toByteArray is called only after that.
        try (CSVWriter writer = new CSVWriter(new OutputStreamWriter(byteArrayOutputStream, StandardCharsets.UTF_8))) {
            // The header row uses the same key array as the value rows, so the columns line up.
            writer.writeNext(type.getKeys());
            writer.writeAll(
                    this.metrics.stream()
                            .map(metricMap -> Arrays.stream(type.getKeys())
                                    .map(key -> getMetricValue(metricMap, key))
                                    .collect(Collectors.toList())
                                    .toArray(new String[0]))
                            .collect(Collectors.toList()));
        } catch (IOException ex) {
            // On failure the error is logged and whatever bytes were already buffered are still
            // returned, possibly none.
            LOGGER.error("Failed to write data to stream", ex);
        }
        // Wraps a copy of the buffer, so each call builds and returns an independent stream.
        return new ByteArrayInputStream(byteArrayOutputStream.toByteArray());
    }


}
