package net.belvelor.core;

/**
 * Central place for the engine version and build information.
 */
@SuppressWarnings("WeakerAccess")
public class Versions {
    public static final String ENGINE_VERSION = "1903.1";

    /**
     * Layout follows BUILD_DATE_TIME_FORMAT below, so the two must change together.
     */
    public static final String BUILD_DATE_TIME = "260811_1550";

    public static final String BUILD_DATE_TIME_FORMAT = "yyMMdd_HHmm";

    public static final Integer EXPIRE_IN_DAYS = new Integer("180");
}
