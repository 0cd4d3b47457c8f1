/*
 * Issues are made only through IssueBuilder, because the constructor is private. The builder
 * gathers a rule, entity details, an optional message text and named values. build copies the
 * rule's id, category, description, type and severity into a new Message, then sets each value on
 * it. A rule must be set before build, which reads its fields.
 */
package org.ixrovo.define.models.validator;

import java.util.LinkedHashMap;
import java.util.Map;

import org.ixrovo.validator.model.EntityDetails;
import org.ixrovo.validator.model.Message;

/**
 * A message that a rule of the define validator raised.
 */
public class Issue extends Message {

    private Issue(Rule rule, EntityDetails details, String message) {
        super(rule.getID(), rule.getCategory(), message, rule.getDescription(), rule.getType(), rule.getSeverity(),
                details, null);
    }

    public static class IssueBuilder {
        private Rule rule;
        private EntityDetails details;
        private String message;
        /**
         * Insertion order is kept; setting a variable twice keeps its first position but takes the
         * last value.
         */
        private final Map<String, String> values = new LinkedHashMap<>();

        public IssueBuilder setRule(Rule rule) {
            this.rule = rule;
            return this;
        }

        public IssueBuilder setDetails(EntityDetails details) {
            this.details = details;
            return this;
        }

        /**
         * The message text; without one the rule's message is used.
         */
        public IssueBuilder setMessage(String message) {
            this.message = message;
            return this;
        }

        public IssueBuilder setValueOf(String variable, String value) {
            values.put(variable, value);
            return this;
        }

        public Issue build() {
            Issue issue = new Issue(rule, details, message != null ? message : rule.getMessage());
            values.forEach(issue::setValueOf);
            return issue;
        }
    }
}
