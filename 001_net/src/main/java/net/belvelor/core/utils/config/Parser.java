/*
 * Splits a standard config name into standard, version and filter with one regex and hands the
 * result to the consumer, which is called exactly once per parse.
 */
package net.belvelor.core.utils.config;

import java.util.function.Consumer;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads what a standard config's name says: "SDTM-IG 3.3 (FDA)" is standard "SDTM-IG", version "3.3",
 * filter (agency) "FDA". The version and the filter may be missing.
 */
public final class Parser {
    /**
     * Group 1 is lazy, so a trailing version is taken when present: it follows whitespace, starts
     * with a digit and holds no spaces or parentheses. An optional parenthesized filter follows
     * it. Example: "SEND 3.1" gives filter null, and "ADaM-IG (FDA)" gives version null.
     */
    private static final Pattern NAME = Pattern.compile("^(.*?)(?:\\s+(\\d[^\\s()]*))?\\s*(?:\\(([^)]*)\\))?\\s*$");

    private Parser() {
    }

    public static void parse(String baseName, Consumer<Event> consumer) {
        // Null is read as an empty name, giving an empty standard.
        Matcher matcher = NAME.matcher(baseName == null ? "" : baseName);
        if (matcher.matches()) {
            consumer.accept(new Event(matcher.group(1).trim(), matcher.group(2), matcher.group(3)));
        } else {
            // Reached only for text the regex rejects, such as a name with a line break inside,
            // since "." does not match one. The name is then kept whole and untrimmed.
            consumer.accept(new Event(baseName, null, null));
        }
    }

    public static final class Event {
        private final String standard;
        private final String version;
        private final String filter;

        Event(String standard, String version, String filter) {
            this.standard = standard;
            this.version = version;
            // The filter is trimmed here, so " FDA " inside the parentheses gives "FDA".
            this.filter = filter == null ? null : filter.trim();
        }

        public String getStandard() {
            return standard;
        }

        public String getVersion() {
            return version;
        }

        public String getFilter() {
            return filter;
        }
    }
}
