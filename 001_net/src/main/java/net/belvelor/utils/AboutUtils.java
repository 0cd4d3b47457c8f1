/*
 * Computes when this build stops being valid, counting from a fixed build stamp in yyMMdd_HHmm UTC
 * form. The offset is the cli.expire.seconds system property, capped at Resources.EXPIRE_IN_DAYS
 * days; if that yields nothing, the whole EXPIRE_IN_DAYS is used. With neither, the string form
 * says "never" and the Date form gives one year from now. ExpirationUtils passes other stamps to
 * the Date form.
 */
package net.belvelor.utils;

import com.google.common.base.Strings;

import java.text.ParseException;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import net.belvelor.api.Resources;

import org.apache.commons.lang3.time.DateUtils;
import org.apache.commons.lang3.time.FastDateFormat;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class AboutUtils {

    private static Logger LOGGER = LoggerFactory.getLogger(AboutUtils.class);

    private static final FastDateFormat DATE_TIME_FORMAT = FastDateFormat.getInstance("yyMMdd_HHmm", TimeZone.getTimeZone("UTC"));

    private static final FastDateFormat CONTEXT_DATE_FORMAT = FastDateFormat.getInstance("yyyy-MM-dd h:mm a");

    /**
     * Stays null if the stamp cannot be parsed, and the string form then reports "never".
     */
    private static final DateTime BUILD_DATE;

    static {
        DateTime buildDate = null;
        try {
            buildDate = new DateTime(DATE_TIME_FORMAT.parse("260811_1550"));
        } catch (ParseException e) {
            LOGGER.error("Failed to parse build date. Parsing date {} in format {}", "260811_1550" ,"yyMMdd_HHmm", e);
        }
        BUILD_DATE = buildDate;
    }


    private AboutUtils() {
    }

    public static String  getExpirationDateAsString() {
        int expirationSeconds = getExpirationSystemProperty();
        if (expirationSeconds > 0 && BUILD_DATE != null) {
            DateTime expirationDate = BUILD_DATE.plusSeconds(expirationSeconds)
                    .withZone(DateTimeZone.forID("EST"));
            return CONTEXT_DATE_FORMAT.format(expirationDate.toDate());
        }
        if (Resources.EXPIRE_IN_DAYS > 0 && BUILD_DATE != null) {
            DateTime expirationDate = BUILD_DATE.plusDays(Resources.EXPIRE_IN_DAYS)
                    .withZone(DateTimeZone.forID("EST"));
            return CONTEXT_DATE_FORMAT.format(expirationDate.toDate());
        }
        return "never";
    }

    public static String formatDate(Date date) {
        return DATE_TIME_FORMAT.format(date);
    }

    public static Date getExpirationDateAsDate() throws ParseException {
        return getExpirationDateAsDate("260811_1550");
    }

    /**
     * Parses the given stamp in the same UTC pattern on each call. A malformed stamp throws
     * ParseException only when an expiry offset is set, since the one-year fallback never parses
     * it.
     */
    public static Date getExpirationDateAsDate(String date) throws ParseException {
        int expirationSeconds = getExpirationSystemProperty();
        if (expirationSeconds > 0) {
            DateTime buildDate = new DateTime(DATE_TIME_FORMAT.parse(date));
            return buildDate.plusSeconds(expirationSeconds).toDate();
        }
        if (Resources.EXPIRE_IN_DAYS > 0) {
            DateTime buildDate = new DateTime(DATE_TIME_FORMAT.parse(date));
            return buildDate.plusDays(Resources.EXPIRE_IN_DAYS).toDate();
        }
        return DateUtils.addYears(new Date(), 1);
    }


    private static int getExpirationSystemProperty() {
        String expiration = System.getProperty("cli.expire.seconds");
        if (Strings.emptyToNull(expiration) == null) {
            return 0;
        }
        try {
            // Example: "3600" with EXPIRE_IN_DAYS of 30 gives min(3600, 2592000) = 3600. When
            // EXPIRE_IN_DAYS is 0 the cap is 0, and a zero or negative result makes callers fall
            // through to the next rule.
            return (int) Math.min(Long.parseLong(expiration), TimeUnit.DAYS.toSeconds(Resources.EXPIRE_IN_DAYS));
        } catch (NumberFormatException ex) {
            LOGGER.error("cli.expire.seconds system property setting expectin an integer.", ex);
            return 0;
        }
    }
}
