/*
 * Turns a comma-separated expectation string into DomainMemberCriteria. Each trimmed part is
 * routed by its leading sign to required, exclusion or inclusion, and toRegex rewrites its
 * wildcard tokens first. Input with no non-blank part yields null rather than empty criteria.
 */
package net.sollatro.drawsome.cdisc.resolution;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import org.apache.commons.lang3.StringUtils;

public final class DomainMemberCriteriaParser {

    private DomainMemberCriteriaParser() {
    }

    @Nonnull
    public static DomainMemberCriteriaParser newInstance() {
        return new DomainMemberCriteriaParser();
    }

    @Nullable
    public DomainMemberCriteria parse(@Nullable final String expectationsJoined) {

        final List<String> expectations = splitExpectations(expectationsJoined);

        return this.parse(expectations);

    }

    @Nonnull
    private static List<String> splitExpectations(@Nullable final String expectations) {

        // split returns null for null input and treats adjacent commas as one separator.
        // trimToNull then drops parts that are only whitespace, so " AE , , CM " gives [AE, CM].
        final String[] parts = StringUtils.split(expectations, ',');

        if (parts == null) {
            return Collections.emptyList();
        }

        return Arrays.stream(parts)
                .map(StringUtils::trimToNull)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());

    }

    @Nullable
    public DomainMemberCriteria parse(@Nonnull final Collection<String> expectations) {

        if (expectations.isEmpty()) {
            return null;
        }

        final DomainMemberCriteria.Builder builder = DomainMemberCriteria.builder();

        this.addMembers(builder, expectations);

        return builder.build();

    }

    private void addMembers(@Nonnull final DomainMemberCriteria.Builder builder,
                            @Nonnull final Collection<String> values) {

        for (final String value : values) {

            // A + marks required and a single - marks exclusion, and the sign is stripped. A
            // leading -- stays an inclusion because -- is a pattern token, while --- excludes --.
            // So -AE excludes AE, --SEQ includes the token form and ---SEQ excludes it. A bare +
            // or - leaves an empty value, which the builder rejects with IllegalArgumentException.
            if (StringUtils.startsWith(value, "+")) {

                final String actualValue = value.substring(1);

                builder.addRequired(this.toRegex(actualValue));

            } else if (StringUtils.startsWith(value, "-") &&
                    (!StringUtils.startsWith(value, "--") || StringUtils.startsWith(value, "---"))) {

                final String actualValue = value.substring(1);

                builder.addExclusion(this.toRegex(actualValue));

            } else {
                builder.addInclusion(this.toRegex(value));
            }

        }

    }

    @Nonnull
    public String toRegex(@Nonnull final String pattern) {

        // * becomes .* and both __ and -- become the same backtick-quoted extendedDomain token.
        // Other characters pass through unescaped, so AE* becomes AE.*.
        final String[] from = new String[]{"*", "__", "--"};
        final String[] to = new String[]{".*", "`extendedDomain`", "`extendedDomain`"};

        return StringUtils.replaceEach(pattern, from, to);

    }

}
