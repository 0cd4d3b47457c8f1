/*
 * Contract for collecting warnings and errors tied to spreadsheet rows during an import, and for
 * reporting whether the import is valid.
 */
package org.ixrovo.define.util.excel;

import java.util.List;

import net.sollatro.parsing.excel.RowIdentifier;

public interface ValidatedExcelImport {
    void warn(RowIdentifier identifier, String message, Object... arguments);

    void error(RowIdentifier identifier, String message, Object... arguments);

    List<String> getErrors();

    List<String> getWarnings();

    boolean isValid();
}
