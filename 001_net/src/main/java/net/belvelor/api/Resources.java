/*
 * Build constants: a build timestamp string, the pattern it follows, and an expiry period counted
 * in days.
 */
package net.belvelor.api;

public class Resources
{
    public static final String BUILD_DATE_TIME = "260811_1550";
    public static final String BUILD_DATE_TIME_FORMAT = "yyMMdd_HHmm";

    public static final Integer EXPIRE_IN_DAYS = new Integer("180");
}
