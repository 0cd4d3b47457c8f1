/*
 * Holds the field splitting and date parsing shared by the SNOMED readers in this package.
 */
package net.sollatro.drawsome.terminologies.snomed.impl;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.DateTimeParseException;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.utils.StringSupport;

final class ParseSupport {

    @Nonnull
    private static final DateTimeFormatter EFFECTIVE_DATE_FORMATTER =
            DateTimeFormatter.ofPattern("yyyyMMdd");

    private ParseSupport() {}

    @Nullable
    public static LocalDate parseEffectiveDate(@Nullable final String value) {

        if (StringSupport.isBlank(value)) {
            return null;
        }

        try {
            // For example, 20020131 becomes 31 January 2002; text that does not fit yyyyMMdd is
            // turned into null instead of an exception.
            return LocalDate.parse(value, EFFECTIVE_DATE_FORMATTER);
        } catch (DateTimeParseException exception) {
            return null;
        }
    }

    /**
     * Splits a tab-separated line into {@code partCount} fields; returns {@code null} if text remains
     * after the last field.
     */
    @Nullable
    public static String[] split(@Nonnull final String line, int partCount) {

        final String[] parts = new String[partCount];

        int lineIndex = 0;
        int partIndex = 0;
        for (; partIndex < parts.length; partIndex++) {

            // Passing the end of the line means the fields ran out: splitting a into 2 parts, the
            // second pass finds index 2 beyond length 1, stops with one part, and null follows.
            if (lineIndex > line.length()) {
                break;
            }

            int endIndex = line.indexOf('\t', lineIndex);
            if (endIndex < 0) {
                endIndex = line.length();
            }

            // A trailing tab gives an empty last field, so a followed by a tab splits into 2 as a
            // and an empty string.
            parts[partIndex] = line.substring(lineIndex, endIndex);
            lineIndex = endIndex + 1;
        }

        if (partIndex != parts.length || lineIndex < line.length()) {
            return null;
        }

        return parts;
    }
}
