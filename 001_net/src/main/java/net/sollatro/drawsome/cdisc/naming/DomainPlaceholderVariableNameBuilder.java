package net.sollatro.drawsome.cdisc.naming;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.StandardType;
import net.sollatro.drawsome.cdisc.models.enums.Purpose;
import net.sollatro.drawsome.utils.StringSupport;

/**
 * The {@link VariableNameBuilder} implementation for variables that
 * use a domain name placeholder ({@code __} or {@code --}).
 */
final class DomainPlaceholderVariableNameBuilder implements VariableNameBuilder {

    /**
     * Anchored at the end, so only the final run of digits is removed: "QS12" becomes "QS", while
     * "QS2A" is left unchanged.
     */
    @Nonnull
    private static final Pattern TRAILING_NUMBERS_PATTERN = Pattern.compile("\\d+$");

    @Nonnull
    private final StandardType standardType;

    /**
     * Create a new domain placeholder-based {@link
     * VariableNameBuilder} for the specified {@link StandardType}.
     * 
     * @param standardType The dataset standard type.
     */
    public DomainPlaceholderVariableNameBuilder(@Nonnull StandardType standardType) {
        this.standardType = standardType;
    }

    /**
     * Return whether the specified value is a domain name placeholder
     * value.
     * 
     * @param value The value to test.
     */
    public static boolean isDomainPlaceholder(@Nullable String value) {
        return "__".equals(value) || "--".equals(value);
    }

    /**
     * {@inheritDoc}
     */
    @Nonnull
    @Override
    public VariableNameMatcher toVariableNameMatcher(@Nonnull String originalName) {
        return new TemplateVariableNameMatcher(originalName, this);
    }

    /**
     * {@inheritDoc}
     */
    @Nonnull
    @Override
    public String buildRegex(@Nonnull String domainName) {
        // The prefix is quoted, so characters in the domain name are matched literally and never
        // as regex syntax.
        return Pattern.quote(getDomainPrefix(domainName));
    }

    /**
     * Determine the domain prefix to be applied in domain name
     * matching for the specified dataset.
     * 
     * <p>Known dataset name prefixes and trailing numbers are
     * removed from the dataset name.</p>
     *
     * @param domainName The domain (dataset) name.
     */
    @Nonnull
    private String getDomainPrefix(@Nonnull String domainName) {
        // The prefix is stripped before the trailing numbers, so "ADQS2" becomes "QS2" and then
        // "QS". A name made only of a prefix and digits, such as "AD1", ends up empty.
        String result = stripPrefix(domainName);
        result = stripTrailingNumbers(result);
        return result;
    }

    @Nonnull
    private String stripPrefix(@Nonnull String domainName) {
        // At most one prefix is removed, and under ADaM "AD" is tried before "AX". Other standards
        // with a tabulation purpose strip only "AP"; every other standard keeps the name as given.
        if (standardType == StandardType.ADAM) {
            if (!"ADSL".equals(domainName)) { // ADSL keeps its full name
                if (StringSupport.startsWith(domainName, "AD")) {
                    return domainName.substring("AD".length());
                }
                if (StringSupport.startsWith(domainName, "AX")) {
                    return domainName.substring("AX".length());
                }
            }
        } else if (standardType.getPurpose() == Purpose.TABULATION) {
            if (StringSupport.startsWith(domainName, "AP")) {
                return domainName.substring("AP".length());
            }
        }
        return domainName;
    }

    @Nonnull
    private static String stripTrailingNumbers(@Nonnull String domainName) {
        Matcher matcher = TRAILING_NUMBERS_PATTERN.matcher(domainName);
        return matcher.replaceAll("");
    }

}
