/*
 * Maps the running operating system to a fixed family and its user agent fragment.
 */
package net.belvelor.core.model;

import org.apache.commons.lang3.SystemUtils;

/**
 * The operating system family, with the user agent part that names it ("%s" takes the OS version).
 */
public enum Platform {
    WINDOWS("Windows NT %s"),
    MAC("Macintosh; Mac OS X %s"),
    LINUX("X11; Linux %s"),
    OTHER("%s");

    private final String template;

    Platform(String template) {
        this.template = template;
    }

    public String getTemplate() {
        return template;
    }

    public static Platform forMe() {
        // Checks run in this order and the first true flag wins; an unmatched system gets OTHER,
        // whose template is the bare version.
        if (SystemUtils.IS_OS_WINDOWS) {
            return WINDOWS;
        }
        if (SystemUtils.IS_OS_MAC) {
            return MAC;
        }
        if (SystemUtils.IS_OS_LINUX) {
            return LINUX;
        }
        return OTHER;
    }
}
