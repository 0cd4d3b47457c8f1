package net.sollatro.drawsome.terminologies.whodd.b3.impl.legacy;

import java.time.Year;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeFormatterBuilder;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoField;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.terminologies.whodd.b3.models.DrugCode;
import net.sollatro.drawsome.terminologies.whodd.b3.models.Quarter;
import net.sollatro.drawsome.terminologies.whodd.b3.models.YearQuarter;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * Provides methods for parsing legacy files in the WHODD format.
 */
public class WhoddParseLegacySupport {

    /** The first year used in WHODD file references */
    private static final int WHODD_INCEPTION_YEAR = 1965;
    /**
     * A formatter that can interpret two-digit years. The year in WHODD files is represented by "00" to "99", which is
     * mapped to the 100-year range spanning 1965 (WHODD_INCEPTION_YEAR) through 2064 (1965 + 99).
     */
    @Nonnull
    private static final DateTimeFormatter YEAR_FORMATTER = new DateTimeFormatterBuilder()
        .appendValueReduced(ChronoField.YEAR, 2, 2, WHODD_INCEPTION_YEAR)
        .toFormatter();

    /**
     * Every method is static, so no instance is needed, but the protected constructor still allows
     * subclassing.
     */
    protected WhoddParseLegacySupport() {}

    /**
     * Parses a WHODD drug code. The WHODD drug code is represented as an 11-digit code consisting of a 6-digit drug
     * record number, a 2-digit sequence, and a 3-digit sequence.
     *
     * @param line
     *     Line to parse
     *
     * @return A valid {@code DrugCode} instance. It is assumed that {@code line} has a valid length and need not be
     *          validated at this point.
     */
    @Nonnull
    public static DrugCode parseDrugCode(@Nonnull String line) {
        // Fixed columns: 0-5 are the record number, 6-7 the first sequence and 8-10 the second.
        // For example, "12345601001" gives "123456", "01" and "001". A line shorter than 11
        // characters throws StringIndexOutOfBoundsException, and characters past 11 are ignored.
        String drugRecordNumber = line.substring(0, 6);

        String sequence2 = line.substring(6, 8);
        String sequence3 = line.substring(8, 11);

        // The substrings always have lengths 6, 2 and 3, so the length checks in DrugCode.from
        // never fail here.
        return DrugCode.from(drugRecordNumber, sequence2, sequence3);
    }

    /**
     * Parses a WHODD year-quarter. The year-quarter component of a record is represented as a 3-digit value. For example,
     * "363" represents the third quarter of 2036: the first two digits "36" specify the year 2036 and the last digit "3"
     * specifies the third quarter. Year codes range from "00" through "99" and are mapped to the 100-year range
     * spanning 1965 through 2064.
     *
     * @param line
     *     Line to parse
     *
     * @return Valid instance or {@code null} if the year or quarter components is malformed. It is assumed that
     *          {@code line} has a valid length and need not be validated at this point.
     */
    @Nullable
    public static YearQuarter parseYearQuarter(@Nonnull String line) {
        // The year is parsed before the quarter, so a bad year returns null without reading the
        // quarter digit. The line needs at least 3 characters, or substring throws.
        String yearCode = line.substring(0, 2);
        Year year = parseYear(yearCode);

        if (year == null) {
            return null;
        }

        String quarterCode = line.substring(2, 3);
        Quarter quarter = parseQuarter(quarterCode);

        if (quarter == null) {
            return null;
        }

        return new YearQuarter(year, quarter);
    }

    /**
     * Parses a WHODD year using a formatter capable of interpreting a two-digit representation of the year.
     *
     * @param line
     *     Line to parse
     *
     * @return Valid instance or {@code null} if {@code line} is {@code null}, is blank, or is malformed
     */
    @Nullable
    public static Year parseYear(@Nullable String line) {
        if (StringSupport.isBlank(line)) {
            return null;
        }

        try {
            // The reduced value with base 1965 maps "65" to "99" onto 1965 to 1999 and "00" to
            // "64" onto 2000 to 2064. For example, "70" gives 1970 and "36" gives 2036. Anything
            // other than exactly two digits fails to parse and yields null.
            return Year.parse(line, YEAR_FORMATTER);
        } catch (DateTimeParseException exception) {
            return null;
        }
    }

    /**
     * Parses a quarter. Generally the quarter is represented by a single digit.
     *
     * @param quarterCode
     *     Code to parse
     *
     * @return A valid instance or {@code null} if {@code quarterCode} is {@code null}, is blank, or is malformed
     */
    @Nullable
    private static Quarter parseQuarter(@Nullable String quarterCode) {
        if (StringSupport.isBlank(quarterCode)) {
            return null;
        }

        try {
            // Any integer text parses here, but Quarter.from accepts only 1 to 4, so "0" or "5"
            // come back as null rather than throwing.
            int code = Integer.parseInt(quarterCode);
            return Quarter.from(code);
        } catch (NumberFormatException exception) {
            return null;
        }
    }

    /**
     * Parses an integer value. An omitted (blank) value yields {@code null}.
     *
     * @param line
     *     Line to parse
     *
     * @return An integer instance representing the value of {@code line} or {@code null} if {@code line} is {@code
     *          null}, is blank, or is malformed
     */
    @Nullable
    public static Integer parseInteger(@Nullable String line) {
        if (StringSupport.isBlank(line)) {
            return null;
        }

        try {
            // Integer.valueOf does not trim, so a padded value such as " 5" yields null, as does a
            // value outside the int range.
            return Integer.valueOf(line);
        } catch (NumberFormatException exception) {
            return null;
        }
    }

}
