package net.sollatro.drawsome.odm;

/**
 * Indicates the severity of any errors encountered while parsing
 * and validating an ODM XML document.
 *
 */
public enum OdmSchemaErrorLevel {
    /**
     * Severities rise in declaration order. OdmSchemaValidationResult compares these numbers to
     * keep the worst level, so a new level needs a number that fits this order.
     */
    NONE(0),
    WARNING(1),
    ERROR(2),
    FATAL(3);

    private final int severity;

    OdmSchemaErrorLevel(int severity) {
        this.severity = severity;
    }

    /**
     * Gets an integer value indicating the severity of errors, where
     * larger integers indicate a more severe error.
     *
     * @return an integer value indicating the severity of errors
     */
    public int getSeverity() {
        return this.severity;
    }
}
