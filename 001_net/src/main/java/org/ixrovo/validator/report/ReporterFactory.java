/*
 * Builds the reporter a run writes to, from the report and config options and the config's message
 * definitions.
 */
package org.ixrovo.validator.report;

import java.util.List;

import org.ixrovo.validator.ConfigOptions;
import org.ixrovo.validator.ReportOptions;
import org.ixrovo.validator.Validator;
import org.ixrovo.validator.model.Message;

public class ReporterFactory {
    /**
     * A reporter of the options' type (Excel is the one there is), listing the messages in the given
     * format against the config's message definitions.
     */
    public static Reporter newReporter(ReportOptions options, ConfigOptions configOptions, Validator.Format format,
                                       List<Message> definitions) {
        // Always returns an ExcelReporter; neither the options' type nor the format argument
        // changes the result.
        return new ExcelReporter(options, configOptions, definitions);
    }
}
