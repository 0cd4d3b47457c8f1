/*
 * Holds the fixed fields of one rule hit or rule definition, plus an ordered map of variable
 * values filled in later through setValueOf. ExcelReporter matches messages to definitions by
 * getID and lists each message's variables in getVariables order.
 */
package org.ixrovo.validator.model;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A message of a validation run, or, without entity, the definition of one in the config. The
 * variables it names keep the order they were set in.
 */
public class Message {
    private final String id;
    private final String category;
    private final String message;
    private final String description;
    private final String type;
    private final String severity;
    private final EntityDetails entityDetails;
    private final String recordDetails;
    private final Map<String, String> values = new LinkedHashMap<>();

    public Message(String id, String category, String message, String description, String type, String severity,
                   EntityDetails entityDetails, String recordDetails) {
        this.id = id;
        this.category = category;
        this.message = message;
        this.description = description;
        this.type = type;
        this.severity = severity;
        this.entityDetails = entityDetails;
        this.recordDetails = recordDetails;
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

    public EntityDetails getEntityDetails() {
        return entityDetails;
    }

    public String getRecordDetails() {
        return recordDetails;
    }

    /**
     * Returns a new list on every call, so changing it does not change the message.
     */
    public List<String> getVariables() {
        return new ArrayList<>(values.keySet());
    }

    public String getValueOf(String variable) {
        // Returns null both for a variable that was never set and for one set to null.
        return values.get(variable);
    }

    /**
     * Setting a variable again replaces its value but keeps its first position: AGE, then SEX,
     * then AGE again still lists AGE, SEX.
     */
    public void setValueOf(String variable, String value) {
        values.put(variable, value);
    }
}
