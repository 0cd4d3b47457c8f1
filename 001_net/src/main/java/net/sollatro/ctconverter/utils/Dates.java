/*
 * Finds and parses yyyy-MM-dd dates in text, giving null rather than throwing when no valid date
 * is found.
 */
package net.sollatro.ctconverter.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Reads the yyyy-MM-dd dates that name the terminology versions.
 */
public final class Dates {
    /**
     * The pattern has no word boundaries, so "12020-01-01" still yields "2020-01-01".
     */
    private static final Pattern DATE_PATTERN = Pattern.compile("[0-9]{4}-[0-9]{2}-[0-9]{2}");

    private Dates() {
    }

    /**
     * @return The first yyyy-MM-dd date in the text, or null when it holds none.
     */
    public static Date getDateFromString(String text) {
        if (text == null) {
            return null;
        }
        Matcher matcher = DATE_PATTERN.matcher(text);
        // Only the first match is parsed: in "2020-13-01 2021-01-01" the invalid first date makes
        // the result null.
        return matcher.find() ? createDate(matcher.group()) : null;
    }

    /**
     * @param date A yyyy-MM-dd date.
     * @return The date, or null when it is not one.
     */
    public static Date createDate(String date) {
        // A new format is made per call, since SimpleDateFormat is not thread-safe. The result is
        // midnight in the default time zone.
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        // Strict parsing rejects month 13 or 2021-02-30 instead of rolling them over.
        format.setLenient(false);
        try {
            return format.parse(date);
        } catch (ParseException e) {
            return null;
        }
    }
}
