/*
 * Compares triples of strings without regard to letter case, while subclasses hold the values and
 * supply them through Triple's getLeft, getMiddle and getRight. Any two subclass instances whose
 * three parts match ignoring case are equal, for example ("Ae", "x", "Y") and ("AE", "X", "y").
 */
package net.sollatro.define.util;

import java.util.Comparator;
import java.util.Objects;

import org.apache.commons.lang3.StringUtils;
import org.apache.commons.lang3.Strings;
import org.apache.commons.lang3.tuple.Triple;

public abstract class CaseInsensitiveStringTriple extends Triple<String, String, String>
{
    private static final long serialVersionUID = 1L;

    /**
     * Orders by left, then middle, then right, each with String.CASE_INSENSITIVE_ORDER, which
     * needs all three values to be non-null.
     */
    private static final Comparator<Triple<String, String, String>> COMPARATOR =
        Comparator.<Triple<String, String, String>, String>comparing(Triple::getLeft, String.CASE_INSENSITIVE_ORDER)
        .thenComparing(Triple::getMiddle, String.CASE_INSENSITIVE_ORDER)
        .thenComparing(Triple::getRight, String.CASE_INSENSITIVE_ORDER);

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }

        if(o instanceof CaseInsensitiveStringTriple) {
            final CaseInsensitiveStringTriple that = (CaseInsensitiveStringTriple)o;

            return Strings.CI.equals(this.getLeft(), that.getLeft())
                && Strings.CI.equals(this.getMiddle(), that.getMiddle())
                && Strings.CI.equals(this.getRight(), that.getRight());
        }

        return false;
    }

    @Override
    public int hashCode() {
        // Upper-casing each part gives case variants the same hash, as equals requires.
        return Objects.hash(StringUtils.upperCase(getLeft()),
                            StringUtils.upperCase(getMiddle()),
                            StringUtils.upperCase(getRight()));
    }

    @Override
    public int compareTo(Triple<String, String, String> other) {
        return COMPARATOR.compare(this, other);
    }
}
