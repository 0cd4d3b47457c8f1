/*
 * Maps free text to an agency by case-insensitive substring match in declaration order, so the
 * first hit wins: "us-fda" gives FDA, and null or empty input gives null.
 */
package net.belvelor.api.model;

import org.apache.commons.lang3.Strings;

public enum Agency {
    PMDA,
    FDA,
    NMPA,
    CDISC,
    ALL;

    public static Agency fromString(String value) {
        if (value == null || value.isEmpty()) {
            return null;
        }

        for (Agency agency : values()) {
            if (Strings.CI.contains(value, agency.name())) {
                return agency;
            }
        }
        return null;
    }
}
