/*
 * Reads the S3 root prefix from config and classifies it as a test prefix when it contains any
 * listed marker.
 */
package net.belvelor.utils;

import com.typesafe.config.Config;

import java.util.stream.Stream;

import org.apache.commons.lang3.Strings;

/**
 * Helper class for operating with S3 root prefixes
 */
public final class PrefixUtils
{
    private static final String[] TEST_PREFIXES = new String[]{ "snapshot", "pre-release" };

    /**
     * Skips initialization of utility class
     */
    private PrefixUtils()
    {
    }

    public static String getPrefix(final Config config) {
        // Typesafe Config throws if s3.root is missing; only a null config gives null.
        return config != null ? config.getString("s3.root") : null;
    }

    public static boolean isTestPrefix(final String prefix) {
        if (prefix != null) {
            // Case-insensitive substring match, so "PRE-RELEASE" is a test prefix and "prod" is
            // not.
            if (!Stream.of(TEST_PREFIXES).anyMatch((p) -> Strings.CI.contains(prefix, p))) {
                return false;
            } else {
                return true;
            }
        }

        // A null prefix counts as a test prefix.
        return true;
    }
}
