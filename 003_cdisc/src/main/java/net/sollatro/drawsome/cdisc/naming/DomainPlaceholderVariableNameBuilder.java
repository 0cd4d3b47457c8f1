/*
 * Turns a '--' or '__' placeholder into a quoted domain prefix derived from the domain name being
 * matched. The prefix is the domain name with a standard-dependent leading code removed, then any
 * trailing digits removed, so the same template yields different literal text per domain.
 */
package net.sollatro.drawsome.cdisc.naming;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

import net.sollatro.drawsome.cdisc.metadata.StandardType;
import net.sollatro.drawsome.cdisc.models.enums.Purpose;

import org.apache.commons.lang3.StringUtils;

final class DomainPlaceholderVariableNameBuilder implements VariableNameBuilder
{
	@Nonnull
	private static final Pattern TRAILING_NUMBERS_PATTERN = Pattern.compile("\\d+$");

	public static final String UNDERSCORE_DOMAIN_PLACEHOLDER = "__";

	public static final String DASH_DOMAIN_PLACEHOLDER = "--";

	@Nonnull
	private final StandardType standardType;

	public DomainPlaceholderVariableNameBuilder(@Nonnull StandardType standardType)
	{
		this.standardType = standardType;
	}

	public static boolean isDomainPlaceholder(@Nullable String value)
	{
		return UNDERSCORE_DOMAIN_PLACEHOLDER.equals(value) || DASH_DOMAIN_PLACEHOLDER.equals(value);
	}

	@Nonnull
	@Override
	public VariableNameMatcher toVariableNameMatcher(@Nonnull final String originalName)
	{
		return new TemplateVariableNameMatcher(originalName, this);
	}

	@Nonnull
	@Override
	public String buildRegex(@Nonnull String domainName)
	{
		// For example, a '--TESTCD' template checked against domain QS12 contributes the literal
		// QS, so QSTESTCD fits.
		return Pattern.quote(this.getDomainPrefix(domainName));
	}

	@Nonnull
	private String getDomainPrefix(@Nonnull String domainName)
	{
		String result = this.stripPrefix(domainName);
		result = stripTrailingNumbers(result);

		return result;
	}

	@Nonnull
	private String stripPrefix(@Nonnull String domainName)
	{
		// Under ADaM, ADSL is kept whole; other names starting AD or AX lose those two letters, so
		// ADLB gives LB, and names with neither prefix are kept as they are.
		if (this.standardType == StandardType.ADAM)
		{
			if (!"ADSL".equals(domainName))
			{
				if (StringUtils.startsWith(domainName, "AD"))
					return domainName.substring("AD".length());
				else if (StringUtils.startsWith(domainName, "AX"))
					return domainName.substring("AX".length());
			}
		}
		else if (this.standardType.getPurpose() == Purpose.TABULATION)
		{
			// Tabulation standards drop a leading AP, so APDM gives DM.
			if (StringUtils.startsWith(domainName, "AP"))
				return domainName.substring("AP".length());
		}

		return domainName;
	}

	@Nonnull
	private static String stripTrailingNumbers(@Nonnull String domainName)
	{
		Matcher matcher = TRAILING_NUMBERS_PATTERN.matcher(domainName);
		return matcher.replaceAll("");
	}
}
