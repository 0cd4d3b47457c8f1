/*
 * Splits version text on dots, hyphens and underscores and orders versions part by part, so both
 * need not have the same number of parts.
 */
package net.belvelor.core.model;

import java.util.Arrays;
import java.util.List;

/**
 * A dotted version such as "2.72" or "1903.1", compared part by part as numbers. Non-numeric parts
 * compare as text after all numeric ones.
 */
public final class Version implements Comparable<Version> {
    private final String value;
    private final List<String> parts;

    private Version(String value) {
        this.value = value;
        this.parts = Arrays.asList(value.split("[.\\-_]"));
    }

    public static Version fromString(String value) {
        // Null is treated as empty text, and surrounding spaces are dropped.
        return new Version(value == null ? "" : value.trim());
    }

    @Override
    public int compareTo(Version other) {
        int size = Math.max(parts.size(), other.parts.size());
        for (int i = 0; i < size; i++) {
            // A missing part counts as "0", so "2.7" and "2.7.0" compare equal.
            String a = i < parts.size() ? parts.get(i) : "0";
            String b = i < other.parts.size() ? other.parts.get(i) : "0";
            int result;
            if (a.matches("\\d+") && b.matches("\\d+")) {
                // Numeric comparison puts "2.10" after "2.9", which text order would not.
                result = Long.compare(Long.parseLong(a), Long.parseLong(b));
            } else if (a.matches("\\d+") != b.matches("\\d+")) {
                // When only one side is numeric, that side is smaller: "1.2" sorts before
                // "1.beta".
                result = a.matches("\\d+") ? -1 : 1;
            } else {
                result = a.compareToIgnoreCase(b);
            }
            if (result != 0) {
                return result;
            }
        }
        return 0;
    }

    @Override
    public String toString() {
        return value;
    }
}
