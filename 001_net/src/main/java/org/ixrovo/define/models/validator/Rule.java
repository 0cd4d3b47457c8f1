package org.ixrovo.define.models.validator;

/**
 * A rule of the config: its id, what it reports and how.
 */
public class Rule {
    private final String id;
    private final String category;
    private final String message;
    private final String description;
    private final String type;
    private final String severity;

    public Rule(String id, String category, String message, String description, String type, String severity) {
        this.id = id;
        this.category = category;
        this.message = message;
        this.description = description;
        this.type = type;
        this.severity = severity;
    }

    public String getID() {
        return id;
    }

    public String getCategory() {
        return category;
    }

    public String getMessage() {
        return message;
    }

    public String getDescription() {
        return description;
    }

    public String getType() {
        return type;
    }

    public String getSeverity() {
        return severity;
    }
}
