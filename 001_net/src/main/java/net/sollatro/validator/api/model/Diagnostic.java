/*
 * Read-only view of one reported finding: identity, message and severity, timing, the source and
 * data it concerns, and named variable and property values, each readable as names, single values
 * or whole maps.
 */
package net.sollatro.validator.api.model;

import java.util.Map;
import java.util.Set;

public interface Diagnostic {
    String getId();
    String getMessage();

    String getDescription();
    String getCategory();
    Type getType();

    String getContext();
    long getTimestamp();

    SourceDetails getSourceDetails();
    DataDetails getDataDetails();

    Set<String> getVariables();

    String getVariable(final String name);

    Map<String, String> getVariableValues();

    Set<String> getProperties();

    String getProperty(final String name);

    Map<String, String> getPropertyValues();

    public static enum Type {
        Reject,
        Error,
        Warning,
        Notice,
        ;

        /**
         * Matching ignores case. Null or unknown text such as "fatal" defaults to Warning, and
         * both "Information" and "Notice" give Notice.
         */
        public static Type fromString(final String string) {
            Type type = Warning;

            if ("Error".equalsIgnoreCase(string)) {
                type = Error;
            } else if ("Reject".equalsIgnoreCase(string)) {
                type = Reject;
            } else if ("Information".equalsIgnoreCase(string) || "Notice".equalsIgnoreCase(string)) {
                type = Notice;
            }

            return type;
        }
    }
}
