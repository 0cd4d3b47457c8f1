/*
 * Holds build information strings: a version, a build date-time value and a date-time pattern.
 */
package net.sollatro.oce.utils;

public final class Resources {
    public static final String BUILD_VERSION = "1.0.9";
    public static final String BUILD_DATE_TIME = "${buildNumber}";
    public static final String BUILD_DATE_TIME_FORMAT = "yyMMdd_HHmm";
}
