/*
 * Contract for recording row-linked warnings and errors, reading them back, and checking overall
 * validity.
 */
package net.sollatro.parsing.excel;

import java.util.List;

public interface ValidatedExcelParse {

    void warn(RowIdentifier identifier, String message, Object... args);

    void error(RowIdentifier identifier, String message, Object... args);

    List<String> getErrors();

    List<String> getWarnings();

    boolean isValid();
}
