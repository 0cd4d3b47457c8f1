/*
 * Reduces engine names to their version part and tells how a name designates an EngineDescriptor,
 * comparing trimmed text without case.
 */
package net.belvelor.core.utils;

import net.belvelor.core.model.EngineDescriptor;

import org.apache.commons.lang3.StringUtils;

/**
 * Engine names as users and resource files write them: "2204.0", "FDA 2204.0" or a descriptor's name.
 */
public final class BootstrapNameUtils {

    public enum EngineMatch {
        NAME, AGENCY_VERSION, VERSION, UNMATCH
    }

    private BootstrapNameUtils() {
    }

    /**
     * @return the version part of an engine name: the last word, trimmed ("FDA 2204.0" gives "2204.0")
     */
    public static String cleanupEngineName(String name) {
        if (name == null) {
            return null;
        }
        String trimmed = name.trim();
        // Example: "FDA\t2204.0" gives "2204.0"; a name with no space or tab is returned trimmed.
        int space = StringUtils.lastIndexOfAny(trimmed, " ", "\t");
        return space < 0 ? trimmed : trimmed.substring(space + 1);
    }

    /**
     * @return how the name designates the descriptor, UNMATCH when it does not
     */
    public static EngineMatch matchEngineDescriptorForName(EngineDescriptor descriptor, String name) {
        if (descriptor == null || StringUtils.isBlank(name)) {
            return EngineMatch.UNMATCH;
        }
        String trimmed = name.trim();
        // The checks run in this order, so a name equal to both the descriptor's name and its
        // version reports NAME.
        if (trimmed.equalsIgnoreCase(descriptor.getName())) {
            return EngineMatch.NAME;
        }
        // Agency and version are joined by exactly one space, so "FDA  2204.0" with two spaces
        // does not match here.
        if (trimmed.equalsIgnoreCase(descriptor.getAgency() + " " + descriptor.getVersion())) {
            return EngineMatch.AGENCY_VERSION;
        }
        if (trimmed.equalsIgnoreCase(descriptor.getVersion())) {
            return EngineMatch.VERSION;
        }
        return EngineMatch.UNMATCH;
    }
}
