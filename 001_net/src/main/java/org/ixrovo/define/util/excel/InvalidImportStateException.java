/*
 * Unchecked exception that carries the ValidatedExcelImport whose state was invalid, so the
 * catcher can read its errors and warnings.
 */
package org.ixrovo.define.util.excel;

public class InvalidImportStateException extends RuntimeException {
    private final ValidatedExcelImport invalidState;

    public InvalidImportStateException(final ValidatedExcelImport invalidState) {
        this.invalidState = invalidState;
    }

    public ValidatedExcelImport getInvalidState() {
        return this.invalidState;
    }
}
