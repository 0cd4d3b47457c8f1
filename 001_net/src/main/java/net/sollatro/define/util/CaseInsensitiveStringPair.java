/*
 * Compares pairs of strings without regard to letter case, while subclasses hold the values and
 * supply them through Pair's getLeft and getRight. The methods equals, hashCode and compareTo all
 * read the values through those getters, so ("Ae", "Term") and ("AE", "TERM") are equal and share
 * a hash.
 */
package net.sollatro.define.util;

import java.util.Comparator;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.tuple.Pair;

/**
 * Create a Pair of Strings which can then be case-insensitively compared against
 * other case-insensitive pairs.
 */
public abstract class CaseInsensitiveStringPair extends Pair<String, String>
{
    private static final long serialVersionUID = 1L;

    /**
     * Orders by left, then by right, each with String.CASE_INSENSITIVE_ORDER, which needs both
     * values to be non-null.
     */
    private static final Comparator<Pair<String, String>> COMPARATOR =
        Comparator.<Pair<String, String>, String>comparing(Pair::getLeft, String.CASE_INSENSITIVE_ORDER)
        .thenComparing(Pair::getRight, String.CASE_INSENSITIVE_ORDER);

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if(o instanceof CaseInsensitiveStringPair) {
            final CaseInsensitiveStringPair that = (CaseInsensitiveStringPair)o;

            return Strings.CI.equals(this.getLeft(), that.getLeft())
                   && Strings.CI.equals(this.getRight(), that.getRight());
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Upper-casing both parts gives case variants the same hash, in line with equals.
        return Objects.hash(StringUtils.upperCase(getLeft()), StringUtils.upperCase(getRight()));
    }

    @Override
    public int compareTo(Pair<String, String> other) {
        return COMPARATOR.compare(this, other);
    }

    @Override
    public String setValue(String s) {
        throw new UnsupportedOperationException("Immutable!");
    }
}
