/*
 * Fixed names, each tied to the text fromValue matches against.
 */
package net.belvelor.core.model;

/**
 * Names of the dictionaries and standards that get special handling.
 */
public enum CoreNames {
    WHODD("WHODD"),
    MedDRA("MedDRA"),
    CDISC_COMMON_NAME("CDISC");

    private final String value;

    CoreNames(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * @return the name whose value equals the given one ignoring case, or null
     */
    public static CoreNames fromValue(String value) {
        for (CoreNames name : values()) {
            // The match is on the stored text, not the constant name, and ignores case: "cdisc"
            // gives CDISC_COMMON_NAME, while null matches nothing and gives null.
            if (name.value.equalsIgnoreCase(value)) {
                return name;
            }
        }
        return null;
    }
}
