/*
 * Checked exception that carries only a message, so callers must catch or declare it.
 */
package net.sollatro.define.evaluator;

/**
 * A range check value that cannot be parsed.
 */
public class RangeCheckParseException extends Exception {

    public RangeCheckParseException(String message) {
        super(message);
    }
}
