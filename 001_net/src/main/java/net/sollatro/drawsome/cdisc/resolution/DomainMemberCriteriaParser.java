package net.sollatro.drawsome.cdisc.resolution;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.utils.StringSupport;

/**
 * Parses CDISC prototype values into domain criteria.
 **/
public final class DomainMemberCriteriaParser {
    private static final Map<String, String> WILDCARD_MAPPINGS = buildPlaceholderMappings();

    private DomainMemberCriteriaParser() {}

    @Nonnull
    private static Map<String, String> buildPlaceholderMappings() {
        Map<String, String> mappings = new HashMap<>();

        // "__" and "--" both become the literal token "`extendedDomain`". "*" becomes ".*".
        mappings.put("*", ".*");
        mappings.put("__", "`extendedDomain`");
        mappings.put("--", "`extendedDomain`");

        return mappings;
    }

    /**
     * Gets a parser instance
     *
     * @return an instance
     **/
    @Nonnull
    public static DomainMemberCriteriaParser newInstance() {
        return new DomainMemberCriteriaParser();
    }

    /**
     * Parses criteria.
     *
     * <p>Values are separated by commas.</p>
     *
     * @param expectationsJoined the expectations, or {@code null}
     * @return the criteria, or {@code null} when there are no expectations
     **/
    @Nullable
    public DomainMemberCriteria parse(@Nullable String expectationsJoined) {
        List<String> expectations = splitExpectations(expectationsJoined);
        return parse(expectations);
    }

    @Nonnull
    private static List<String> splitExpectations(@Nullable String expectations) {
        // Input is split on commas, and a null split result means no expectations. Parts are
        // stripped and blank parts dropped, so "A, ,B" gives [A, B].
        String[] parts = StringSupport.split(expectations, ',');
        if (parts == null)
            return Collections.emptyList();

        return
            Arrays.stream(parts)
                .map(StringSupport::stripToNull)
                .filter(Objects::nonNull)
                .collect(Collectors.toList());
    }

    /**
     * Parses criteria.
     *
     * @param expectations the expectations
     * @return the criteria, or {@code null} when there are no expectations
     **/
    @Nullable
    public DomainMemberCriteria parse(@Nonnull Collection<String> expectations) {
        // Empty input gives null rather than empty criteria. DomainConfigurationFactory checks for
        // this null before testing for a fallback.
        if (expectations.isEmpty())
            return null;

        DomainMemberCriteria.Builder builder = DomainMemberCriteria.builder();

        addMembers(builder, expectations);

        return builder.build();
    }

    // "+" marks a requirement, a single "-" an exclusion ("--" is a domain placeholder); anything else is an inclusion
    private void addMembers(
        @Nonnull DomainMemberCriteria.Builder builder, @Nonnull Collection<String> values) {
        for (String value : values) {
            if (StringSupport.startsWith(value, "+")) {
                // Only the "+" is removed. The rest, including wildcards, still goes through
                // toRegex.
                String actualValue = value.substring(1);
                builder.addRequired(toRegex(actualValue));
            }
            else if (StringSupport.startsWith(value, "-")
                     && (!StringSupport.startsWith(value, "--") || StringSupport.startsWith(value, "---"))) {
                String actualValue = value.substring(1);
                builder.addExclusion(toRegex(actualValue));
            }
            else
                builder.addInclusion(toRegex(value));
        }
    }

    /**
     * Converts CDISC expectation values into a regular expression for the purpose of matching a dataset
     * name against a variable name.
     *
     * @param pattern the value
     * @return the regex
     **/
    @Nonnull
    public String toRegex(@Nonnull String pattern) {
        // Applies the mappings above, so "--SEQ" becomes "`extendedDomain`SEQ" and "*" becomes
        // ".*".
        return StringSupport.replaceStrings(pattern, WILDCARD_MAPPINGS);
    }
}
