/*
 * Extends StringUtils so callers reach its static methods and these additions through one class.
 * Each addition either forwards to a StringUtils method with adapted arguments or, for CSV lines,
 * scans the characters once itself.
 */
package net.sollatro.drawsome.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

/**
 * StringUtils plus the few helpers the libraries share: null defaults, char-separated splits with a
 * limit, one-pass replacement from a map and CSV field splitting.
 */
public class StringSupport extends StringUtils {

    /**
     * Returns "" for null, else the string itself.
     */
    @Nonnull
    public static String defaultIfNull(@Nullable String value) {
        return value == null ? EMPTY : value;
    }

    @Nullable
    public static String defaultIfNull(@Nullable String value, @Nullable String defaultValue) {
        return value == null ? defaultValue : value;
    }

    /**
     * Strips trailing whitespace.
     */
    @Nullable
    public static String stripEnd(@Nullable String value) {
        // A null strip set makes StringUtils.stripEnd remove whitespace as Character.isWhitespace
        // defines it.
        return stripEnd(value, null);
    }

    @Nullable
    public static String[] splitPreserveAllTokens(@Nullable String value, char separator, int max) {
        // The char becomes a one-character separator string. In StringUtils a max of zero or less
        // means no limit, and with a limit the last token holds the rest of the input.
        return splitPreserveAllTokens(value, String.valueOf(separator), max);
    }

    @Nullable
    public static String[] split(@Nullable String value, char separator, int max) {
        // Unlike splitPreserveAllTokens, adjacent separators count as one, so a,,b gives two
        // tokens, not three.
        return split(value, String.valueOf(separator), max);
    }

    /**
     * Replaces every key of the map by its value in one pass, so a replacement is never replaced
     * again.
     */
    @Nullable
    public static String replaceStrings(@Nullable String value, @Nonnull Map<String, String> replacements) {
        // Both arrays come from the same map, which pairs each search string with its replacement
        // by position.
        String[] searches = replacements.keySet().toArray(new String[0]);
        String[] values = replacements.values().toArray(new String[0]);

        // A null value returns null, and an empty map leaves the value unchanged.
        return replaceEach(value, searches, values);
    }

    /**
     * Splits one CSV line at its commas. A field in double quotes may hold commas, and "" in it
     * stands for one quote.
     */
    @Nonnull
    public static String[] getCSVFields(@Nullable String line) {
        // A null line gives no fields, while an empty line gives one empty field from the final
        // add.
        if (line == null) {
            return new String[0];
        }

        List<String> fields = new ArrayList<>();
        StringBuilder field = new StringBuilder();
        boolean quoted = false;

        // Example: a,"b,""c""",d gives a, then b,"c", then d.
        for (int index = 0; index < line.length(); index++) {
            char c = line.charAt(index);

            if (quoted) {
                if (c != '"') {
                    field.append(c);
                } else if (index + 1 < line.length() && line.charAt(index + 1) == '"') {
                    // A doubled quote inside quotes is one literal quote; index++ skips its second
                    // half.
                    field.append('"');
                    index++;
                } else {
                    // Any other quote ends quoting, but the text after it still joins the field,
                    // so "ab"c gives abc.
                    quoted = false;
                }
            } else if (c == '"') {
                // A quote opens quoting even in mid-field, so x"y,z"w is the single field xy,zw.
                quoted = true;
            } else if (c == ',') {
                fields.add(field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }

        // The last field has no trailing comma, so it is added here. A line ending in a comma
        // therefore ends with an empty field, and an unclosed quote keeps the rest of the line in
        // one field.
        fields.add(field.toString());
        return fields.toArray(new String[0]);
    }
}
