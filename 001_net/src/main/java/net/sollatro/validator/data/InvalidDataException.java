/*
 * A checked exception for sources that can't be read, with a code that callers can switch on
 * instead of reading the message.
 */
package net.sollatro.validator.data;

/**
 * A source that cannot be read, with the reason as a code.
 */
public class InvalidDataException extends Exception {
    private static final long serialVersionUID = 1L;

    public enum Codes {
        CannotParseSource,
        MissingSource,
        DuplicateVariable,
        NoVariables
    }

    private final Codes code;

    public InvalidDataException(Codes code) {
        // Without a message the code's name serves as one, for example MissingSource.
        this(code, code.name());
    }

    public InvalidDataException(Codes code, String message) {
        super(message);
        this.code = code;
    }

    public Codes getCode() {
        return code;
    }
}
