/*
 * Accumulates the messages of an Excel parse in two lists, warnings and errors. The parse counts
 * as valid as long as no error has been added, whatever the warnings.
 */
package net.sollatro.parsing.excel;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects warnings and errors in the order raised. A message is formatted with its arguments and
 * prefixed with the row it is about, when there is one.
 */
public class BaseValidatedExcelParse implements ValidatedExcelParse {

    private final List<String> errors = new ArrayList<>();
    private final List<String> warnings = new ArrayList<>();

    @Override
    public void warn(RowIdentifier identifier, String message, Object... args) {
        warnings.add(format(identifier, message, args));
    }

    @Override
    public void error(RowIdentifier identifier, String message, Object... args) {
        errors.add(format(identifier, message, args));
    }

    /**
     * Adds the message as given, with no row prefix and no formatting, so a '%' in it is kept
     * literally.
     */
    public void error(String message) {
        errors.add(message);
    }

    @Override
    public List<String> getErrors() {
        return errors;
    }

    @Override
    public List<String> getWarnings() {
        return warnings;
    }

    @Override
    public boolean isValid() {
        return errors.isEmpty();
    }

    private static String format(RowIdentifier identifier, String message, Object... args) {
        // Formatting runs only when arguments are passed, so a message without them may hold a
        // bare '%'; ("row %d", 4) gives "row 4".
        String text = args == null || args.length == 0 ? message : String.format(message, args);
        // With an identifier for sheet DM, row 3, that message reads "Sheet DM, row 3: row 4".
        return identifier == null ? text : identifier + ": " + text;
    }
}
