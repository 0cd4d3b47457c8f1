/*
 * A Message holding only a rule's id, category, message, description, type and severity, with no
 * entity details.
 */
package org.ixrovo.define.models.validator;

import org.ixrovo.validator.model.Message;

/**
 * A rule of the config: its id, what it reports and how.
 */
public class Rule extends Message {

    public Rule(String id, String category, String message, String description, String type, String severity) {
        super(id, category, message, description, type, severity, null, null);
    }
}
